/* Stand-in for Google sign-in, a sign-in service not rebuilt here: a granted scope. */
package com.google.android.gms.common.api;

/**
 * Equality is by identity, unlike Play services' Scope, which compares scope URIs.
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
