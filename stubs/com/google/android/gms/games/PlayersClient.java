/*
 * Stand-in for the Play Games players client (the Play Games server is not on these machines):
 * the signed-in account is the current player.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        // Uses the account id as the player id; Play Games player ids are separate.
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
    }
}
