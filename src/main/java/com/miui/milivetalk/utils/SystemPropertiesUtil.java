/*
 * Read-only accessors for build and system identity strings, drawing on the standard Build class
 * and the platform's own Build and SystemProperties.
 */
package com.miui.milivetalk.utils;

import android.os.Build;

import miui.os.SystemProperties;

public class SystemPropertiesUtil {
    public static String getMiuiVersion() {
        return SystemProperties.get("ro.miui.ui.version.name");
    }

    public static String getBuildIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getMiuiModel() {
        // Checked in order: alpha wins over global, global wins over stable, and anything else is
        // reported as dev.
        return miui.os.Build.IS_ALPHA_BUILD ? "alpha"
                : miui.os.Build.IS_GLOBAL_BUILD ? "global" : miui.os.Build.IS_STABLE_VERSION ? "stable" : "dev";
    }

    public static String getBuildModel() {
        return miui.os.Build.MODEL;
    }

    public static String getBuildDevice() {
        return miui.os.Build.DEVICE;
    }
}
