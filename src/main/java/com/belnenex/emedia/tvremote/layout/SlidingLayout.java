/*
 * Sizes every child to the layout's full size and places the children in a row offset by the
 * current screen, so only the current one lies inside the bounds. Changing the screen just lays
 * out the row again.
 */
package com.belnenex.emedia.tvremote.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screens side by side, one shown at a time; a horizontal swipe of a quarter of the width moves to
 * the next or the previous one.
 */
public class SlidingLayout extends ViewGroup {
    private int current;
    private float downX;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentScreen(int screen) {
        // Clamped to the children: with 3 children, 5 becomes 2; with none, the result is 0.
        current = Math.max(0, Math.min(screen, getChildCount() - 1));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With width 480 and current 1, child 0 sits at -480 to 0, child 1 at 0 to 480 and
            // child 2 at 480 to 960.
            child.layout((i - current) * width, 0, (i - current + 1) * width, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // The quarter is integer division, so a view 480 wide needs more than 120 px. A swipe
            // to the left moves to the next screen.
            if (Math.abs(dx) > getWidth() / 4) {
                setCurrentScreen(current + (dx < 0 ? 1 : -1));
            }
        }
        // Returns true for every event so that the matching UP is delivered after the DOWN.
        return true;
    }
}
