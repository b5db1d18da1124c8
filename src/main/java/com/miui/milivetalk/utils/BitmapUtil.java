/*
 * Wraps miui BitmapFactory.createPhoto and returns null for a null bitmap instead of passing it
 * on.
 */
package com.miui.milivetalk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import miui.graphics.BitmapFactory;

public class BitmapUtil {
    public static Bitmap createPhoto(Context context, Bitmap whole, int shape) {
        if (whole == null) {
            return null;
        }
        return BitmapFactory.createPhoto(context, whole, shape);
    }
}
