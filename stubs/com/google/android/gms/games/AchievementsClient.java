/*
 * Stand-in for the Play Games achievements client (the Play Games server is not on these
 * machines). Each player's achievement states and steps are kept in memory; the service refuses
 * an empty id.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    private static final Map<String, Map<String, Achievement>> achievementsByPlayer = new HashMap<>();

    private final Map<String, Achievement> achievements;

    AchievementsClient(String playerId) {
        synchronized (achievementsByPlayer) {
            Map<String, Achievement> mine = achievementsByPlayer.get(playerId);
            if (mine == null) {
                mine = new LinkedHashMap<>();
                achievementsByPlayer.put(playerId, mine);
            }
            achievements = mine;
        }
    }

    /**
     * Any non-empty id is accepted and created on first use, whereas the Play Games service only
     * knows the achievements set up for the game.
     */
    public Task<Void> unlockImmediate(String id) {
        if (id == null || id.isEmpty()) {
            return refused();
        }
        synchronized (achievements) {
            Achievement old = achievements.get(id);
            achievements.put(id, old == null
                    ? new Achievement(id, Achievement.TYPE_STANDARD, Achievement.STATE_UNLOCKED, 0)
                    : new Achievement(id, old.getType(), Achievement.STATE_UNLOCKED, old.getCurrentSteps()));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return steps(id, numSteps, true);
    }

    /** Raises the steps to numSteps; fewer steps than stored change nothing. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return steps(id, numSteps, false);
    }

    /** The result tells whether the achievement is unlocked. */
    private Task<Boolean> steps(String id, int numSteps, boolean add) {
        if (id == null || id.isEmpty()) {
            return refused();
        }
        synchronized (achievements) {
            Achievement old = achievements.get(id);
            int state = old == null ? Achievement.STATE_REVEALED : old.getState();
            int steps = old == null ? 0 : old.getCurrentSteps();
            // No step total is kept, so steps never unlock anything here; Play Games unlocks an
            // incremental achievement once its steps reach the total.
            steps = add ? steps + numSteps : Math.max(steps, numSteps);
            achievements.put(id, new Achievement(id, Achievement.TYPE_INCREMENTAL, state, steps));
            return Tasks.forResult(state == Achievement.STATE_UNLOCKED);
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (achievements) {
            return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements.values())));
        }
    }

    /** An intent for the achievements screen, which is not rebuilt here. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    static <T> Task<T> refused() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
    }
}
