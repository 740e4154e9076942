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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.kuaiyouxi.gamepad.sdk.shell.assist.SDKAssist;
import com.solmero.chyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen with one button per ad slot. Each AdItem's type picks which MobAssist call its
 * button makes when clicked.
 */
public class testGameActivity extends Activity {
    /**
     * These codes match the literals in setupGrid and in the click switch, which uses the numbers
     * rather than these names, so change all three places together.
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
    public static final int url1 = 0;
    public static final int url2 = -1;
    List<AdItem> items;

    public class ViewHolder {
        Button button;

        public ViewHolder() {
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is no title and flag 1024 is fullscreen. The no-title request has to come
        // before setContentView or the framework throws.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_test_game);
        applyUiFlags();
        setupGrid();
    }

    private void setupGrid() {
        // Grid order follows insertion order, not type order, so types 2, 3, 0 and -1 appear after
        // 19.
        this.items = new ArrayList();
        this.items.add(new AdItem(1, "开屏"));
        this.items.add(new AdItem(4, "二号插屏"));
        this.items.add(new AdItem(5, "Home插屏"));
        this.items.add(new AdItem(6, "退出插屏"));
        this.items.add(new AdItem(7, "其他插屏"));
        this.items.add(new AdItem(8, "死亡插屏"));
        this.items.add(new AdItem(9, "通关插屏"));
        this.items.add(new AdItem(10, "切换插屏"));
        this.items.add(new AdItem(11, "普通激励视频"));
        this.items.add(new AdItem(12, "其他激励视频"));
        this.items.add(new AdItem(13, "死亡激励视频"));
        this.items.add(new AdItem(14, "关卡结束激励视频"));
        this.items.add(new AdItem(15, "宝箱激励视频"));
        this.items.add(new AdItem(16, "转盘激励视频"));
        this.items.add(new AdItem(17, "离线激勵視頻"));
        this.items.add(new AdItem(18, "普通全屏視頻"));
        this.items.add(new AdItem(19, "其他全屏視頻"));
        this.items.add(new AdItem(2, "定時橫幅"));
        this.items.add(new AdItem(3, "定時插屏"));
        // Type 0 runs MobAssist.CloseOtherInsert in the click switch, and type -1 opens a browser
        // view intent.
        this.items.add(new AdItem(0, "外链白"));
        this.items.add(new AdItem(-1, "外链黑"));
        GridView gridview = (GridView) findViewById(R.id.ad_grid);
        gridview.setAdapter(new AdAdapter(this));
        TextView textV = (TextView) findViewById(R.id.version_text);
        Log.e("Jies", "getSDKVersionInfo:" + MobAssist.getSDKVersionInfo());
        textV.setText(MobAssist.getSDKVersionInfo());
        // The banner is requested once, when the grid is built, not from any button.
        SDKAssist.showBanner();
    }

    /**
     * Pairs an ad type code with its button text. The adapter reads both fields directly.
     */
    public class AdItem {
        String label;
        int type;

        public AdItem(int t, String s) {
            this.type = t;
            this.label = s;
        }

        public String getLabel() {
            return this.label;
        }
    }

    /**
     * Adapter over the outer items list. Count and positions follow that list at call time.
     */
    public class AdAdapter extends BaseAdapter {
        Context context;

        public AdAdapter(Context c) {
            this.context = c;
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return testGameActivity.this.items.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return testGameActivity.this.items.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            // Items carry no stable id, so the position serves as the id.
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = new Button(this.context);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                holder = new ViewHolder();
                holder.button = (Button) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // setupGrid adds no null entries, so this guard only matters if the list is changed
            // elsewhere.
            if (testGameActivity.this.items.get(position) != null) {
                holder.button.setText(testGameActivity.this.items.get(position).label);
                // The listener is replaced on every bind, because a recycled button would
                // otherwise keep the previous position's listener.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        Log.e("Jies", "点击了:" + position + "\t" + testGameActivity.this.items.get(position).getLabel());
                        // The type is read at click time, so it reflects whatever is at this
                        // position at that moment.
                        switch (testGameActivity.this.items.get(position).type) {
                            case -1:
                                Uri uri = Uri.parse("https://www.google.com");
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                testGameActivity.this.startActivity(intent);
                                return;
                            case 0:
                                MobAssist.CloseOtherInsert();
                                return;
                            case 1:
                                try {
                                    Intent intent2 = new Intent();
                                    // Starts the splash activity by class name within this
                                    // package, then finishes so Back does not return here. If the
                                    // start throws, the error is only printed and this screen
                                    // stays.
                                    intent2.setComponent(new ComponentName(testGameActivity.this.getPackageName(), "com.solmero.SplashActivity"));
                                    testGameActivity.this.startActivity(intent2);
                                    testGameActivity.this.finish();
                                    return;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    return;
                                }
                            case 2:
                                MobAssist.showTimingBanner();
                                return;
                            case 3:
                                MobAssist.showTimingInsert();
                                return;
                            case 4:
                                MobAssist.showSecondInsert();
                                return;
                            case 5:
                                MobAssist.showHomeInsert();
                                return;
                            case 6:
                                MobAssist.showExitInsert();
                                return;
                            case 7:
                                MobAssist.showOtherInsert();
                                return;
                            case 8:
                                MobAssist.showDieInsert(null);
                                return;
                            case 9:
                                MobAssist.showLevelEndInsert();
                                return;
                            case 10:
                                MobAssist.showLoadingInert(null);
                                return;
                            case 11:
                                MobAssist.showRewardVideo((Object) null);
                                return;
                            case 12:
                                MobAssist.showOtherRewardVideo(null);
                                return;
                            case 13:
                                MobAssist.showDieRewardVideo(null);
                                return;
                            case 14:
                                MobAssist.showLevelEndRewardVideo(null);
                                return;
                            case 15:
                                MobAssist.showChestRewardVideo(null);
                                return;
                            case 16:
                                MobAssist.showWheelRewardVideo(null);
                                return;
                            case 17:
                                MobAssist.showOfflineRewardVideo(null);
                                return;
                            case 18:
                                MobAssist.showFullVideo(null);
                                return;
                            case 19:
                                MobAssist.showOtherFullVideo();
                                return;
                            // Any other type code is ignored.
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
        // API 11 and below get no flags. API 19 and up get 4102, which is 4096 + 4 + 2: sticky
        // immersive, fullscreen and hidden navigation.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(4102);
        }
    }
}
