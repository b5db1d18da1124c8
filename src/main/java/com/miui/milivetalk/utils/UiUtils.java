/*
 * Builds a rounded-rectangle button background whose pressed state is a slightly darker shade of
 * the given colour.
 */
package com.miui.milivetalk.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class UiUtils {
    public static Drawable generateButtonBackground(int color, int cornerRadius) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setColor(color);

        // Each RGB channel is scaled by 0.95 and truncated, so 0xFF6600 gives (242, 96, 0).
        // Color.rgb makes the result opaque, so any alpha in color is not carried over.
        int colorPressed = Color.rgb(
                (int) (((color >> 16) & 0xFF) * 0.95f),
                (int) (((color >> 8) & 0xFF) * 0.95f),
                (int) (((color >> 0) & 0xFF) * 0.95f)
        );
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(colorPressed);
        pressedDrawable.setCornerRadius(cornerRadius);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        // The empty state set matches any state, so it must be added after the pressed entry or it
        // would always win.
        drawable.addState(new int[]{}, defaultDrawable);
        return drawable;
    }
}
