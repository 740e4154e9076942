/*
 * Stand-in for the ad SDK's splash screen (the SDK is not on these machines): it logs the splash
 * ad, opens the app's launch activity and finishes.
 */
package com.solmero;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SplashActivity", "show Splash");
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        finish();
    }
}
