/*
 * Stand-in for Play Games leaderboard variants (the Play Games server is not on these machines):
 * the constants keep Play services' published values.
 */
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_DAILY = 0;
    public static final int TIME_SPAN_WEEKLY = 1;
    public static final int TIME_SPAN_ALL_TIME = 2;
    /**
     * No friends collection here, which the library's LeaderboardVariant defines.
     */
    public static final int COLLECTION_PUBLIC = 0;
}
