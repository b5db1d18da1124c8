/*
 * Shows a row of dot images centred in this layout, one dot per page, with the current page's dot
 * drawn in the selected style and every other dot in the normal style. setPageNumber has to be
 * called first: it builds the dots, stores them in points and resets the selection to page 0.
 * setPosition then moves the highlight by restoring the old dot and marking the new one.
 */
package com.miui.milivetalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miui.milivetalk.R;

public class PageIndicator extends RelativeLayout {

    /**
     * Number of dots built by the last accepted setPageNumber call; it stays 0 until then, which
     * makes setPosition ignore every index.
     */
    private int pageSize;
    private int position;
    private ImageView[] points;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PageIndicator(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setPageNumber(int pageSize) {
        // Counts outside 1 to 20 are ignored entirely, so any existing dots and selection are left
        // as they were.
        if (0 < pageSize && pageSize <= 20) {
            this.pageSize = pageSize;
            LinearLayout pointers = new LinearLayout(getContext());
            pointers.setOrientation(LinearLayout.HORIZONTAL);

            // Clears the previous dot row, so a repeated call replaces the row instead of adding a
            // second one.
            this.removeAllViews();
            points = new ImageView[this.pageSize];
            for (int i = 0; i < this.pageSize; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.page_indicatior_point_normal);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelOffset(
                                R.dimen.page_indicator_size),
                        getResources().getDimensionPixelOffset(
                                R.dimen.page_indicator_size));
                int margin = getResources().getDimensionPixelOffset(R.dimen.page_indicator_margin);
                lp.setMargins(margin, margin, margin, margin);
                pointers.addView(imageView, lp);
                points[i] = imageView;
            }

            LayoutParams rllp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(pointers, rllp);
            // position is reset before setPosition so that the restore step indexes a valid slot
            // in the new array; for example, after shrinking from 5 pages to 3 with position 4,
            // points[4] would be out of range.
            this.position = 0;
            setPosition(0);
        }
    }

    public void setPosition(int position) {
        // Out-of-range indices are ignored and the current highlight stays where it is.
        if (0 <= position && position < this.pageSize) {
            points[this.position].setBackgroundResource(R.drawable.page_indicatior_point_normal);
            this.position = position;
            points[this.position].setBackgroundResource(R.drawable.page_indicatior_point_select);
        }
    }

    public int getPosition() {
        return this.position;
    }
}
