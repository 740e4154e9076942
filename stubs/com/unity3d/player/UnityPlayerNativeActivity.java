/*
 * Stand-in for the Unity engine's host activity (the engine is not on these machines): it makes
 * the player view for itself and shows it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    /**
     * Unlike Unity's, pause and resume never reach the player.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
