/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with fixed
 * timing. Durations come from calculateTimeForScrolling, the per-pixel speed is the constant
 * MILLISECONDS_PER_INCH, and the direction comes from this manager's
 * computeScrollVectorForPosition.
 */
package com.norvotix.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager
{
    /**
     * Returned as is by calculateSpeedPerPixel, so the speed ignores display density. It also
     * divides dx in calculateTimeForScrolling.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;
    /**
     * With a duration of zero, every scroll takes the shortest time allowed (1 ms) whatever the distance.
     */
    private static final float MAX_SCROLL_ON_FLING_DURATION = 0f; // ms

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            @Override
            public int calculateTimeForScrolling(int dx)
            {
                // For example, dx = 480 gives 480 / 100 * 0 = 0, which Math.max raises to 1. A
                // negative dx also ends at 1.
                float ms = dx / MILLISECONDS_PER_INCH * MAX_SCROLL_ON_FLING_DURATION;
                return Math.max(1, (int)ms);
            }

            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                return MILLISECONDS_PER_INCH;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition)
            {
                // Delegating to the manager lets its orientation and reverseLayout decide the
                // scroll direction.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // The target must be set before startSmoothScroll so the scroller knows where to stop.
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
