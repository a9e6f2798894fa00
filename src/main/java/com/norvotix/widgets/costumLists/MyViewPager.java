package com.norvotix.widgets.costumLists;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager
{
    public boolean swipeEnabled = true;

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Only below API 28 is the scroller replaced. On 28 and later the stock scroller and its
        // durations stay.
        if (android.os.Build.VERSION.SDK_INT < 28) {
            replaceScroller();
        }
    }

    // Swaps ViewPager's internal scroller for one with a fixed duration
    public final void replaceScroller() {
        try {
            // The field is found by the exact name "mScroller". If it is absent or not a Scroller,
            // the catch below keeps the default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, new FixedSpeedScroller(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Only allow swiping to switch between pages if swipeEnabled = true
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // With swiping off, touches are neither intercepted nor consumed, so child views still
        // receive them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only allow swiping to switch between pages if swipeEnabled = true
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setScrollstate(boolean mEnabled)
    {
        this.swipeEnabled = mEnabled;
    }

    public class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context) {
            super(context, new AccelerateDecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, 700);
        }
    }
}
