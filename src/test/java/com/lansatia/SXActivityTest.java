/*
 * Checks what SXActivity sets up at start. It becomes SXActivity.currentActivity, returns a view
 * from getUnityView, and applies system UI visibility 5894 to its window. On a TV, or on either of
 * two named devices, it stores a graphics quality in the preferences file read here. Other tests
 * check the toast shown when the activity is recreated from saved state, and that the visibility
 * flags come back after focus returns or a volume key is released. That restore happens on a
 * delayed thread that posts to the main looper.
 */
package com.lansatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SXActivityTest {
    private static SharedPreferences prefs() {
        // Every stored-quality assertion reads this one file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solmero.chyx", 0);
    }

    @Test
    public void startsWithUnityViewAndImmersiveFlags() {
        SXActivity activity = Robolectric.buildActivity(SXActivity.class).setup().get();
        assertSame(activity, SXActivity.currentActivity);
        assertNotNull(activity.getUnityView());
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        // A default device stores neither key.
        assertFalse(prefs().contains("UnityGraphicsQuality"));
        assertFalse(prefs().contains("TurboDismount.AndroidTV"));
        // A fresh launch without saved state shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvStoresHighQuality() {
        ActivityController<SXActivity> controller = Robolectric.buildActivity(SXActivity.class);
        // The mode type is set on the service of a built but not yet created activity, because
        // quality is chosen during setup.
        shadowOf(controller.get().getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        controller.setup();
        // A TV stores quality 4 and sets the TV key to 1.
        assertEquals(4, prefs().getInt("UnityGraphicsQuality", 0));
        assertEquals(1, prefs().getInt("TurboDismount.AndroidTV", 0));
    }

    @Test
    public void shieldAndNexus9StoreMediumQualityUnlessOneIsStored() {
        ShadowBuild.setManufacturer("NVIDIA");
        ShadowBuild.setModel("SHIELD Android TV");
        Robolectric.buildActivity(SXActivity.class).setup();
        // The first named device gets quality 2 when nothing was stored before.
        assertEquals(2, prefs().getInt("UnityGraphicsQuality", 0));

        // A stored quality of 3 must survive the second named device's start-up; commit writes it
        // synchronously before that start.
        prefs().edit().clear().putInt("UnityGraphicsQuality", 3).commit();
        ShadowBuild.setManufacturer("asus");
        ShadowBuild.setModel("Nexus 9");
        Robolectric.buildActivity(SXActivity.class).setup();
        assertEquals(3, prefs().getInt("UnityGraphicsQuality", 0));
        // Only a TV sets the TV key.
        assertFalse(prefs().contains("TurboDismount.AndroidTV"));
    }

    @Test
    public void recreatedActivityShowsReturningToast() {
        // Passing a Bundle makes setup run as a recreation from saved state.
        Robolectric.buildActivity(SXActivity.class).setup(new Bundle());
        assertEquals("Returning to Turbo Dismount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void immersiveModeReturnsAfterFocusAndVolumeKeys() throws InterruptedException {
        SXActivity activity = Robolectric.buildActivity(SXActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Waits out any restore scheduled at start, so it cannot bring the flags back after they
        // are cleared below.
        settle();

        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Gaining focus does not restore the flags at once: after only an idle they are still 0,
        // and they return to 5894 only after the delay.
        assertEquals(0, decor.getSystemUiVisibility());
        settle();
        assertEquals(5894, decor.getSystemUiVisibility());

        // Releasing either volume key schedules the same delayed restore.
        for (int keyCode : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            decor.setSystemUiVisibility(0);
            activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            settle();
            assertEquals(5894, decor.getSystemUiVisibility());
        }

        // Any other key leaves the cleared flags alone.
        decor.setSystemUiVisibility(0);
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        settle();
        assertEquals(0, decor.getSystemUiVisibility());
    }

    /** Lets a delayed immersive-mode thread reach the main looper, then runs what it posted. */
    private static void settle() throws InterruptedException {
        // The sleep must outlast the thread's delay, because idle only runs work that has already
        // been posted.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
