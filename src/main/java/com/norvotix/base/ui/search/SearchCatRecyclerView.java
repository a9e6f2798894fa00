/*
 * Vertical category list that snaps to whole items: a fling becomes a smooth scroll to a computed
 * item position, and a touch released while idle settles on the nearest item start. Fling distance
 * comes from a friction-based deceleration model scaled by screen density, then is converted to an
 * item count using the first child's height. The adapter's state rides in the saved-state Bundle
 * and is kept for a later restorePendingState call, and scroll events reach a weakly held
 * ScrollCallback.
 */
package com.norvotix.base.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import unnamed.SearchCategoryAdapter;
import unnamed.Word;

public class SearchCatRecyclerView extends RecyclerView {

    public interface ScrollCallback {
        void onSCScrolled(int dx, int dy);
        void onSCScrollStateChanged(int state);
    }

    private SearchCatLayoutManager catLayoutManager;
    private SearchCategoryAdapter categoryAdapter;

    /**
     * Weak, so the view never keeps the callback alive; a callback held nowhere else stops
     * receiving events once collected.
     */
    private WeakReference<ScrollCallback> scrollCallbackRef;
    private SearchCatRecyclerView.WeakScrollListener scrollListener;
    private Bundle pendingState;

    public SearchCatRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context); }

    public SearchCatRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    public SearchCatRecyclerView(Context context) { super(context); init(context); }


    private double physicalCoefficient;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.95));

    private void init(Context c) {
       computePhysicalCoefficient(c);
        final ViewConfiguration vc = ViewConfiguration.get(c);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        scrollListener = new SearchCatRecyclerView.WeakScrollListener(this);
        super.addOnScrollListener(scrollListener);
        pendingState = null;
    }

    public void setCanScroll(boolean canScroll) {
        if (this.catLayoutManager != null) this.catLayoutManager.setScrollEnabled(canScroll);
    }

	/**
	 * Overload, not override: a call through a LayoutManager-typed reference reaches
	 * RecyclerView's version and leaves catLayoutManager unset, which setCanScroll and
	 * getViewHolderAt rely on; setAdapter below works the same way for categoryAdapter.
	 */
	public void setLayoutManager(SearchCatLayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        this.catLayoutManager = layoutManager;
	}

    public int getFirsVisibleChildAdapterPosition(){
        return  getChildAdapterPosition(getChildAt(0));
    }

	/**
	 * Returns null when the position has no attached view, such as an item outside the laid-out
	 * range.
	 */
	public SearchCategoryAdapter.CategoryViewHolder getViewHolderAt(final int position) {
        final View itemView = catLayoutManager.findViewByPosition(position);
        if(itemView != null) return (SearchCategoryAdapter.CategoryViewHolder) getChildViewHolder(itemView);
        else return null;
    }

    public int scrollToWord(final Word w) {
        final int position = categoryAdapter.positionOf(w);
        if(position >= 0) smoothScrollToPosition(position);
        return position;
    }

    public void setAdapter(SearchCategoryAdapter adapter) { super.setAdapter(adapter); this.categoryAdapter = adapter; }

    public void setSCScrollListener(ScrollCallback cb) { this.scrollCallbackRef = new WeakReference<>(cb); }

    /**
     * Reapplies the Bundle kept by onRestoreInstanceState and clears it, so repeat calls do
     * nothing; without an adapter the Bundle is simply dropped.
     */
    public void restorePendingState() {
        if (this.categoryAdapter != null && this.pendingState != null) categoryAdapter.restoreState(pendingState);
        pendingState = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        // Base RecyclerView state goes under "instanceState" so onRestoreInstanceState can unwrap
        // it; the adapter writes its own keys into the same Bundle.
        bundle.putParcelable("instanceState", parcelable);
        if (categoryAdapter != null) categoryAdapter.saveState(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            final Bundle savedState = (Bundle) parcelable;
            final Parcelable rvParcelable = savedState.getParcelable("instanceState");
            super.onRestoreInstanceState(rvParcelable);
            // Adapter state is applied now and also kept in pendingState, so restorePendingState
            // can apply it once more later.
            if (categoryAdapter != null) categoryAdapter.restoreState(savedState);
            pendingState = savedState;
        } else super.onRestoreInstanceState(parcelable);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Slow flings are refused so RecyclerView starts none. Otherwise the velocity is halved,
        // 3000 becoming 1500, clamped to the system maximum, and turned into a smooth scroll to a
        // target item; velocityX is ignored.
        if (Math.abs(velocityY) < minFlingVelocity) return false;
        velocityY = (int) (velocityY * 0.5);
        velocityY = Math.max(-maxFlingVelocity, Math.min(velocityY, maxFlingVelocity));
        super.smoothScrollToPosition(getFlingTargetPosition(velocityY));
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        final boolean ret = super.onTouchEvent(e);
        // When a touch ends with no fling or smooth scroll running, the list settles on an item
        // start chosen by getFixScrollPos.
        if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) && getScrollState() == SCROLL_STATE_IDLE) smoothScrollToPosition(getFixScrollPos());
        return ret;
    }

    static final class WeakScrollListener extends RecyclerView.OnScrollListener {
        private final WeakReference<SearchCatRecyclerView> recyclerRef;
        public WeakScrollListener(SearchCatRecyclerView recyclerView) { recyclerRef = new WeakReference<>(recyclerView);}

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerRef.get() != null) recyclerRef.get().dispatchScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerRef.get() != null) recyclerRef.get().dispatchScrolled(recyclerView, dx, dy);
        }

    }

    private void dispatchScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(scrollCallbackRef != null && scrollCallbackRef.get() != null) scrollCallbackRef.get().onSCScrollStateChanged(newState);
    }

    private void dispatchScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(scrollCallbackRef != null && scrollCallbackRef.get() != null) scrollCallbackRef.get().onSCScrolled(dx, dy);
    }

    // Физический коэффициент для расчёта дистанции флинга с учётом плотности экрана.
    private void computePhysicalCoefficient(Context c) {
        // Density-scaled constant computed once in init and shared by computeFlingTime and
        // computeFlingDistance.
        physicalCoefficient = c.getResources().getDisplayMetrics().density * 386.0885886511961 * 160.0 * 0.94;
    }

    private int getFlingTargetPosition(int velocityY) {
        if (getChildCount() == 0) return 0;
        int firstChildTop;
        int firstChildHeight;
        View child = getChildAt(0);
        firstChildTop = child.getTop();
        firstChildHeight = child.getHeight();
        final int firstChildAdapterPosition = getChildLayoutPosition(child);
        // Integer division truncates toward zero: position 5, top -30, height 100 gives 5 -
        // (-30/100) = 5 - 0 = 5, the first child itself.
        int targetPos = firstChildAdapterPosition - (firstChildTop / firstChildHeight);
        return computeSnapPosition(velocityY, firstChildHeight, targetPos);
    }

    // Позиция, к которой нужно доскроллить после флинга, ограниченная размерами адаптера.
    private int computeSnapPosition(int velocity, int childHeight, int ref) {
        final int direction = Math.abs(velocity) / velocity;
        final int d = (int) Math.round(computeFlingDistance(direction * velocity));
        final double distanceRatio = (double) d * 1.0 / childHeight;
        // Distance in item heights, rounded and signed: d 250 px with childHeight 100 gives 2.5,
        // and a positive fling rounds to 3, so ref 5 targets 8.
        final int grossPosition = (int) Math.round(direction * distanceRatio);
        int netPosition;
        // A positive fling too short to round to one item still advances by one; a short negative
        // fling stays at ref.
        if(grossPosition == 0 && velocity > 0 /* fling to end */) netPosition = ref + 1;
        else netPosition = ref + grossPosition;

        // Clamped to 0..itemCount-1, so an adapter must be set.
        netPosition = Math.max(0, Math.min(getAdapter().getItemCount() - 1, netPosition));
        return netPosition;
    }

    // Дистанция флинга по модели замедления с трением прокрутки.
    private double computeFlingDistance(double velocity) {
        // The time term is the log of speed over friction times the coefficient, and distance is
        // friction times the coefficient times exp(tensionPercent * time), so distance grows as a
        // power of speed.
        double l = computeFlingTime(velocity);
        double tensionPercent = (DECELERATION_RATE) / (DECELERATION_RATE - 1.0);
        double frictionCoeff = ViewConfiguration.getScrollFriction();
        return frictionCoeff * physicalCoefficient * Math.exp(tensionPercent * l);
    }

    private double computeFlingTime(double velocity) { return Math.log(Math.abs(velocity) * 0.35f / (ViewConfiguration.getScrollFriction() * physicalCoefficient)); }


    /**
     * Picks the first child's position, or the next one when more than half of it has passed the
     * edge on the scrolling axis: height 100, top -60 gives 60 > 50, so the next item.
     */
    private int getFixScrollPos() {
        if(getChildCount() == 0) return 0;
        View view = getChildAt(0);
        int adapterPos = getChildLayoutPosition(view);
        if(getLayoutManager().canScrollHorizontally() && Math.abs(view.getLeft()) > view.getMeasuredWidth() / 2) {
            adapterPos = adapterPos + 1;
        }
        else if(getLayoutManager().canScrollVertically() && Math.abs(view.getTop()) > view.getMeasuredHeight() / 2) {
            adapterPos = adapterPos + 1;
        }
        return adapterPos;
    }
}
