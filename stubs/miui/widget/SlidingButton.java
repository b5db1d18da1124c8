// Stand-in for the vendor UI SDK's miui.widget.SlidingButton: a plain on/off android.widget.CompoundButton.
package miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SlidingButton extends CompoundButton {

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
