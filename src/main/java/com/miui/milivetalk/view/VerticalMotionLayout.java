/*
 * Lets the user drag a chosen view vertically between a minimum and a maximum translation, then
 * snaps it to the nearer end on release. Every touch event passes through dispatchTouchEvent,
 * which records the down point, flags movement, snaps on up and feeds a GestureDetector whose
 * scroll callback moves the view; normal dispatch to the children then carries on. setMotionView
 * has to be called before touches arrive, because scrolling, snapping and the top-of-list check
 * all work on that view. Downward drags are left to the child until its content is scrolled to the
 * top.
 */
package com.miui.milivetalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.miui.milivetalk.R;

import miui.view.animation.CubicEaseOutInterpolator;

public class VerticalMotionLayout extends FrameLayout {
    private GestureDetector mGestureDetector;
    private View mMotionView;
    private float startX;
    private float startY;
    /**
     * Set on any move and cleared only when the up event reaches onInterceptTouchEvent; it allows
     * a vertical release to be intercepted from the children.
     */
    private boolean isDraged;

    private final float mTranslationMaxY = getContext().getResources().getDimensionPixelOffset(
            R.dimen.motion_translation_max_y);
    private final float mTranslationMinY = getContext().getResources().getDimensionPixelOffset(
            R.dimen.motion_translation_min_y);
    /**
     * Midpoint used to choose the snap target; with a minimum of 0 and a maximum of 600, a release
     * at 350 snaps to 600 and a release at 250 snaps to 0.
     */
    private final float mThreshold = (mTranslationMaxY + mTranslationMinY) / 2;

    public VerticalMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMotionLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGestureDetector = new GestureDetector(getContext(), mOnGestureListener);
    }

    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Check scroll down.
            if (distanceY < 0 && !isChildScrollAtTop()) {
                return false;
            }
            if (mMotionView != null) {
                // distanceY is the previous position minus the current one, so a finger moving
                // down 20 px gives -20, and the subtraction below raises the translation by 20.
                float translationY = mMotionView.getTranslationY();
                // At either end, further motion towards that end is declined so that the child can
                // scroll its own content instead.
                if (translationY <= mTranslationMinY && distanceY > 0) {
                    return false;
                }
                if (translationY >= mTranslationMaxY && distanceY < 0) {
                    return false;
                }
                translationY -= distanceY;
                // Clamping keeps a large single scroll step from carrying the view past either
                // end.
                if (translationY > mTranslationMaxY) {
                    translationY = mTranslationMaxY;
                } else if (translationY < mTranslationMinY) {
                    translationY = mTranslationMinY;
                }
                mMotionView.setTranslationY(translationY);
                return true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isDraged = true;
                break;
            case MotionEvent.ACTION_UP:
                scrollToEnd();
                break;
        }
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceted;
        // On release, the children are cut off only for a mostly vertical gesture that moved; a
        // tap or a horizontal swipe still reaches them.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            interceted = (Math.abs(ev.getX() - startX) < Math.abs(ev.getY()
                                                                     - startY))
                    && isDraged;
            isDraged = false;
        } else {
            interceted = super.onInterceptTouchEvent(ev);
        }
        return interceted;
    }

    private void scrollToEnd() {
        final float translationY = mMotionView.getTranslationY();
        // A view already resting at either end is left alone; the comparison uses a small
        // tolerance because translations are floats.
        if (Math.abs(translationY - mTranslationMinY) < 0.0001) {
            return;
        }
        if (Math.abs(translationY - mTranslationMaxY) < 0.0001) {
            return;
        }
        final float translationTarget =
                translationY >= mThreshold ? mTranslationMaxY : mTranslationMinY;
        mMotionView.animate().translationY(translationTarget).setDuration(300)
                .setInterpolator(new CubicEaseOutInterpolator()).start();
    }

    private boolean isChildScrollAtTop() {
        if (mMotionView instanceof ListView) {
            ListView listView = (ListView) mMotionView;
            if (listView.getFirstVisiblePosition() == 0) {
                View v = listView.getChildAt(0);
                // The list counts as being at the top only when its first item is visible and
                // flush with the top edge, so a partly scrolled first row returns false.
                return v != null && v.getTop() == 0;
            } else {
                return false;
            }
        } else {
            return mMotionView.getScrollY() == 0;
        }
    }

    public void setMotionView(View motionView) {
        this.mMotionView = motionView;
    }

    public void setTranslationMax() {
        mMotionView.setTranslationY(mTranslationMaxY);
    }
}
