/*
 * Stand-in for a Google sign-in account (the sign-in service is not on these machines).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    /**
     * Read only within the package; the library's account offers getGrantedScopes instead.
     */
    final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String displayName, Set<Scope> grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
