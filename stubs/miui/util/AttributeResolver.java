// Stand-in for the vendor UI SDK's miui.util.AttributeResolver: reads a drawable attribute from the context's theme.
package miui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

public class AttributeResolver {

    /** Returns null when the theme does not set the attribute. */
    public static Drawable resolveDrawable(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        Drawable drawable = a.getDrawable(0);
        a.recycle();
        return drawable;
    }
}
