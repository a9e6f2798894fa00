/*
 * Configures a vertical, non-reversed LinearLayoutManager for the category list. It can switch
 * vertical scrolling off, forces every child to full width with wrap-content height, and replaces
 * smooth scrolling with a scroller that aligns the target item to the start edge. All three
 * LayoutParams factories funnel through applyLayoutParams, so params built from defaults, XML
 * attributes or existing params get the same sizes. A layout pass that throws
 * IndexOutOfBoundsException is logged instead of propagating.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class SearchCatLayoutManager extends LinearLayoutManager {
    /**
     * Starts true; RecyclerView checks canScrollVertically before moving content, so false blocks
     * vertical scrolling until setScrollEnabled(true).
     */
    private boolean scrollEnabled;
    private final Context context;

    public SearchCatLayoutManager(Context context){
        super(context, LinearLayoutManager.VERTICAL, false);
        this.context = context;
        this.scrollEnabled = true;
    }

    /* Первая важная особенность этого класса -- запрет на скролинг */
    public void setScrollEnabled(boolean flag) { this.scrollEnabled = flag; }

    @Override
    public boolean canScrollVertically() { return scrollEnabled && super.canScrollVertically(); }

    /* Вторая важная особенность этого класса -- запрет на Views с автоматическим выставлением ширины
     * По умолчанию LinearLayoutManager выставляет ширину Views = WRAP_CONTENT.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() { RecyclerView.LayoutParams params = super.generateDefaultLayoutParams(); applyLayoutParams(params); return params; }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) { RecyclerView.LayoutParams params = super.generateLayoutParams(c, attrs); applyLayoutParams(params); return params; }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) { RecyclerView.LayoutParams params = super.generateLayoutParams(lp); applyLayoutParams(params); return params; }

    /**
     * Only width and height are overwritten; any other fields set by the base factory stay as they
     * are.
     */
    private void applyLayoutParams(RecyclerView.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Direction comes from the layout manager's own scroll vector; both snap preferences are
        // -1, LinearSmoothScroller's SNAP_TO_START, so the target item ends with its top at the
        // list's top edge.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) { return SearchCatLayoutManager.this.computeScrollVectorForPosition(targetPosition); }

            @Override
            protected int getHorizontalSnapPreference() { return -1; }

            @Override
            protected int getVerticalSnapPreference() { return -1; }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e) {
            Log.e("sclm", " olc >> IOOBE in RecyclerView");
        }
    }
}
