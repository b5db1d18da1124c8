/*
 * Masks phone numbers before they are written to logs.
 */
package com.miui.milivetalk.utils;

import android.text.TextUtils;

public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * Masks the middle third of a number for logs, for example "13812345678" becomes
     * "138*****678". Null or empty is returned as is.
     */
    public static String getLogNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // keep is a third rounded down, so "1234" keeps 1 character at each end and gives "1**4",
        // and anything under 3 characters becomes all '*'.
        int keep = number.length() / 3;
        StringBuilder sb = new StringBuilder(number.substring(0, keep));
        for (int i = keep; i < number.length() - keep; i++) {
            sb.append('*');
        }
        sb.append(number.substring(number.length() - keep));
        return sb.toString();
    }
}
