/*
 * Exercises SXGooglePlayGames through its static entry points, which answer on SXDispatcher
 * threads, with Play Services availability set by each test. Each test clears the bridge's private
 * static instance, signs out, registers a persistent sign-in callback and starts the activity.
 * That start runs a silent sign-in whose report is the first persistent entry. Sign-in and Play
 * Games screens are answered by pausing, delivering the result and resuming, as on a device.
 * Helpers then poll the main looper until the expected number of answers has arrived.
 */
package com.lansatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the bridge as the game's scripts do: static calls, answers through SXDispatcher. */
@RunWith(RobolectricTestRunner.class)
public class SXGooglePlayGamesTest {
    private ActivityController<SXActivity> controller;
    private SXActivity activity;
    /** What the persistent sign-in callback and the other callbacks were told, in order. */
    private final List<String> persistent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Answers from the per-call callbacks, as strings, booleans, scores or params objects, in
     * arrival order.
     */
    private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws ReflectiveOperationException {
        // A new process: no bridge yet, and no sign-in that an earlier test left waiting.
        Field instance = SXGooglePlayGames.class.getDeclaredField("instance");
        // The field is private and static, so reflection is the only way to drop the previous
        // test's bridge.
        instance.setAccessible(true);
        instance.set(null, null);
        // Each test starts with Play Services available; some tests change this later.
        GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        GoogleSignIn.getClient(null, null).signOut();
        // Each report is flattened to "success id name", so a failure with an empty id and name
        // reads as "false" followed by two spaces.
        SXGooglePlayGames.setPersistentSignInCallback(
                (success, playerId, displayName) -> persistent.add(success + " " + playerId + " " + displayName));
        controller = Robolectric.buildActivity(SXActivity.class).setup();
        activity = controller.get();
        // Waiting for the start-up report here keeps it out of each test's own counts.
        awaitSize(persistent, 1);
    }

    @After
    public void tearDown() {
        // Unregisters the callback and takes the activity through pause, stop and destroy, so each
        // test ends with no live activity.
        SXGooglePlayGames.setPersistentSignInCallback(null);
        controller.pause().stop().destroy();
    }

    /** The game's scripts reach signIn and signOut from the engine, which ignores Java access. */
    private static void call(String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each Boolean matches a primitive boolean parameter and anything else matches the
            // callback interface. That covers signIn(boolean, boolean, callback) and
            // signOut(boolean, boolean).
            types[i] = args[i] instanceof Boolean ? boolean.class : SXGooglePlayGames.SignInCallback.Interface.class;
        }
        try {
            Method method = SXGooglePlayGames.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // The target is null because both methods are static.
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void signIn(boolean fromAutoLogin, boolean isExplicit) {
        // The cast gives the lambda a target type, which a varargs Object parameter cannot supply.
        call("signIn", fromAutoLogin, isExplicit,
                (SXGooglePlayGames.SignInCallback.Interface) (success, id, name) -> answers.add(success + " " + id + " " + name));
    }

    private static void await(BooleanSupplier condition) {
        // Polls for up to 10 seconds, running posted main-looper work between checks because some
        // answers are posted there.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void awaitSize(List<?> list, int size) {
        await(() -> list.size() >= size);
        // Asserts the exact size after the wait, so an unexpected extra answer fails the test.
        assertEquals(size, list.size());
    }

    /** Makes one call and waits for its answer: answers may come on more than one dispatcher thread. */
    private Object next(Runnable call) {
        int before = answers.size();
        call.run();
        awaitSize(answers, before + 1);
        return answers.get(before);
    }

    /** Leaves the activity for another screen and comes back with its result. */
    private void returnFrom(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Every resume runs a silent sign-in that reports once, so the persistent count rises by
        // exactly one.
        int reports = persistent.size();
        controller.pause();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        controller.resume();
        awaitSize(persistent, reports + 1);
    }

    private ShadowActivity.IntentForResult started() {
        // Idles first because the screen may be started from posted work.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the queue, so later calls see only newer starts; null when nothing
        // was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Signs in through the sign-in screen as the given player. */
    private void signInAs(String id, String name) {
        int before = answers.size();
        signIn(false, true);
        ShadowActivity.IntentForResult screen = started();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        // An OK result carrying the account id and display name extras completes the sign-in.
        returnFrom(screen, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name));
        awaitSize(answers, before + 1);
        assertEquals("true " + id + " " + name, answers.get(before));
    }

    @Test
    public void silentSignInReportsOnEveryResume() {
        // The start-up silent sign-in finds no account, so it reports false with an empty id and
        // name.
        assertEquals("false  ", persistent.get(0));
        signInAs("p1", "Ann");
        // The resume after the sign-in screen reports the new player to the persistent callback as
        // well.
        assertEquals("true p1 Ann", persistent.get(1));

        // With Play Services missing, the silent sign-in on resume reports failure even though a
        // player signed in earlier.
        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
        controller.pause().resume();
        awaitSize(persistent, 3);
        assertEquals("false  ", persistent.get(2));
    }

    @Test
    public void failedSignInOpensTheScreenAgainAndCancelReportsFalse() {
        signIn(false, true);
        ShadowActivity.IntentForResult screen = started();
        // The screen is started under a code handed out by SXCallbackHandler.
        assertTrue(screen.requestCode >= SXCallbackHandler.OFFSET);
        controller.pause();
        // An OK result without account extras counts as a failed sign-in. The screen opens again
        // instead of an answer being sent.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        screen = started();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        assertTrue(answers.isEmpty());

        // Cancelling answers false and opens nothing more.
        returnFrom(screen, Activity.RESULT_CANCELED, new Intent());
        awaitSize(answers, 1);
        assertEquals("false  ", answers.get(0));
        assertNull(started());

        // Already signed in with the games scope: no screen.
        signInAs("p2", "Bo");
        signIn(false, true);
        // The third answer: the first came from the cancel and the second from signInAs.
        awaitSize(answers, 3);
        assertEquals("true p2 Bo", answers.get(2));
        assertNull(started());
    }

    @Test
    public void stoppingBeforeTheSignInResultIsHandledReportsFalse() throws InterruptedException {
        signIn(false, true);
        ShadowActivity.IntentForResult screen = started();
        controller.pause();
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "p10").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Jo"));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen returned OK while paused, and the activity stops before it resumes. The
        // pending call is answered false, yet the account is picked up by the silent sign-in on
        // resume and reported to the persistent callback.
        controller.stop();
        Thread.sleep(200);
        controller.restart().resume();
        awaitSize(answers, 1);
        assertEquals("false  ", answers.get(0));
        awaitSize(persistent, 2);
        assertEquals("true p10 Jo", persistent.get(1));
    }

    @Test
    public void autoLoginOpensTheScreenOnceUntilAskedFor() {
        assertTrue(SXGooglePlayGames.isAutoLoginEnabled());
        // Auto-login starts enabled; an automatic attempt opens the screen once and turns
        // auto-login off.
        signIn(true, false);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started().intent.getAction());
        assertFalse(SXGooglePlayGames.isAutoLoginEnabled());

        // A second automatic attempt answers false without opening a screen.
        signIn(true, false);
        awaitSize(answers, 1);
        assertEquals("false  ", answers.get(0));
        assertNull(started());

        // With both flags false, the call turns auto-login back on and opens the screen again.
        signIn(false, false);
        assertTrue(SXGooglePlayGames.isAutoLoginEnabled());
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started().intent.getAction());
    }

    @Test
    public void resolvablePlayServicesErrorShowsDialogAndCancelReportsFalse() {
        // A resolvable error shows a Play Services dialog instead of the sign-in screen, and
        // cancelling the dialog answers false.
        GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        signIn(false, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        awaitSize(answers, 1);
        assertEquals("false  ", answers.get(0));
        assertNull(started());
    }

    @Test
    public void signOutForgetsTheAccountAndAutoLogin() {
        signInAs("p3", "Cy");
        assertTrue(SXGooglePlayGames.isSignedIn());
        // The async check answers with the signed-in flag and the display name.
        SXGooglePlayGames.isSignedInAsync((signedIn, name) -> answers.add(signedIn + " " + name));
        awaitSize(answers, 2);
        assertEquals("true Cy", answers.get(1));

        // The first flag here is true, and afterwards auto-login is off; the persistent callback
        // also gets a failure report.
        call("signOut", true, false);
        awaitSize(persistent, 3);
        assertEquals("false  ", persistent.get(2));
        assertFalse(SXGooglePlayGames.isSignedIn());
        assertFalse(SXGooglePlayGames.isAutoLoginEnabled());
        SXGooglePlayGames.isSignedInAsync((signedIn, name) -> answers.add(signedIn + " " + name));
        awaitSize(answers, 3);
        // Once signed out the name is empty, leaving "false" followed by one space.
        assertEquals("false ", answers.get(2));
    }

    @Test
    public void achievementsReportAndLoadProgressAtSignIn() {
        signInAs("p4", "Di");
        // Each achievement call answers a boolean. Unlock, increment and setting steps all succeed
        // for known ids, and an empty id fails.
        assertEquals(true, next(() -> SXGooglePlayGames.unlock("ach_standard", answers::add)));
        assertEquals(true, next(() -> SXGooglePlayGames.increment("ach_steps", 3, answers::add)));
        assertEquals(true, next(() -> SXGooglePlayGames.setSteps("ach_steps", 5, answers::add)));
        // Setting 4 after 5 still answers true, yet the steps read back below stay at 5.
        assertEquals(true, next(() -> SXGooglePlayGames.setSteps("ach_steps", 4, answers::add)));
        assertEquals(false, next(() -> SXGooglePlayGames.unlock("", answers::add)));

        // Progress is loaded at sign-in, so a pause and resume, with its silent sign-in, refreshes
        // it.
        controller.pause().resume();
        awaitSize(persistent, 3);
        // An unlocked standard achievement reads 1 step, and an unknown id reads -1.
        assertEquals(1, SXGooglePlayGames.getSteps("ach_standard"));
        assertEquals(5, SXGooglePlayGames.getSteps("ach_steps"));
        assertEquals(-1, SXGooglePlayGames.getSteps("ach_unknown"));
    }

    @Test
    public void playGamesScreensReportWhetherTheyClosedOk() {
        signInAs("p5", "Ed");
        SXGooglePlayGames.showAchievements(answers::add);
        ShadowActivity.IntentForResult screen = started();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        returnFrom(screen, Activity.RESULT_OK, null);
        awaitSize(answers, 2);
        // The achievements screen answers true for RESULT_OK.
        assertEquals(true, answers.get(1));

        SXGooglePlayGames.showLeaderboard("board_screen", LeaderboardVariant.TIME_SPAN_ALL_TIME, answers::add);
        screen = started();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", screen.intent.getAction());
        returnFrom(screen, Activity.RESULT_CANCELED, null);
        awaitSize(answers, 3);
        // The leaderboard screen answers false for RESULT_CANCELED.
        assertEquals(false, answers.get(2));
    }

    @Test
    public void leaderboardsKeepEachPlayersBestAndRankThem() {
        int span = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        signInAs("p6", "Fay");
        assertEquals(true, next(() -> SXGooglePlayGames.submitScore("board", 100, answers::add)));
        // Each player keeps a best score, so 90 after 100 still answers true but leaves 100.
        assertEquals(true, next(() -> SXGooglePlayGames.submitScore("board", 90, answers::add)));
        assertEquals(100L, next(() -> SXGooglePlayGames.getScore("board", span, params -> answers.add(params.score))));

        call("signOut", false, false);
        awaitSize(persistent, 3);
        signInAs("p7", "Gus");
        // A new player reads 0 on a board where only another player has scored.
        assertEquals(0L, next(() -> SXGooglePlayGames.getScore("board", span, params -> answers.add(params.score))));
        assertEquals(true, next(() -> SXGooglePlayGames.submitScore("board", 250, answers::add)));
        SXGooglePlayGames.GetLeaderboardDataCallback.GetLeaderboardDataParams data =
                (SXGooglePlayGames.GetLeaderboardDataCallback.GetLeaderboardDataParams)
                        next(() -> SXGooglePlayGames.getLeaderboardData("board", 10, span, answers::add));
        // Ranked data lists the higher score first: the new player's 250 ranks 1 and the first
        // player's 100 ranks 2.
        assertArrayEquals(new long[]{1, 2}, data.ranks);
        assertArrayEquals(new String[]{"Gus", "Fay"}, data.names);
        assertArrayEquals(new long[]{250, 100}, data.scores);
    }

    @Test
    public void refusedIdsReportFailure() {
        signInAs("p8", "Hal");
        int span = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        // Empty ids fail: submit answers false, getScore answers null, and leaderboard data comes
        // back with no names.
        assertEquals(false, next(() -> SXGooglePlayGames.submitScore("", 1, answers::add)));
        assertNull(next(() -> SXGooglePlayGames.getScore("", span, answers::add)));
        assertEquals(0, ((SXGooglePlayGames.GetLeaderboardDataCallback.GetLeaderboardDataParams)
                next(() -> SXGooglePlayGames.getLeaderboardData("", 10, span, answers::add))).names.length);
    }

    @Test
    public void callsBeforeSignInAndAfterSignOutDoNotCallBack() throws InterruptedException {
        int span = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        for (int round = 0; round < 2; round++) {
            // Round 0 runs before any sign-in and round 1 after a sign-out. In neither round may a
            // call answer or start a screen.
            SXGooglePlayGames.unlock("ach", answers::add);
            SXGooglePlayGames.increment("ach", 1, answers::add);
            SXGooglePlayGames.setSteps("ach", 1, answers::add);
            SXGooglePlayGames.showAchievements(answers::add);
            SXGooglePlayGames.submitScore("board_none", 1, answers::add);
            SXGooglePlayGames.getScore("board_none", span, answers::add);
            SXGooglePlayGames.getLeaderboardData("board_none", 10, span, answers::add);
            SXGooglePlayGames.showLeaderboard("board_none", span, answers::add);
            // Waits long enough for any stray answer before counting.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // The count equals the round number, since round 1 only includes the answer from
            // signInAs.
            assertEquals(round, answers.size());
            assertNull(started());
            if (round == 0) {
                signInAs("p9", "Ivy");
                call("signOut", false, false);
                // The sign-out adds the third persistent report, after the start-up report and the
                // sign-in report.
                awaitSize(persistent, 3);
            }
        }
    }
}
