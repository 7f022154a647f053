/*
 * Stand-in for Google sign-in, a sign-in service not rebuilt here: an account as the sign-in
 * screen's result intent gives it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final Intent data;

    /**
     * Getters read named string extras of this intent, null where a key is absent; the real
     * account is not built from an Intent.
     */
    GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    public String getId() {
        return data.getStringExtra("id");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getDisplayName() {
        return data.getStringExtra("displayName");
    }

    public String getGivenName() {
        return data.getStringExtra("givenName");
    }

    public String getFamilyName() {
        return data.getStringExtra("familyName");
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra("photoUrl");
        return url == null ? null : Uri.parse(url);
    }

    public Set<Scope> getGrantedScopes() {
        Set<Scope> scopes = new LinkedHashSet<>();
        String[] granted = data.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES);
        if (granted != null)
            for (String scope : granted)
                scopes.add(new Scope(scope));
        return scopes;
    }
}
