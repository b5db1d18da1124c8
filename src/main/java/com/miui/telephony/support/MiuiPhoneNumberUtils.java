/*
 * Normalizes phone numbers with the platform's miui PhoneNumber class, reached by reflection. If
 * the class or its methods cannot be used, it falls back to the number with separators stripped.
 * It then uses this to test whether a number matches either SIM slot's number. The class and its
 * methods are looked up again on every call; nothing is cached.
 */
package com.miui.telephony.support;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.miui.milivetalk.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiPhoneNumberUtils {
    private static final String TAG = "MiuiPhoneNumberUtils";

    private static final String CLASS_PHONE_NUMBER = "miui.telephony.PhoneNumberUtils$PhoneNumber";
    private static final String METHOD_PARSE = "parse";
    private static final String METHOD_NORMALIZED = "getNormalizedNumber";
    private static final String METHOD_RECYCLE = "recycle";

    private static Object getPhoneNumberInstance(Class<?> clazz, CharSequence number)
            throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // parse is static, so it is invoked with a null receiver.
        Method method = clazz.getMethod(METHOD_PARSE, CharSequence.class);
        return method.invoke(null, number);
    }

    /**
     * Returns "" for null or empty input. Otherwise it starts from the separator-stripped text and
     * replaces it with the platform's normalized form when reflection succeeds; any exception is
     * logged and the stripped text is kept. Both flags pass through unchanged.
     */
    public static String normalizedNumber(CharSequence number, boolean needPrifix, boolean standardCode) {
        String num = "";
        if (TextUtils.isEmpty(number)) {
            return num;
        } else {
            num = PhoneNumberUtils.stripSeparators(number.toString());
        }
        try {
            Class<?> phoneNumber = Class.forName(CLASS_PHONE_NUMBER);
            if (phoneNumber != null) {
                // The raw input, not the stripped text, is what gets parsed.
                Object phoneNumberInstance = getPhoneNumberInstance(phoneNumber, number);
                if (phoneNumberInstance != null) {
                    Method normalizedNumber = phoneNumber.getMethod(METHOD_NORMALIZED, boolean.class, boolean.class);
                    Method recycle = phoneNumber.getMethod(METHOD_RECYCLE);
                    num = (String) normalizedNumber.invoke(phoneNumberInstance, needPrifix, standardCode);
                    // recycle runs only after the normalized string has been read from the
                    // instance.
                    recycle.invoke(phoneNumberInstance);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex, "normalizedNumber");
        }
        return num;
    }

    /**
     * Both sides are normalized with the same false/false flags, so formatting differences such as
     * separators do not prevent a match.
     */
    public static boolean isMyOwnPhoneNumber(Context context, String number) {
        String numberStr = normalizedNumber(number, false, false);
        // Skipping an empty normalized input stops it from matching an empty SIM number.
        if (!TextUtils.isEmpty(numberStr)) {
            String simCardNumber_0 = SimCardUtils.getSimCardNumber(context, MiuiSubscriptionManager.SLOT_ID_1);
            String simCardNumber_1 = SimCardUtils.getSimCardNumber(context, MiuiSubscriptionManager.SLOT_ID_2);
            if (numberStr.equals(normalizedNumber(simCardNumber_0, false, false)) ||
                    numberStr.equals(normalizedNumber(simCardNumber_1, false, false))) {
                return true;
            }
        }
        return false;
    }
}
