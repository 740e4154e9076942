/*
 * Stand-in for the Play Games leaderboards client (the Play Games server is not on these
 * machines). Each player's best score per leaderboard is kept in memory, the same for every time
 * span; the service refuses an empty id.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }

    /** Leaderboard id to player id to that player's best score, unranked. */
    private static final Map<String, Map<String, LeaderboardScore>> bestScores = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            return AchievementsClient.refused();
        }
        synchronized (bestScores) {
            Map<String, LeaderboardScore> board = bestScores.get(leaderboardId);
            if (board == null) {
                board = new HashMap<>();
                bestScores.put(leaderboardId, board);
            }
            LeaderboardScore best = board.get(account.getId());
            // Higher always counts as better here, while a Play Games leaderboard can be set so
            // that smaller scores win.
            if (best == null || best.getRawScore() < score) {
                board.put(account.getId(), new LeaderboardScore(account.getDisplayName(), score, 0));
            }
        }
        return Tasks.forResult(new ScoreSubmissionData());
    }

    /** No data when the player has no score on the leaderboard. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int collection) {
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            return AchievementsClient.refused();
        }
        List<String> players = new ArrayList<>();
        // The collection argument is ignored, so every stored player counts, where Play Games can
        // limit scores to the player's friends.
        List<LeaderboardScore> ranked = ranked(leaderboardId, players);
        int player = players.indexOf(account.getId());
        return Tasks.forResult(new AnnotatedData<>(player < 0 ? null : ranked.get(player)));
    }

    /** At most maxResults scores, best first, around the player's own. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span,
            int collection, int maxResults, boolean forceReload) {
        if (leaderboardId == null || leaderboardId.isEmpty()) {
            return AchievementsClient.refused();
        }
        List<String> players = new ArrayList<>();
        List<LeaderboardScore> ranked = ranked(leaderboardId, players);
        int player = Math.max(0, players.indexOf(account.getId()));
        // maxResults has no bound here; Play Games takes 1 to 25 scores per page.
        int from = Math.max(0, Math.min(player - maxResults / 2, ranked.size() - maxResults));
        List<LeaderboardScore> page = ranked.subList(from, Math.min(ranked.size(), from + maxResults));
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(page))));
    }

    /** An intent for the leaderboard screen, which is not rebuilt here. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId, int span, int collection) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("leaderboardId", leaderboardId));
    }

    /** The board's scores best first, ranked from 1; players gets their ids in the same order. */
    private static List<LeaderboardScore> ranked(String leaderboardId, List<String> players) {
        synchronized (bestScores) {
            Map<String, LeaderboardScore> board = bestScores.get(leaderboardId);
            if (board != null) {
                players.addAll(board.keySet());
                players.sort((a, b) -> Long.compare(board.get(b).getRawScore(), board.get(a).getRawScore()));
            }
            List<LeaderboardScore> ranked = new ArrayList<>();
            for (String player : players) {
                LeaderboardScore best = board.get(player);
                ranked.add(new LeaderboardScore(best.getScoreHolderDisplayName(), best.getRawScore(), ranked.size() + 1));
            }
            return ranked;
        }
    }
}
