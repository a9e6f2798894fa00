/*
 * Slides a BottomNavigationView off the bottom edge as content scrolls down and back as it scrolls
 * up, by clamping its translationY between 0 and its own height. show, hide and hideImmediately
 * animate the same translation directly.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    public boolean hidden = false;

    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(BottomNavigationView child) {
        child.animate().translationY(child.getHeight());
    }

    public void hideImmediately(BottomNavigationView child) {
        // A zero duration makes the slide take effect at once while still going through the view's
        // animator.
        child.animate().translationY(child.getHeight()).setDuration(0);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View target, int dx, int dy, int[] consumed, int type) {
        // The consumed array is left untouched, so the scroll still reaches the content. Example:
        // height 56, translation 40, dy 30 gives 70, clamped to 56; dy -50 gives -10, clamped to
        // 0.
        child.setTranslationY(Math.max(0f, Math.min(child.getHeight(), child.getTranslationY() + dy)));
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, BottomNavigationView child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Only vertical nested scrolls are followed; horizontal ones never reach
        // onNestedPreScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    public void show(BottomNavigationView child) {
        child.animate().translationY(0);
    }
}
