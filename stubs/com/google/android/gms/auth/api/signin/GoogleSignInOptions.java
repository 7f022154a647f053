/*
 * Stand-in for Google sign-in, a sign-in service not rebuilt here: the options hold the scopes
 * asked for.
 */
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    final Set<String> scopes = new LinkedHashSet<>();

    private GoogleSignInOptions() {
        scopes.add("profile");
    }

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        public Builder(GoogleSignInOptions from) {
            options.scopes.addAll(from.scopes);
        }

        public Builder requestEmail() {
            options.scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return options;
        }
    }
}
