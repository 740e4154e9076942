/*
 * Stand-in for Google sign-in's status codes (the sign-in service is not on these machines).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    /**
     * Only the cancelled code is named; the library also names SIGN_IN_FAILED.
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int statusCode) {
        return statusCode == SIGN_IN_CANCELLED ? "SIGN_IN_CANCELLED" : CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
