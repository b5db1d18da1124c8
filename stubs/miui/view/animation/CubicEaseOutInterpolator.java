// Stand-in for the vendor UI SDK's miui.view.animation.CubicEaseOutInterpolator: cubic ease out, 1 - (1 - t)^3.
package miui.view.animation;

import android.animation.TimeInterpolator;

public class CubicEaseOutInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float t) {
        float u = 1f - t;
        return 1f - u * u * u;
    }
}
