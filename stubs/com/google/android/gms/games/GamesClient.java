/*
 * Stand-in for the Play Games popups client (the Play Games server is not on these machines): it
 * keeps the view and gravity that popups would use.
 */
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    View popupView;
    int popupGravity;

    GamesClient() {
    }

    /**
     * Only keeps the view; Play Games would show its popups over it.
     */
    public Task<Void> setViewForPopups(View view) {
        popupView = view;
        return Tasks.forResult(null);
    }

    public Task<Void> setGravityForPopups(int gravity) {
        popupGravity = gravity;
        return Tasks.forResult(null);
    }
}
