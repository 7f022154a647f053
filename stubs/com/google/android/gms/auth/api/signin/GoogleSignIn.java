/*
 * Stand-in for Google sign-in, a sign-in service not rebuilt here: the account is read from the
 * sign-in screen's result intent; none there means a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String EXTRA_SCOPES = "scopes";
    /** The status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The real service reads its own result extras, not an "id" string.
        if (data == null || data.getStringExtra("id") == null)
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        lastAccount = new GoogleSignInAccount(data);
        return new Task<>(lastAccount, null);
    }
}
