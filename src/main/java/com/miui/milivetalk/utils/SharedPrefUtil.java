/*
 * Static getters and setters for strings, booleans and ints in the app's default
 * SharedPreferences. Every method tolerates a null Context by logging a warning. In that case
 * reads return the caller's default and writes are dropped.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefUtil {
    private static final String TAG = "SharedPrefUtil";

    private SharedPrefUtil() {
    }

    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        // Uses the application context so the preferences are not tied to a short-lived Activity,
        // and all callers share one file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            Logger.w(TAG, key + " getString error: context is null.");
        } else {
            // An absent key returns defValue. Reading a key that was stored with another type
            // throws ClassCastException from SharedPreferences.
            defValue = getDefaultSharedPreferences(context).getString(key, defValue);
        }
        return defValue;
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) {
            Logger.w(TAG, key + " putString error: context is null.");
        } else {
            // apply() updates memory at once and writes to disk asynchronously, so a later get
            // sees the value, but the caller never gets a success result.
            getDefaultSharedPreferences(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            Logger.w(TAG, key + " getBoolean error: context is null.");
        } else {
            defValue = getDefaultSharedPreferences(context).getBoolean(key, defValue);
        }
        return defValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            Logger.w(TAG, key + " putBoolean error: context is null.");
        } else {
            getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            Logger.w(TAG, key + " getInt error: context is null.");
        } else {
            defValue = getDefaultSharedPreferences(context).getInt(key, defValue);
        }
        return defValue;
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            Logger.w(TAG, key + " putInt error: context is null.");
        } else {
            getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
        }
    }

}
