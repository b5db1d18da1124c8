/*
 * Presents one SIM slot row with an icon, a display name, a number and an activate button, looking
 * the child views up once inflation finishes. Each setter hides its view when given nothing to
 * show (a null icon, an empty number or empty button text) and shows it otherwise, so one row can
 * be reused across states. simAbsent combines these setters to show the no-SIM label with the
 * number and button hidden.
 */
package com.miui.milivetalk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.milivetalk.R;

public class SimActivateItemLayout extends LinearLayout {
    private TextView mSimDisplayName;
    private TextView mSimNumber;
    private Button mSimActivateBtn;
    private ImageView mSimIcon;

    public SimActivateItemLayout(Context context) {
        this(context, null);
    }

    public SimActivateItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimActivateItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSimIcon = (ImageView) findViewById(R.id.sim_icon);
        mSimDisplayName = (TextView) findViewById(R.id.sim_name);
        mSimNumber = (TextView) findViewById(R.id.sim_number);
        mSimActivateBtn = (Button) findViewById(R.id.activate_button);
    }

    /**
     * Clearing the button text hides the button, and the null number hides the number line.
     */
    public void simAbsent() {
        setButtonText(null);
        setSimInfo(getResources().getText(R.string.no_sim_card), null);
    }

    public void setSimIcon(int resourceId) {
        // The drawable looked up from the resource ID goes to the Drawable overload, which decides
        // visibility; the ID has to exist or the resource lookup throws.
        setSimIcon(getResources().getDrawable(resourceId));
    }

    public void setSimIcon(Drawable drawable) {
        mSimIcon.setImageDrawable(drawable);
        if (drawable == null) {
            mSimIcon.setVisibility(View.GONE);
        } else {
            mSimIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setSimInfo(CharSequence displayName, CharSequence number) {
        mSimDisplayName.setText(displayName);
        mSimNumber.setText(number);
        // The display name stays visible even when empty; only the number line is hidden, when the
        // number is null or empty.
        if (TextUtils.isEmpty(number)) {
            mSimNumber.setVisibility(View.GONE);
        } else {
            mSimNumber.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonText(int resourceId) {
        setButtonText(getResources().getText(resourceId));
    }

    public void setButtonText(CharSequence text) {
        mSimActivateBtn.setText(text);
        if (TextUtils.isEmpty(text)) {
            mSimActivateBtn.setVisibility(View.GONE);
        } else {
            mSimActivateBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only clickability; the button's visibility and text stay as they are.
     */
    public void setButtonClickable(boolean clickable) {
        mSimActivateBtn.setClickable(clickable);
    }

    public void setButtonClickListener(OnClickListener listener) {
        mSimActivateBtn.setOnClickListener(listener);
    }
}
