/*
 * Thin wrappers over Settings.System through the context's ContentResolver. Writes need the
 * permission to write system settings. getSystemSettingsString returns null when the key is
 * absent, while the int getter falls back to defaultValue.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemSettingsUtil {
    public static int getSystemSettingsInt(Context context, String key, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), key, defaultValue);
    }

    public static void setSystemSettingsInt(Context context, String key, int value) {
        Settings.System.putInt(context.getContentResolver(), key, value);
    }

    public static String getSystemSettingsString(Context context, String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }

    public static void setSystemSettingsString(Context context, String key, String value) {
        Settings.System.putString(context.getContentResolver(), key, value);
    }
}
