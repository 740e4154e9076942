/*
 * Requests Android runtime permissions through the current Unity activity and reports the outcome
 * as booleans. requestPermissions wraps the caller's interface in a
 * RequestPermissionsResultCallback, registers it with SXCallbackHandler to obtain a request code,
 * and passes that code to the activity. When the callback's onRequestPermissionsResult runs, it
 * converts the grant codes and forwards them. checkPermission answers for one permission at once.
 */
package com.lansatia;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SXPermissionQuery {
    public static class RequestPermissionsResultCallback extends SXCallbackHandler.Callback
    {
        public interface Interface {
            void onRequestPermissionsResultCallback(RequestPermissionsResultParams params);
        }

        public static class RequestPermissionsResultParams
        {
            public String[] permissions;
            public boolean[] grantResults;

            public RequestPermissionsResultParams(String[] permissions, boolean[] grantResults)
            {
                this.permissions = permissions;
                this.grantResults = grantResults;
            }
        }

        private Interface mInterface;

        public RequestPermissionsResultCallback(Interface mInterface) {
            this.mInterface = mInterface;
        }

        @Override
        public boolean onRequestPermissionsResult(SXActivity mainActivity, String[] permissions, int[] grantResults) {
            // Each entry is true only for PERMISSION_GRANTED, so results {GRANTED, DENIED} become
            // {true, false}, keeping the same order as permissions.
            boolean[] granted = new boolean[grantResults.length];
            for(int i =0; i < grantResults.length; i++) {
                granted[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }

            if (Consts.DEBUG) Log.d(TAG, "Dispatching onRequestPermissionsResult ()");

            if (mInterface != null) mInterface.onRequestPermissionsResultCallback(new RequestPermissionsResultParams(permissions, granted));
            // Returns true even when no interface was given, which marks the result as handled.
            return true;
        }
    }

    public static void requestPermissions(String[] permissions, RequestPermissionsResultCallback.Interface callback) {
        // Below API level 23 no request is made, and the callback is never invoked.
        if (Build.VERSION.SDK_INT < 23)
            return;

        if (Consts.DEBUG) {
            for (String str:permissions)
                Log.d(TAG, "request permission:  " + str);
            Log.d(TAG, "request callback:  " + (callback != null));
        }

        final int requestCode = SXCallbackHandler.getRequestCode(new RequestPermissionsResultCallback(callback));
        // A negative code means registration failed, so no request is sent and the callback is
        // never reached.
        if (requestCode >= 0) {
            UnityPlayer.currentActivity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean checkPermission(String name) {
        return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    private static final String TAG = SXPermissionQuery.class.getSimpleName();
}
