/*
 * Stand-in for the ad SDK's banner helper (the SDK is not on these machines): it logs the banner
 * it would show.
 */
package com.kuaiyouxi.gamepad.sdk.shell.assist;

import android.util.Log;

public class SDKAssist {
    public static void showBanner() {
        Log.i("SDKAssist", "show Banner");
    }
}
