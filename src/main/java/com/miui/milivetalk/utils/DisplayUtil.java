/*
 * Converts between dp or sp units and pixels using density and scaledDensity, cached in static
 * fields. The fields are loaded from the first context passed in, and -1 means not loaded yet. The
 * screen-size getters re-read both values on every call, which also refreshes the cache for the
 * converters.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /**
     * Shared by the whole process, not tied to one context.
     */
    private static float density = -1;
    private static float scaledDensity = -1;

    private static void setDensity(Context context) {
        // Loads only when a value is still unset, so a later change in font scale is missed until
        // a screen-size getter re-reads it.
        if (density <= 0 || scaledDensity <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
            scaledDensity = dm.scaledDensity;
        }
    }

    public static float getScreenDensity(Context context) {
        setDensity(context);
        return density;
    }

    public static float getScaledDensity(Context context) {
        setDensity(context);
        return scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Refreshing the cache here is a side effect that the converters rely on.
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        scaledDensity = dm.scaledDensity;
        return dm.heightPixels;
    }

    public static int dip2px(Context context, int dpValue) {
        if (density <= 0) {
            setDensity(context);
        }
        // Adding ±0.5 before the cast, which truncates toward zero, rounds half away from zero. At
        // density 1.5, 3 dp gives 4.5+0.5=5, and -3 dp gives -5.
        return (int) (dpValue * density + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }

    public static float dip2px(Context context, float dpValue) {
        if (density <= 0) {
            setDensity(context);
        }
        return dpValue * density + (dpValue >= 0 ? 1 : -1) * 0.5f;
    }

    public static int px2dip(Context context, int pxValue) {
        if (density <= 0) {
            setDensity(context);
        }
        // Inverse of dip2px with the same rounding: 45 px at density 3 gives 15+0.5, which becomes
        // 15.
        return (int) (pxValue / density + (pxValue >= 0 ? 1 : -1) * 0.5f);
    }

    public static int sp2px(Context context, int spValue) {
        if (scaledDensity <= 0) {
            setDensity(context);
        }
        // scaledDensity includes the user's font scale, so text sizes follow that setting.
        return (int) (spValue * scaledDensity + (spValue >= 0 ? 1 : -1) * 0.5f);
    }

    public static float sp2px(Context context, float spValue) {
        if (scaledDensity <= 0) {
            setDensity(context);
        }
        return spValue * scaledDensity + (spValue >= 0 ? 1 : -1) * 0.5f;
    }

    public static int px2sp(Context context, int pxValue) {
        if (scaledDensity <= 0) {
            setDensity(context);
        }
        // Inverse of the int sp2px, with the same half-away-from-zero rounding.
        return (int) (pxValue / scaledDensity + (pxValue >= 0 ? 1 : -1) * 0.5f);
    }
}
