/*
 * Stand-in for the Play Games server's answer to a submitted score (the server is not on these
 * machines).
 */
package com.google.android.gms.games.leaderboard;

/**
 * Empty, while the library's reports results per time span.
 */
public final class ScoreSubmissionData {
}
