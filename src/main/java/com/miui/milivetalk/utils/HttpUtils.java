/*
 * Sorts reply error codes into server-authored errors and everything else.
 */
package com.miui.milivetalk.utils;

public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * A positive errCode is the server's own error, sent with an errMsg meant for the user. 0 is
     * success, and negative codes are local failures with no server text.
     */
    public static boolean isCustomError(int errCode) {
        // The comparison is strict, so ERROR_CODE_OK itself and every code below it are not
        // custom.
        return errCode > Constants.HTTP.ERROR_CODE_OK;
    }
}
