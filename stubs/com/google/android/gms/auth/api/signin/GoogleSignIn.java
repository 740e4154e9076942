/*
 * Stand-in for Google sign-in (the sign-in service is not on these machines). The sign-in screen
 * is not rebuilt: its result intent carries the chosen account's id and display name as extras,
 * and the last signed-in account is kept in memory with the games scope.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";

    static volatile GoogleSignInAccount lastAccount;

    /**
     * The activity and options are ignored, so every client acts alike, while the library builds
     * its client from the options it is given.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grantedScopes.containsAll(Arrays.asList(scopes));
    }

    /** Fails as cancelled when the screen's result carries no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        String displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        lastAccount = new GoogleSignInAccount(id, displayName == null ? "" : displayName,
                Collections.singleton(Games.SCOPE_GAMES_LITE));
        return Tasks.forResult(lastAccount);
    }
}
