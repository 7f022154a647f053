/* Stand-in for Google Play services' tasks, used by the sign-in stand-in: completed when made. */
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Holds a result or failure fixed at construction; addOnCompleteListener runs the listener at
 * once, unlike Play services, which calls it later on the main thread.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null)
            throw exceptionType.cast(exception);
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
