/*
 * Stand-in for a Play Games leaderboard score (the Play Games server is not on these machines).
 */
package com.google.android.gms.games.leaderboard;

/**
 * No display strings here, unlike the library's getDisplayScore and getDisplayRank.
 */
public class LeaderboardScore {
    private final String scoreHolderDisplayName;
    private final long rawScore;
    private final long rank;

    public LeaderboardScore(String scoreHolderDisplayName, long rawScore, long rank) {
        this.scoreHolderDisplayName = scoreHolderDisplayName;
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolderDisplayName;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
