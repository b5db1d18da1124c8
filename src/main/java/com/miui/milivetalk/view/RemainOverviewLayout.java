/*
 * Shows the remaining talk minutes, an optional hint about minutes that expire at a deadline, and
 * a tappable international-rates link. After inflation the three text views are looked up and the
 * link text is built once. Callers then pass numbers in through setRemainOverview, which shows the
 * total with an enlarged number and hides the deadline line when there is nothing to show.
 */
package com.miui.milivetalk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.milivetalk.R;
import com.miui.milivetalk.utils.LivetalkUtils;

public class RemainOverviewLayout extends LinearLayout {
    private TextView mTotalRemainTextView;
    private TextView mDeadlineRemainTextView;
    private TextView mInternationalRatesTextView;

    public RemainOverviewLayout(Context context) {
        this(context, null);
    }

    public RemainOverviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemainOverviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child lookups happen here because the views declared in the layout XML exist only once
     * inflation finishes, and setRemainOverview dereferences them without checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTotalRemainTextView = (TextView) findViewById(R.id.remain_total_mins);
        mDeadlineRemainTextView = (TextView) findViewById(R.id.remain_deadline_mins);
        mInternationalRatesTextView = (TextView) findViewById(R.id.international_rates_link);
        initInternationalRatesSummary();
    }

    private void initInternationalRatesSummary() {
        String label = getResources().getString(R.string.international_rates_label);
        String link = getResources().getString(R.string.international_rates_link);
        String sumary = String.format("%s %s", label, link);
        SpannableString ss = new SpannableString(sumary);
        // The span covers only the link part, and the +1 skips the space inserted by the format
        // string; with a 5-character label, for example, the link starts at index 6.
        int begin = label.length() + 1;
        int end = begin + link.length();
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LivetalkUtils.startInternationalFeeActivity(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the paint's link colour but drops the default underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), begin, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mInternationalRatesTextView.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mInternationalRatesTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setRemainOverview(int totalRemainMins, int deadlineRemainMins) {
        mTotalRemainTextView.setText(getRemainMinutesText(totalRemainMins));
        // Zero or negative deadline minutes clear the hint text and hide the row, so the row takes
        // no space.
        if (deadlineRemainMins > 0) {
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            final String deadlineText = getResources().getQuantityString(
                    R.plurals.remain_deadline_hint, deadlineRemainMins, deadlineRemainMins);
            mDeadlineRemainTextView.setText(deadlineText);
            mDeadlineRemainTextView.setVisibility(View.VISIBLE);
        } else {
            mDeadlineRemainTextView.setText(null);
            mDeadlineRemainTextView.setVisibility(View.GONE);
        }
    }

    private SpannableString getRemainMinutesText(int minutes) {
        final String label = getResources()
                .getQuantityString(R.plurals.remain_talk_time, minutes);
        final CharSequence minutesString = String.valueOf(minutes);
        final String text = String.format("%s %s", minutesString, label);
        SpannableString spannableString = new SpannableString(text);
        int minuteLength = minutesString.length();
        int textSize = getResources().getDimensionPixelSize(R.dimen.userinfo_remain_minutes_size);
        // Only the leading digits get the larger absolute size; for example, 120 minutes gives
        // "120 label" with indices 0 to 3 enlarged.
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, minuteLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
