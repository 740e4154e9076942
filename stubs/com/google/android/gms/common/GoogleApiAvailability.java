/*
 * Stand-in for Google Play services' availability check (the services app is not on these
 * machines). It answers SUCCESS unless a test sets another code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int availability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Sets the code that isGooglePlayServicesAvailable answers from now on. */
    public static void setAvailability(int code) {
        availability = code;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** The errors that the user can mend by installing, updating or enabling Play services. */
    public boolean isUserResolvableError(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Gives a message-only dialog for any code and ignores requestCode; the library's dialog
     * offers a button to install, update or enable Play services.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available (" + errorCode + ")")
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
