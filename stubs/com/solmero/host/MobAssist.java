/*
 * Stand-in for the ad SDK's entry points (the SDK is not on these machines): each call logs
 * which ad it would show.
 */
package com.solmero.host;

import android.util.Log;

public class MobAssist {
    static final String TAG = "MobAssist";

    private static void show(String ad) {
        Log.i(TAG, "show " + ad);
    }

    public static String getSDKVersionInfo() {
        return "ad SDK stand-in 1.0";
    }

    public static void CloseOtherInsert() {
        Log.i(TAG, "close OtherInsert");
    }

    public static void showTimingBanner() {
        show("TimingBanner");
    }

    public static void showTimingInsert() {
        show("TimingInsert");
    }

    public static void showSecondInsert() {
        show("SecondInsert");
    }

    public static void showHomeInsert() {
        show("HomeInsert");
    }

    public static void showExitInsert() {
        show("ExitInsert");
    }

    public static void showOtherInsert() {
        show("OtherInsert");
    }

    public static void showDieInsert(Object listener) {
        show("DieInsert");
    }

    public static void showLevelEndInsert() {
        show("LevelEndInsert");
    }

    public static void showLoadingInert(Object listener) {
        show("LoadingInert");
    }

    public static void showRewardVideo(Object listener) {
        show("RewardVideo");
    }

    public static void showOtherRewardVideo(Object listener) {
        show("OtherRewardVideo");
    }

    public static void showDieRewardVideo(Object listener) {
        show("DieRewardVideo");
    }

    public static void showLevelEndRewardVideo(Object listener) {
        show("LevelEndRewardVideo");
    }

    public static void showChestRewardVideo(Object listener) {
        show("ChestRewardVideo");
    }

    public static void showWheelRewardVideo(Object listener) {
        show("WheelRewardVideo");
    }

    public static void showOfflineRewardVideo(Object listener) {
        show("OfflineRewardVideo");
    }

    public static void showFullVideo(Object listener) {
        show("FullVideo");
    }

    public static void showOtherFullVideo() {
        show("OtherFullVideo");
    }
}
