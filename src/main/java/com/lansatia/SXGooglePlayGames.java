/*
 * Wraps Google Play Games sign-in, achievements and leaderboards behind static methods, and hands
 * results back through small callback interfaces whose calls are queued on SXDispatcher. Sign-in
 * runs either silently through signInSilently or through the Google sign-in screen, whose result
 * comes back via SignInCallback. Both paths end in onConnected, which creates the achievements and
 * leaderboards clients and loads achievement progress, or in onDisconnected, which clears those
 * clients. Two latches set the order: pauseLatch holds a sign-in result back until signInSilently
 * counts it down after onPause, and connectionResultPending makes a silent attempt wait while
 * another attempt is in flight. setup must create the sign-in client before any sign-in runs, an
 * autologin flag in the package's shared preferences limits automatic sign-in prompts, and a
 * per-process best-score table marks leaderboard data for a forced reload.
 */
package com.lansatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

public class SXGooglePlayGames {

   public static class GetLeaderboardDataCallback {

        public interface Interface {
            void result(GetLeaderboardDataParams params);
        }

        /**
         * Holds one leaderboard page as three parallel arrays: index i of ranks, names and scores
         * describes the same entry. getLeaderboardData fills them in the order the loaded buffer
         * returns them, and passes three empty arrays when the load fails.
         */
        public static class GetLeaderboardDataParams {

            public long[] ranks;
            public String[] names;
            public long[] scores;

            public GetLeaderboardDataParams(long[] ranks, String[] names, long[] scores) {
                this.ranks = ranks;
                this.names = names;
                this.scores = scores;
            }
        }
    }

    public static class GetScoreCallback {

        public interface Interface {
            void result(GetScoreParams params);
        }

        /**
         * Carries the current player's raw score. getScore passes 0 when the player has no score
         * on the leaderboard, and passes null instead of this object when the load fails.
         */
        public static class GetScoreParams {

            public long score;

            public GetScoreParams(long score) {
                this.score = score;
            }
        }
    }

    public static class SubmitScoreCallback {

        /**
         * Receives whether the submission task completed successfully, not whether the score beat
         * the player's earlier best.
         */
        public interface Interface {
            void result(boolean success);
        }
    }

    /**
     * Paired with a request code in showLeaderboard. When the leaderboard screen returns, only
     * RESULT_OK counts as success, so any other result code, including RESULT_CANCELED, becomes
     * false.
     */
    public static class ShowLeaderboardCallback extends SXCallbackHandler.Callback {

        public interface Interface {
            void result(boolean success);
        }

        private Interface mInterface;

        ShowLeaderboardCallback(Interface mInterface) {
            this.mInterface = mInterface;
        }

        @Override
        boolean onActivityResult(final SXActivity activity, final int resultCode, Intent data) {
            // The interface is called through the SXDispatcher queue rather than directly from
            // onActivityResult, and true is returned whatever the result code.
            SXDispatcher.getInstance().add(new Runnable() {
                public void run() {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "JNI.ShowLeaderboardCallback()");
                    }
                    mInterface.result(resultCode == Activity.RESULT_OK);
                }
            });


            return true;
        }
    }

    /**
     * Same pattern as ShowLeaderboardCallback, for the achievements screen started by
     * showAchievements; only RESULT_OK is reported as success.
     */
    public static class ShowAchievementsCallback extends SXCallbackHandler.Callback {

        public interface Interface {
            void result(boolean success);
        }

        private Interface mInterface;

        ShowAchievementsCallback(Interface mInterface) {
            this.mInterface = mInterface;
        }

        @Override
        boolean onActivityResult(final SXActivity activity, final int resultCode, Intent data) {
            SXDispatcher.getInstance().add(new Runnable() {
                public void run() {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "JNI.ShowAchievementsCallback()");
                    }
                    mInterface.result(resultCode == Activity.RESULT_OK);
                }
            });


            return true;
        }
    }

    /**
     * Shared by unlock, setSteps and increment; success is only the completion state of the
     * immediate server task.
     */
    public static class UnlockAchievementCallback {

        public interface Interface {
            void result(boolean success);
        }
    }

    /**
     * Callback for sign-ins that have no caller-supplied callback. It only forwards to
     * persistentCallback, so while setPersistentSignInCallback has not set one, results are logged
     * and dropped.
     */
    private static class AutoLogin implements SignInCallback.Interface {

        @Override
        public void result(boolean success, String playerId, String displayName) {
            if (Consts.DEBUG) {
                Log.i(TAG, "AutoLogin result: " + success);
            }

            if (persistentCallback != null) {
                persistentCallback.result(success, playerId, displayName);
            }
        }
    }

    /**
     * Created with a caller's interface and registered for a request code before the sign-in
     * screen or a Play services resolution dialog is started, so that the activity result becomes
     * a sign-in outcome.
     */
    public static class SignInCallback extends SXCallbackHandler.Callback {

        public interface Interface {
            void result(boolean success, String playerId, String displayName);
        }

        private Interface mInterface;

        SignInCallback(Interface mInterface) {
            this.mInterface = mInterface;
        }

        @Override
        boolean onActivityResult(final SXActivity activity, final int resultCode, Intent data) {
            if (Consts.DEBUG) {
                Log.i(TAG, "SignInCallback.onActivityResult: resultCode " + resultCode);
            }


            // Replacing the latch with one whose count is 1 makes a silent sign-in that starts now
            // wait in its await until this attempt reaches onConnected or onDisconnected, both of
            // which count it down.
            getInstance().connectionResultPending = new CountDownLatch(1);

            // The signed in account is stored in the task's result.
            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
        @Override
        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {

                // A failed task gives a null account, which leads below to a new client and
                // another sign-in attempt, unless the screen was cancelled.
                final GoogleSignInAccount account = task.isSuccessful() ? task.getResult() : null;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Wait until the activity has been resumed
                        while (getInstance().pauseLatch.getCount() > 0) {
                            // Each pass awaits the latch it read, sleeps a second, then reads the
                            // field again, because onPause may have swapped in a new count-1 latch
                            // meanwhile; the loop ends only when the current latch is at zero.
                            getInstance().pauseLatch.await();
                            Thread.sleep(1000);
                        }

                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                if (account != null) {
                                    if (Consts.DEBUG) {
                                        Log.i(TAG, "GoogleSignInAccount Id:" + account.getId());
                                        Log.i(TAG, "GoogleSignInAccount getDisplayName" + account.getDisplayName());
                                    }

                                    getInstance().onConnected(activity, account, SignInCallback.this.mInterface);
                                }
                                else if (resultCode == Activity.RESULT_CANCELED) {
                                    // A cancelled screen with no account ends the attempt as
                                    // failed, with no retry.
                                    getInstance().onDisconnected("Canceled", SignInCallback.this.mInterface);
                                }
                                else {
                                    // No account: reset the client and try to sign in again
                                    getInstance().setup(activity);
                                    // Passing isExplicit as true leaves the autologin preference
                                    // untouched in handleAccount, and fromAutoLogin as false skips
                                    // its once-only check.
                                    getInstance().signInUIThread(false, true, SignInCallback.this.mInterface);
                                }

                            }
                        });

                   } catch (InterruptedException e) {
                        // Stopped before the result was handled: report failure and release the latch.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                getInstance().onDisconnected("Interrupted", SignInCallback.this.mInterface);
                            }
                        });
                   }
                }
            };

            thread.start();
                // Kept so that onStop can interrupt this thread while it waits; an interrupted
                // thread reports the attempt as Interrupted.
                getInstance().mRegularSignInThread = thread;
            }
    });

            // Returns true in every case; the outcome reaches mInterface later, through the thread
            // above.
            return true;
        }
    }

    private static final String TAG = "SXGooglePlayGames";

    // Shared preferences key
    public static final String AUTOLOGIN = "autologin";

    /**
     * Receives the signed-in state and the stored display name, which stays empty until a player
     * has been loaded in onConnected.
     */
    public static class IsSignedInCallback {
        public interface Interface {
            void result(boolean isSignedIn, String displayName);
        }
    }

    /**
     * One shared instance, used as the callback by the silent sign-in paths and by signOut.
     */
    static final SXGooglePlayGames.AutoLogin mAutoLogin =  new SXGooglePlayGames.AutoLogin();

    /**
     * Best score submitted per leaderboard id during this process. submitScore compares against it
     * to decide whether cached leaderboard pages are stale. It is never loaded from the server, so
     * the first submission for an id always counts as a new best.
     */
    private Hashtable<String, Long> leaderboardScores = new Hashtable<>();
    /**
     * Keys are the leaderboard id with the time span appended; for example, id "board" with a
     * timeSpan of 1 gives "board1". getLeaderboardData removes a key to force exactly one reload.
     */
    private HashSet<String> leaderboardCacheReload = new HashSet<>();

    /**
     * Starts at zero so the first silent sign-in does not block. A count of 1 means an attempt is
     * in flight, and onConnected or onDisconnected count it down.
     */
    private CountDownLatch connectionResultPending = new CountDownLatch(0);

    /**
     * Starts at one, so a sign-in result thread waits until signInSilently first counts it down;
     * onPause swaps in a fresh count-1 latch.
     */
    private CountDownLatch pauseLatch = new CountDownLatch(1);

    /**
     * Display name from the last successful player load, reported by isSignedInAsync;
     * onDisconnected does not clear it.
     */
    private static String mDisplayName = "";
    /**
     * Both thread fields are kept only so that onStop can interrupt a thread that is still
     * running.
     */
    private volatile Thread mSilentSignInThread = null;
    private volatile Thread mRegularSignInThread = null;

    /**
     * Created by setup and used by silentSignIn, the sign-in intent and signOut, so setup must run
     * before any of these.
     */
    private volatile GoogleSignInClient mGoogleSignInClient;

    private HashSet<String> cached = new HashSet<>();
    /**
     * Both clients are non-null only between onConnected and onDisconnected. Every achievement and
     * leaderboard method reads them once into a local and returns without calling back when the
     * value is null.
     */
    private volatile AchievementsClient mAchievementsClient;
    private volatile LeaderboardsClient mLeaderboardsClient;
    /**
     * Built once in the constructor and reused by every setup call.
     */
    private GoogleSignInOptions mGSO;

    /** Achievement progress loaded from the server, keyed by achievement id. */
    private static HashMap<String, Integer> achievementProgress = new HashMap<>();

    /**
     * Target of AutoLogin, set by setPersistentSignInCallback; it may stay null.
     */
    private static SignInCallback.Interface persistentCallback = null;

    private static SXGooglePlayGames instance;

    /**
     * Creates the instance lazily with double-checked locking. The constructor only builds sign-in
     * options, so creating the instance needs no activity.
     */
    public static SXGooglePlayGames getInstance() {
        if (instance == null) {
            synchronized (SXGooglePlayGames.class) {
                if (instance == null) {
                    instance = new SXGooglePlayGames();
                }
            }
        }
        return instance;
    }

    private SXGooglePlayGames() {
        // Requests the default games sign-in scopes plus the basic profile; setup turns these
        // options into a client.
        mGSO = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .build();
    }

    void onPause() {
        // Sign-in result threads re-read this field after each wait, so they also block on the new
        // latch until the next signInSilently counts it down.
        pauseLatch = new CountDownLatch(1);
    }

    /**
     * Releases the pause latch first, so that waiting sign-in result threads can go on. It then
     * starts a background thread that waits for any in-flight attempt, checks Play services and
     * asks the client for a silent sign-in. Success goes to onConnected and failure to
     * onDisconnected, both with mAutoLogin, so only persistentCallback hears the result.
     */
    void signInSilently(final SXActivity currentActivity) {
        pauseLatch.countDown();
        if (Consts.DEBUG) {
            Log.i(TAG, "signInSilently()");
        }

    mSilentSignInThread = new Thread() {
        @Override
        public void run() {
            try {
                // Wait for any pending connection attempt to finish
                connectionResultPending.await();
				// An interrupt from onStop during the await or this sleep ends the thread without
				// reporting anything and without replacing the latch.
				sleep(500);
			} catch (InterruptedException e) {
                return;
			}
            // Marks this attempt as in flight. Each path below reaches onConnected or
            // onDisconnected, which count it down.
            connectionResultPending = new CountDownLatch(1);

             final int connResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);

            // Unavailable Play services fail at once, without the resolution dialog that
            // signInUIThread offers. onDisconnected is posted to the UI thread because it is
            // marked @UiThread.
            if (connResult != ConnectionResult.SUCCESS) {

                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        onDisconnected("No connection: " + connResult, mAutoLogin);
                    }
                });

            return;
            }
            // Called from the background thread, so mGoogleSignInClient must already be set by
            // setup. The listener is tied to currentActivity and runs on the main thread.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(currentActivity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                if (Consts.DEBUG) {
                                    Log.i(TAG, "signInSilently(): success");
                                }
                                onConnected(currentActivity, task.getResult(), mAutoLogin);
                            } else {
                                Exception e = task.getException();

	 if (Consts.DEBUG) {
                                      Log.i(TAG, "signInSilently() failed, attempting reset.");
                                }

                                // Only an ApiException carries a status code, and here that code
                                // is only logged.
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;
                                    int statusCode = apiException.getStatusCode();

                                    if (Consts.DEBUG) {
                                        Log.i(TAG, "silentSignIn() error code: " +
                                                GoogleSignInStatusCodes.getStatusCodeString(statusCode) + " ("+statusCode+")");
                                    }
                                }

									// A fresh client replaces the one whose silent sign-in failed,
									// and then the failure is reported.
									setup(currentActivity);
                             onDisconnected("signInSilently()", mAutoLogin);
                            }
                        }
                    });


        }
    };
    mSilentSignInThread.start();
}

    /**
     * With clearAutoLogin, the preference is set to false before the signed-in check, so it is
     * written even when nobody is signed in. The completion listener reports a disconnection
     * through mAutoLogin whether or not the sign-out task succeeded, which also clears both
     * clients.
     */
    private static void signOut(boolean clearAutoLogin, boolean forceQuit) {
        if (Consts.DEBUG) {
            Log.i(TAG, "signOut()");
        }
        final Activity currentActivity = SXActivity.currentActivity;

        if (clearAutoLogin) {
        	Context context = currentActivity.getApplicationContext();
        	String packageName = context.getPackageName();
		    SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		    prefs.edit().putBoolean(AUTOLOGIN, false).apply();
        }

        if (!isSignedIn(currentActivity)) {
            Log.w(TAG, "signOut() called, but was not signed in!");
            return;
        }
        getInstance().mGoogleSignInClient.signOut().addOnCompleteListener(currentActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        if (Consts.DEBUG) {
                            Log.i(TAG, "signOut(): " + (successful ? "success" : "failed"));
                        }

                        getInstance().onDisconnected("", mAutoLogin);
                    }
                });
    }

    private static void signIn(final boolean fromAutoLogin, final boolean isExplicit, final SignInCallback.Interface callback) {
        // Posts to the UI thread because signInUIThread is marked @UiThread.
        SXActivity.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                getInstance().signInUIThread(fromAutoLogin, isExplicit, callback);
            }
        });
    }

    @UiThread
    private void signInUIThread(final boolean fromAutoLogin, final boolean isExplicit, final SignInCallback.Interface callback) {

        final SXActivity currentActivity = SXActivity.currentActivity;

      final GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        final int connResult = api.isGooglePlayServicesAvailable(currentActivity);


        if (Consts.DEBUG) {
            // Only logs the status name; codes that are not listed log nothing.
            switch (connResult) {
                case ConnectionResult.SERVICE_MISSING:
                    Log.i(TAG, " ConnectionResult.SERVICE_MISSING");
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    Log.i(TAG," ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    Log.i(TAG, " ConnectionResult.SERVICE_DISABLED");
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    Log.i(TAG," ConnectionResult.SERVICE_INVALID");
                    break;
                case ConnectionResult.SUCCESS:
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    Log.i(TAG, " ConnectionResult.SERVICE_UPDATING");
                    break;
            }
        }

        switch (connResult) {
            case ConnectionResult.SUCCESS:
                if (Consts.DEBUG) {
                    Log.i(TAG,"Success");
                }
                handleAccount(fromAutoLogin, isExplicit, callback, currentActivity);
                break;

            default:
                if (api.isUserResolvableError(connResult)) {
                    if (Consts.DEBUG) {
                        Log.i(TAG,"UserResolvableError");
                    }

                    // getErrorDialog starts its resolution with this request code, which belongs
                    // to a SignInCallback, so the outcome goes through the same handling as the
                    // sign-in screen.
                    int requestCode = SXCallbackHandler.getRequestCode(new SignInCallback(callback));
                    Dialog dialog = api.getErrorDialog(currentActivity, connResult, requestCode,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    if (Consts.DEBUG) {
                                        Log.i(TAG,"Pressed cancel");
                                    }
                                  getInstance().onDisconnected("Canceled", callback);
                                }
                            }
                    );
                    dialog.show();
                } else {
                    getInstance().onDisconnected("Nonresolvable error", callback);
                }
                break;
        }
    }

    @UiThread
    private static void handleAccount(boolean fromAutoLogin, boolean isExplicit, SignInCallback.Interface callback, final SXActivity currentActivity) {

                GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(currentActivity);

                if ((account == null) && (Consts.DEBUG)) {
                    Log.i(TAG, "signIn: account null");
                }

                if ((account != null) && GoogleSignIn.hasPermissions(
                        account,
                        Games.SCOPE_GAMES_LITE)) {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "GoogleSignIn.hasPermissions");
                    }
                    getInstance().onConnected(currentActivity, account, callback);
                } else {
                    if ((account != null) && (Consts.DEBUG)) {
                        Log.i(TAG, "!GoogleSignIn.hasPermissions");
                    }

                    // Checking to see if we want autologin!

                    Context context = currentActivity.getApplicationContext();
                    String packageName = context.getPackageName();
                    SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);

                    // Autologin is attempted only once until an explicit sign-in re-enables it
                    if (fromAutoLogin) {

                        // The flag defaults to true when absent. Trace: the first automatic call
                        // reads true, writes false and shows the screen; the next automatic call
                        // reads false and fails with AutoLogin disabled, until a call with both
                        // flags false writes true again.
                        if (prefs.getBoolean(AUTOLOGIN, true)) {
                            prefs.edit().putBoolean(AUTOLOGIN, false).apply();
                        } else {
                            getInstance().onDisconnected("AutoLogin disabled", callback);
                            return;
                        }
                    }
                    else if (!isExplicit) {
                        // Explicit calls, such as the retry from SignInCallback, skip this write
                        // and leave the flag as it is.
                        prefs.edit().putBoolean(AUTOLOGIN, true).apply();
                    }

                    // Player will need to sign-in explicitly via UI
                    int requestCode = SXCallbackHandler.getRequestCode(new SignInCallback(callback));
                    if (Consts.DEBUG) {
                        Log.i(TAG, "startActivityForResult: " + requestCode);
                    }
                    // mGoogleSignInClient must exist here; setup creates it.
                    Intent signInIntent = getInstance().mGoogleSignInClient.getSignInIntent();
                    currentActivity.startActivityForResult(signInIntent, requestCode);
                }
    }

    @UiThread
    private void onConnected(SXActivity currentActivity, GoogleSignInAccount googleSignInAccount, @NonNull final SignInCallback.Interface callback) {
        if (Consts.DEBUG) {
            Log.i(TAG, "onConnected(): connected to Google APIs");
        }

        mAchievementsClient =
                Games.getAchievementsClient(currentActivity, googleSignInAccount);

        mLeaderboardsClient =
                Games.getLeaderboardsClient(currentActivity, googleSignInAccount);

                        // Attaches Play Games popups to the game view as soon as the clients
                        // exist.
                        setView(currentActivity);


        Games.getPlayersClient(currentActivity, googleSignInAccount)
                .getCurrentPlayer()
                .addOnCompleteListener(currentActivity,
                        new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                if (task.isSuccessful()) {
                                    final String playerId = task.getResult().getPlayerId();
                                    final String displayName = task.getResult().getDisplayName();
                                    String name = task.getResult().getName();
                                    if (Consts.DEBUG) {
                                        Log.i(TAG, "getPlayerId " + playerId);
                                        Log.i(TAG, "getDisplayName " + displayName);
                                        Log.i(TAG, "getName " + name);
                                    }
                                    // Stored before the achievement load, so isSignedInAsync
                                    // reports this name even if that load then fails.
                                    mDisplayName = displayName;


                                    if (mAchievementsClient != null) {
                                        mAchievementsClient.load(false).addOnCompleteListener(currentActivity,
                                                new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                                                        final boolean loadSuccess = task.isSuccessful();
                                                        if (loadSuccess) {
                                                            AchievementBuffer elements =
                                                                    task.getResult().get();
                                                            for (Achievement achievement : elements) {
                                                                // update current achievement progress with the server data.
                                                                int progress = 0;
                                                                // Progress rule read by getSteps: an incremental
                                                                // achievement stores its current step count, an
                                                                // unlocked standard one stores 1 and a locked
                                                                // standard one stores 0. For example, an incremental
                                                                // achievement at 3 of 10 steps stores 3.
                                                                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                                                    progress = achievement.getCurrentSteps();
                                                                } else if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                                                    progress = 1;
                                                                }
                                                                achievementProgress.put(achievement.getAchievementId(), progress);
                                                            }
                                                            // Released only after every value has been copied
                                                            // into the map.
                                                            elements.release();
                                                        } else {
                                                            handleException(task.getException(), "load");
                                                        }


                                                        // loadSuccess, not the player load, sets the success
                                                        // flag passed on, so a loaded player whose
                                                        // achievements fail to load is reported as false,
                                                        // still with their id and name.
                                                        SXDispatcher.getInstance().add(new Runnable() {
                                                            public void run() {
                                                  if (Consts.DEBUG) {
                                                      Log.i(TAG, "JNI.signInCallback()");
                                                  }
                                                callback.result(loadSuccess, playerId, displayName);
                                                            }
                                                });

                                                    }
                                                });
                                    }
                                } else {
                                    handleException(task.getException(), "players_exception");

                                  SXDispatcher.getInstance().add( new Runnable() {
                                                                    public void run() {
                                                                        if (Consts.DEBUG) {
                                                                            Log.i(TAG, "JNI.signInCallback(false)");
                                                                        }
                                                              callback.result(false, "", "");
                                                                    }
                                                                });
                                }
                                // Counts down on both branches, letting a waiting silent sign-in
                                // continue.
                                connectionResultPending.countDown();
                            }} );
    }

    @UiThread
    static void setView(final SXActivity activity) {
        GoogleSignInAccount account =
                GoogleSignIn.getLastSignedInAccount(activity);

        if (account == null) {
            return;
        }

                                    // Show Play Games popups on top of the Unity view
                                    View unityGLView = activity.getUnityView();
                                    if (unityGLView == null) {
                                        return;
                                    }

                                    GamesClient gamesClient = Games.getGamesClient(activity, account);
                                    Task<Void> task = gamesClient.setViewForPopups(unityGLView);
                                    task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (Consts.DEBUG) {
                                                Log.i(TAG, "SetViewForPopups");
                                            }
                                        }
                                    });
                                    gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    @UiThread
    private void onDisconnected(String reason, @NonNull final SignInCallback.Interface callback) {
        if (Consts.DEBUG) {
            Log.i(TAG, "onDisconnected(): " + reason);
        }
        mAchievementsClient = null;
        mLeaderboardsClient = null;

        SXDispatcher.getInstance().add( new Runnable() {
            public void run() {
        if (Consts.DEBUG) {
            Log.i(TAG, "JNI.signInCallback(false)");
        }
  callback.result(false, "", "");
            }
        });
        connectionResultPending.countDown();
    }

    /**
     * Only logs. The status is 0 for anything that is not an ApiException, and a null exception
     * appears in the message as the text null.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = details + " " + status + " " + e;

        Log.e(TAG, "status_exception_error " + message);
    }

    @UiThread
    GoogleSignInClient setup(SXActivity currentActivity) {
        mGoogleSignInClient = GoogleSignIn.getClient(currentActivity, mGSO);
        return mGoogleSignInClient;
    }

    /**
     * True whenever a last signed-in account is stored, whatever its scopes and whether or not
     * onConnected has run, so it can be true while the clients are still null.
     */
    private static boolean isSignedIn(Activity currentActivity) {

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(currentActivity);

        if (account != null) {
            return true;
        }
        return false;
    }

    public static boolean isSignedIn() {
        return isSignedIn(SXActivity.currentActivity);
    }

    /**
     * Checks the state synchronously and only defers the callback through SXDispatcher. The name
     * is the stored mDisplayName, which can be empty while signed in, for example before the first
     * player load completes.
     */
    public static void isSignedInAsync(final IsSignedInCallback.Interface callback) {
        if (Consts.DEBUG) {
            Log.i(TAG, "isSignedInAsync()");
        }

        if (isSignedIn()) {

            SXDispatcher.getInstance().add( new Runnable() {
                public void run() {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "JNI.isSignedInAsync()");
                    }

            callback.result(true, mDisplayName);
                }
            });
        }  else {

            SXDispatcher.getInstance().add( new Runnable() {
                public void run() {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "JNI.isSignedInAsync(false)");
                    }

            callback.result(false, "");
                }
            });
        }
    }

    /**
     * Reads the same package-named preferences as handleAccount and signOut, with the same default
     * of true when the key is absent.
     */
    public static boolean isAutoLoginEnabled() {
        Activity currentActivity = SXActivity.currentActivity;
        Context context = currentActivity.getApplicationContext();
        String packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        boolean result = prefs.getBoolean(AUTOLOGIN, true);
        if (Consts.DEBUG) {
            Log.i(TAG, "isAutoLoginEnabled: " + result);
        }
        return result;
    }

    /**
     * Replaces the target of AutoLogin; passing null leaves silent sign-in and sign-out results
     * unreported.
     */
    public static void setPersistentSignInCallback(SignInCallback.Interface callback) {
                persistentCallback = callback;

    }

    /**
     * Uses the immediate variant and reports only whether that task succeeded. achievementProgress
     * is not updated, so getSteps keeps the value loaded at sign-in.
     */
    public static void unlock(String achievementId, final UnlockAchievementCallback.Interface callback) {
        final AchievementsClient client = getInstance().mAchievementsClient;
        if (client == null) {
            return;
        }

        SXActivity currentActivity = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "unlock()");
        }
        client.unlockImmediate(achievementId).addOnCompleteListener(currentActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        final boolean success = task.isSuccessful();
                        SXDispatcher.getInstance().add( new Runnable() {
                            public void run() {
                                if (Consts.DEBUG) {
                                    Log.i(TAG, "JNI.unlock()");
                                }
                        callback.result(success);
                            }
                        });
                    }
                });
    }

    /**
     * Passes steps straight to the client. The Boolean the task yields is not read, so success
     * means only that the task completed without error.
     */
    public static void setSteps(String achievementId, int steps, final UnlockAchievementCallback.Interface callback) {
        final AchievementsClient client = getInstance().mAchievementsClient;
        if (client == null) {
            return;
        }

        SXActivity currentActivity = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "setSteps()");
        }
        client.setStepsImmediate(achievementId, steps).addOnCompleteListener(currentActivity,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        final boolean success = task.isSuccessful();
                        SXDispatcher.getInstance().add( new Runnable() {
                            public void run() {
                                if (Consts.DEBUG) {
                                    Log.i(TAG, "JNI.setSteps()");
                                }
                        callback.result(success);
                            }
                        });
                    }
                });
    }

    /**
     * Returns -1 for an id that the sign-in load did not return, for example before onConnected
     * has finished loading; otherwise it returns the progress stored by the rule in onConnected.
     */
    public static int getSteps(String achievementId) {
        if (achievementProgress.containsKey(achievementId)) {
            return achievementProgress.get(achievementId);
        }

        return -1;
    }

    /**
     * Loads scores centred on the current player from the public collection. The reload flag comes
     * from leaderboardCacheReload, whose remove returns true only the first time after submitScore
     * has marked this id and span, so one load is forced per new best. Failure gives three empty
     * arrays rather than null.
     */
    public static void getLeaderboardData(String leaderboardId, int maxResults, int timeSpan, final GetLeaderboardDataCallback.Interface callback) {
        final LeaderboardsClient client = getInstance().mLeaderboardsClient;
        if (client == null) {
            return;
        }

        SXActivity currentActivity = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "getLeaderboardData()");
        }

        // Reload from the server if a better score was submitted since the last load
        boolean forceReload = getInstance().leaderboardCacheReload.remove(leaderboardId + timeSpan);
        client.loadPlayerCenteredScores(leaderboardId, timeSpan, LeaderboardVariant.COLLECTION_PUBLIC, maxResults, forceReload)
                .addOnCompleteListener(currentActivity, new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                if (task.isSuccessful()) {
                    LeaderboardsClient.LeaderboardScores result = task.getResult().get();
                    LeaderboardScoreBuffer buffer = result.getScores();
                    int count = buffer.getCount();
                    final String[] names = new String[count];
                    final long[] scores = new long[count];
                    final long[] ranks = new long[count];
                    // Values are copied out of the buffer so it can be released while the queued
                    // callback still holds the arrays.
                    for (int i = 0; i < count; i++) {
                        LeaderboardScore entry = buffer.get(i);
                        names[i] = entry.getScoreHolderDisplayName();
                        scores[i] = entry.getRawScore();
                        ranks[i] = entry.getRank();
                    }

                    SXDispatcher.getInstance().add(new Runnable() {
                        public void run() {
                            if (Consts.DEBUG) {
                                Log.i(TAG, "JNI.getLeaderboardData()");
                            }
                            callback.result(new GetLeaderboardDataCallback.GetLeaderboardDataParams(ranks, names, scores));
                        }
                    });
                    // Released after queuing; the callback uses only the copied arrays.
                    buffer.release();
                    result.release();
                } else {
                    SXDispatcher.getInstance().add(new Runnable() {
                        public void run() {
                            if (Consts.DEBUG) {
                                Log.i(TAG, "JNI.getLeaderboardData(<empty>)");
                            }
                            callback.result(new GetLeaderboardDataCallback.GetLeaderboardDataParams(new long[0], new String[0], new long[0]));
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds numSteps on the server and reports only task success; the local achievementProgress
     * stays as loaded.
     */
    public static void increment(String achievementId, int numSteps, final UnlockAchievementCallback.Interface callback) {
        final AchievementsClient client = getInstance().mAchievementsClient;
        if (client == null) {
            return;
        }

        SXActivity currentActivity = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "increment()");
        }
        client.incrementImmediate(achievementId, numSteps).addOnCompleteListener(currentActivity,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        final boolean success = task.isSuccessful();
                        SXDispatcher.getInstance().add( new Runnable() {
                            public void run() {
                               if (Consts.DEBUG) {
                                   Log.i(TAG, "JNI.increment()");
                               }
                        callback.result(success);
                            }
                        });
                    }
                });
    }

   /**
    * Works in two steps: it fetches the achievements screen intent, then starts that intent with a
    * request code tied to a ShowAchievementsCallback, which reports the screen's result. Here,
    * only a failed intent fetch reports false.
    */
   public static void showAchievements(final ShowAchievementsCallback.Interface callback) {
        final AchievementsClient client = getInstance().mAchievementsClient;
        if (client == null) {
            return;
        }

        final Activity act = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "showAchievements()");
        }
        client.getAchievementsIntent() .addOnCompleteListener(act, new OnCompleteListener<Intent>()
        {
            @Override
            public void onComplete(@NonNull Task<Intent> task)

            {
        if (task.isSuccessful()) {
            int req = SXCallbackHandler.getRequestCode(new ShowAchievementsCallback(callback));
            act.startActivityForResult(task.getResult(), req);
        } else {
            SXDispatcher.getInstance().add( new Runnable() {
                public void run() {
                    if (Consts.DEBUG) {
                        Log.i(TAG, "JNI.showAchievements(false)");
                    }
            callback.result(false);
                }
            });
           }
            }});
    }

    /**
     * timeSpan selects the period the leaderboard screen opens with. As in showAchievements, only
     * a failed intent fetch reports false here, and the screen's own result arrives through
     * ShowLeaderboardCallback.
     */
    public static void showLeaderboard(String leaderboardId, int timeSpan, final ShowLeaderboardCallback.Interface callback) {
        final LeaderboardsClient client = getInstance().mLeaderboardsClient;
        if (client == null) {
            return;
        }

        final Activity act = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "showLeaderboard()");
        }
        client.getLeaderboardIntent(leaderboardId, timeSpan, LeaderboardVariant.COLLECTION_PUBLIC).addOnCompleteListener(act, new OnCompleteListener<Intent>()

        {
            @Override
            public void onComplete(@NonNull Task<Intent> task) {
                if (task.isSuccessful()) {
                    int req = SXCallbackHandler.getRequestCode(new ShowLeaderboardCallback(callback));

                    act.startActivityForResult(task.getResult(), req);
                } else {
                    SXDispatcher.getInstance().add( new Runnable() {
                        public void run() {
                                        if (Consts.DEBUG) {
                                            Log.i(TAG, "JNI.showLeaderboard(false)");
                                        }

                            callback.result( false);
                        }
                    });
                }
            }});

    }

    /**
     * Loads the current player's public score for the given span. A player with no score gets 0,
     * which cannot be told apart from a real score of 0. A failed load passes null instead of a
     * params object, so callers must check for null.
     */
    public static void getScore(String leaderboardId, int timeSpan, final GetScoreCallback.Interface callback) {
        final LeaderboardsClient client = getInstance().mLeaderboardsClient;
        if (client == null) {
            return;
        }
        SXActivity currentActivity = SXActivity.currentActivity;

        if (Consts.DEBUG) {
            Log.i(TAG, "getScore()");
        }

        client.loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener(currentActivity, new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {

                if (task.isSuccessful()) {
                    // No score yet is reported as 0
                    final long score = task.getResult().get() == null ?
                                0 :
                                task.getResult().get().getRawScore();

                            SXDispatcher.getInstance().add(new Runnable() {
                                public void run() {
                                    if (Consts.DEBUG) {
                                        Log.i(TAG, "calling JNI getScore()");
                                    }
                                    callback.result(new GetScoreCallback.GetScoreParams(score));

                                }
                            });
                } else {
                    SXDispatcher.getInstance().add( new Runnable() {
                        public void run() {
                            if (Consts.DEBUG) {
                                Log.i(TAG, "JNI.getScore(null)");
                            }

                                callback.result(null);
                            }
                        });
                    }
                }});



    }

    /**
     * Updates the local best score and the reload marks before submitting, whether or not the
     * submission then succeeds.
     */
    public static void submitScore(String leaderboardId, long score, final SubmitScoreCallback.Interface callback) {
        final LeaderboardsClient client = getInstance().mLeaderboardsClient;
        if (client == null) {
            return;
        }

        SXActivity currentActivity = SXActivity.currentActivity;
        if (Consts.DEBUG) {
            Log.i(TAG, "submitScore()");
        }

        // On a new best score, mark the cached leaderboard data of every time span for reload
        Hashtable<String,Long> scores = getInstance().leaderboardScores;
        // For example, submitting 100, then 80, then 120 for one id marks the three spans on the
        // first and third calls only; an equal score does not mark them.
        if (!scores.containsKey(leaderboardId) || score > scores.get(leaderboardId)) {
            scores.put(leaderboardId, score);
            HashSet<String> reload = getInstance().leaderboardCacheReload;
            // These keys must match getLeaderboardData's leaderboardId plus timeSpan, so that
            // method must be given these same time span constants for a reload to be forced.
            reload.add(leaderboardId + LeaderboardVariant.TIME_SPAN_DAILY);
            reload.add(leaderboardId + LeaderboardVariant.TIME_SPAN_WEEKLY);
            reload.add(leaderboardId + LeaderboardVariant.TIME_SPAN_ALL_TIME);
        }

        client.submitScoreImmediate(leaderboardId, score).addOnCompleteListener(currentActivity,
                new OnCompleteListener<ScoreSubmissionData>() {
                    @Override
                    public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                        final boolean success = task.isSuccessful();
                        SXDispatcher.getInstance().add( new Runnable() {
                            public void run() {
                                if (Consts.DEBUG) {
                                    Log.i(TAG, "JNI.submitScore()");
                                }
                                callback.result(success);
                            }
                        });
                    }
                });

    }

    /**
     * An interrupted sign-in result thread reports failure; an interrupted silent sign-in ends
     * without reporting, and the next resume starts another.
     */
    void onStop() {
        // Only a thread that is still running is interrupted. A sign-in result thread blocked on
        // the pause latch stops there and reports Interrupted.
        if (mRegularSignInThread != null && mRegularSignInThread.isAlive()) {
            mRegularSignInThread.interrupt();
            mRegularSignInThread = null;
        }
        // A silent sign-in thread that has already passed its wait is not stopped by this; its
        // client request still runs through to its result.
        if (mSilentSignInThread != null && mSilentSignInThread.isAlive()) {
            mSilentSignInThread.interrupt();
            mSilentSignInThread = null;
        }
    }

}
