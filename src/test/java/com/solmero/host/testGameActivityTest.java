/*
 * Robolectric tests for testGameActivity: before each test the activity is built through its full
 * launch lifecycle and its ad grid is looked up. The first test checks that the window has no
 * title and is full screen, that the grid holds 21 buttons in a fixed label order, that the
 * version text matches what MobAssist reports, and that the banner helper logged on launch. The
 * second test clicks the buttons and reads back what the ad helpers logged and which activities
 * were started, so it relies on MobAssist and SDKAssist logging one message per call under their
 * own tags.
 */
package com.solmero.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solmero.chyx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class testGameActivityTest {
    private testGameActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(testGameActivity.class).setup().get();
        grid = activity.findViewById(R.id.ad_grid);
    }

    /**
     * Asks the adapter for a fresh view, with no view to reuse, rather than reading the grid's
     * laid-out children.
     */
    private Button button(int position) {
        return (Button) grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void opensFullScreenWithButtonsVersionAndBanner() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String[] labels = {"开屏", "二号插屏", "Home插屏", "退出插屏", "其他插屏", "死亡插屏", "通关插屏", "切换插屏",
                "普通激励视频", "其他激励视频", "死亡激励视频", "关卡结束激励视频", "宝箱激励视频", "转盘激励视频", "离线激勵視頻",
                "普通全屏視頻", "其他全屏視頻", "定時橫幅", "定時插屏", "外链白", "外链黑"};
        ListAdapter adapter = grid.getAdapter();
        assertEquals(labels.length, adapter.getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], button(i).getText().toString());
        }
        assertEquals(MobAssist.getSDKVersionInfo(), ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        // Requires exactly one message under that tag: the banner shown while the activity was set
        // up.
        assertEquals(List.of("show Banner"), logged("SDKAssist"));
    }

    @Test
    public void buttonsMakeTheirAdCalls() {
        // Skips button 0, which finishes the activity, and button 20, which leaves for a browser;
        // both are clicked afterwards, with 0 last.
        for (int i = 1; i < 20; i++) {
            button(i).performClick();
        }
        assertEquals(List.of("show SecondInsert", "show HomeInsert", "show ExitInsert", "show OtherInsert",
                "show DieInsert", "show LevelEndInsert", "show LoadingInert", "show RewardVideo",
                "show OtherRewardVideo", "show DieRewardVideo", "show LevelEndRewardVideo", "show ChestRewardVideo",
                "show WheelRewardVideo", "show OfflineRewardVideo", "show FullVideo", "show OtherFullVideo",
                "show TimingBanner", "show TimingInsert", "close OtherInsert"), logged(MobAssist.TAG));
        assertFalse(activity.isFinishing());

        button(20).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // splash intent.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.google.com", browse.getDataString());

        button(0).performClick();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.solmero.chyx", splash.getComponent().getPackageName());
        assertEquals("com.solmero.SplashActivity", splash.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
