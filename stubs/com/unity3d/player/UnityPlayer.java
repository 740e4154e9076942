/*
 * Stand-in for the Unity engine's player view (the engine is not on these machines). It renders
 * nothing; like the engine, it makes the activity it is created for the current one.
 */
package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public View getView() {
        return this;
    }
}
