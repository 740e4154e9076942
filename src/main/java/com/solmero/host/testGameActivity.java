/*
 * Shows a fullscreen test screen with one button per ad placement in a grid, plus the MobAssist
 * SDK version text, and calls SDKAssist.showBanner during setup. onCreate hides the title and
 * status bar, sets the layout and UI flags, then setupGrid fills the items list and attaches an
 * AdAdapter. The adapter renders each AdItem as a Button, and a click switches on the item's type
 * code to call the matching MobAssist method, open a fixed URL, or start the splash activity.
 */
package com.solmero.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.kuaiyouxi.gamepad.sdk.shell.assist.SDKAssist;
import com.solmero.chyx.R;

import java.util.ArrayList;
import java.util.List;

public class testGameActivity extends Activity {
    /**
     * Ad type codes, used by setupGrid and by the click switch.
     */
    public static final int ChestRewardVideo = 15;
    public static final int DieInsert = 8;
    public static final int DieRewardVideo = 13;
    public static final int ExitInsert = 6;
    public static final int FullVideo = 18;
    public static final int HomeInsert = 5;
    public static final int LevelEndInsert = 9;
    public static final int LevelEndRewardVideo = 14;
    public static final int LoadingInert = 10;
    public static final int OfflineRewardVideo = 17;
    public static final int OtherFullVideo = 19;
    public static final int OtherInsert = 7;
    public static final int OtherRewardVideo = 12;
    public static final int OwnReward = 563;
    public static final int OwnWebView = 291;
    public static final int RewardVideo = 11;
    public static final int SecondInsert = 4;
    public static final int Splash = 1;
    public static final int TimingBanner = 2;
    public static final int TimingInsert = 3;
    public static final int WheelRewardVideo = 16;
    /**
     * Pseudo-types outside the ad codes; the click switch handles them as separate cases.
     */
    public static final int url1 = 0;
    public static final int url2 = -1;
    /**
     * Filled by setupGrid and read directly by AdAdapter, whose positions index into it.
     */
    List<AdItem> items;

    /**
     * Stored as the button's tag so a recycled view can be reused without rebuilding it.
     */
    public class ViewHolder {
        Button button;

        public ViewHolder() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_test_game);
        // Set once here; nothing in this class reapplies the flags after focus changes or resume.
        applyUiFlags();
        setupGrid();
    }

    private void setupGrid() {
        // Grid order follows insertion order, not type order, so TimingBanner, TimingInsert, url1
        // and url2 appear after OtherFullVideo.
        this.items = new ArrayList<>();
        this.items.add(new AdItem(Splash, "开屏"));
        this.items.add(new AdItem(SecondInsert, "二号插屏"));
        this.items.add(new AdItem(HomeInsert, "Home插屏"));
        this.items.add(new AdItem(ExitInsert, "退出插屏"));
        this.items.add(new AdItem(OtherInsert, "其他插屏"));
        this.items.add(new AdItem(DieInsert, "死亡插屏"));
        this.items.add(new AdItem(LevelEndInsert, "通关插屏"));
        this.items.add(new AdItem(LoadingInert, "切换插屏"));
        this.items.add(new AdItem(RewardVideo, "普通激励视频"));
        this.items.add(new AdItem(OtherRewardVideo, "其他激励视频"));
        this.items.add(new AdItem(DieRewardVideo, "死亡激励视频"));
        this.items.add(new AdItem(LevelEndRewardVideo, "关卡结束激励视频"));
        this.items.add(new AdItem(ChestRewardVideo, "宝箱激励视频"));
        this.items.add(new AdItem(WheelRewardVideo, "转盘激励视频"));
        this.items.add(new AdItem(OfflineRewardVideo, "离线激勵視頻"));
        this.items.add(new AdItem(FullVideo, "普通全屏視頻"));
        this.items.add(new AdItem(OtherFullVideo, "其他全屏視頻"));
        this.items.add(new AdItem(TimingBanner, "定時橫幅"));
        this.items.add(new AdItem(TimingInsert, "定時插屏"));
        // url1 runs MobAssist.CloseOtherInsert in the click switch, and url2 opens a browser view
        // intent.
        this.items.add(new AdItem(url1, "外链白"));
        this.items.add(new AdItem(url2, "外链黑"));
        // The adapter reads items live, so the list must be complete before it is attached.
        GridView gridview = findViewById(R.id.ad_grid);
        gridview.setAdapter(new AdAdapter(this));
        TextView textV = findViewById(R.id.version_text);
        Log.e("Jies", "getSDKVersionInfo:" + MobAssist.getSDKVersionInfo());
        textV.setText(MobAssist.getSDKVersionInfo());
        // The banner is requested at the end of setup, once the grid and version text are in
        // place.
        SDKAssist.showBanner();
    }

    /**
     * Pairs a type code, which drives the click switch, with the button label.
     */
    public class AdItem {
        String label;
        int type;

        public AdItem(int type, String label) {
            this.type = type;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }
    }

    public class AdAdapter extends BaseAdapter {
        Context context;

        public AdAdapter(Context c) {
            this.context = c;
        }

        @Override
        public int getCount() {
            return testGameActivity.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return testGameActivity.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = new Button(this.context);
                // Each button fills its cell.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder = new ViewHolder();
                holder.button = (Button) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (testGameActivity.this.items.get(position) != null) {
                holder.button.setText(testGameActivity.this.items.get(position).label);
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured as final; the item is looked up again at click
                        // time.
                        Log.e("Jies", "点击了:" + position + "\t" + testGameActivity.this.items.get(position).getLabel());
                        switch (testGameActivity.this.items.get(position).type) {
                            case url2:
                                Uri uri = Uri.parse("https://www.google.com");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                testGameActivity.this.startActivity(intent);
                                return;
                            case url1:
                                MobAssist.CloseOtherInsert();
                                return;
                            // Starts the splash activity by explicit class name in this package
                            // and finishes this one; any exception is printed and the test screen
                            // stays open.
                            case Splash:
                                try {
                                    Intent splashIntent = new Intent();
                                    splashIntent.setComponent(new ComponentName(testGameActivity.this.getPackageName(), "com.solmero.SplashActivity"));
                                    testGameActivity.this.startActivity(splashIntent);
                                    testGameActivity.this.finish();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            case TimingBanner:
                                MobAssist.showTimingBanner();
                                return;
                            case TimingInsert:
                                MobAssist.showTimingInsert();
                                return;
                            case SecondInsert:
                                MobAssist.showSecondInsert();
                                return;
                            case HomeInsert:
                                MobAssist.showHomeInsert();
                                return;
                            case ExitInsert:
                                MobAssist.showExitInsert();
                                return;
                            case OtherInsert:
                                MobAssist.showOtherInsert();
                                return;
                            case DieInsert:
                                // Several calls take a single argument, passed as null here.
                                MobAssist.showDieInsert(null);
                                return;
                            case LevelEndInsert:
                                MobAssist.showLevelEndInsert();
                                return;
                            case LoadingInert:
                                MobAssist.showLoadingInert(null);
                                return;
                            case RewardVideo:
                                MobAssist.showRewardVideo(null);
                                return;
                            case OtherRewardVideo:
                                MobAssist.showOtherRewardVideo(null);
                                return;
                            case DieRewardVideo:
                                MobAssist.showDieRewardVideo(null);
                                return;
                            case LevelEndRewardVideo:
                                MobAssist.showLevelEndRewardVideo(null);
                                return;
                            case ChestRewardVideo:
                                MobAssist.showChestRewardVideo(null);
                                return;
                            case WheelRewardVideo:
                                MobAssist.showWheelRewardVideo(null);
                                return;
                            case OfflineRewardVideo:
                                MobAssist.showOfflineRewardVideo(null);
                                return;
                            case FullVideo:
                                MobAssist.showFullVideo(null);
                                return;
                            case OtherFullVideo:
                                MobAssist.showOtherFullVideo();
                                return;
                            // Types with no case, such as OwnReward or OwnWebView if ever listed,
                            // do nothing.
                            default:
                                return;
                        }
                    }
                });
            }
            return convertView;
        }
    }

    protected void applyUiFlags() {
        // API 11 and below get no flags. API 19 and up get sticky immersive, fullscreen and hidden
        // navigation.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
