/*
 * Vertical word list that carries its adapter's state and the first visible item position across
 * saved instance state. Base RecyclerView state is restored at once. Adapter state is applied
 * immediately if an adapter is set, or kept until setAdapter. The saved position waits in
 * pendingScrollPosition until applyPendingScroll jumps there and schedules the adapter's selection
 * mode. Scroll events reach a weakly held ScrollCallback through a static listener that holds the
 * view weakly, and vertical flings are slowed to 90% of their velocity.
 */
package com.norvotix.base.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

import unnamed.WordSearchAdapter;
import unnamed.Word;

public class SearchWordsRecyclerView extends RecyclerView {
    public interface ScrollCallback {
        void onSWScrolled(int dx, int dy);
        void onSWScrollStateChanged(int state);
    }

    private SearchWordsLayoutManager wordsLayoutManager;
    private WordSearchAdapter wordsAdapter;

    private SearchWordsRecyclerView.WeakScrollListener scrollListener;
    /**
     * Weak reference: the caller must keep the callback alive, or events stop once it is
     * collected.
     */
    private WeakReference<SearchWordsRecyclerView.ScrollCallback> scrollCallbackRef;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private Bundle pendingState;
    /**
     * -1 means nothing to scroll to; only onRestoreInstanceState sets a real position.
     */
    private int pendingScrollPosition;

    public SearchWordsRecyclerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); init(context); }

    public SearchWordsRecyclerView(Context context, AttributeSet attrs) { super(context, attrs); init(context); }

    public SearchWordsRecyclerView(Context context) { super(context); init(context); }

    private void init(final Context c) {
        final ViewConfiguration vc = ViewConfiguration.get(c);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        scrollListener = new SearchWordsRecyclerView.WeakScrollListener(this);
        super.addOnScrollListener(scrollListener);
        pendingScrollPosition = -1;
        pendingState = null;
    }

    public void setSWScrollListener(final ScrollCallback cb) { this.scrollCallbackRef = new WeakReference<>(cb); }

    /**
     * Returns the item bound to the first child in layout order, or null when no child is
     * attached; the cast expects every child's holder to be a WordViewHolder.
     */
    public Word getFirstVisibleWord() {
        final View child = getChildAt(0);
        if(child == null) return null;
        final WordSearchAdapter.WordViewHolder vh = (WordSearchAdapter.WordViewHolder) getChildViewHolder(child);
        if(vh == null) return null;
        else return vh.item;
    }

    /**
     * Needs the layout manager set when a position is pending, and the adapter set by the time the
     * posted task runs; new Handler() binds to the calling thread's Looper, so call it on a Looper
     * thread.
     */
    public void applyPendingScroll() {
        if( pendingScrollPosition >= 0) {
            // Offset 0 puts the saved item's top at the list's top edge; the position is cleared
            // so a second call does not jump again.
            wordsLayoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0);
            pendingScrollPosition = -1;
        }
        // Режим выбора включается отложенно, в следующем проходе очереди сообщений.
        new Handler().post(new Runnable() { @Override public void run() { wordsAdapter.enableSelectionMode(); } });
    }

    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // The cast throws ClassCastException for any other manager type; applyPendingScroll relies
        // on this field.
        this.wordsLayoutManager = (SearchWordsLayoutManager) layout;
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        this.wordsAdapter = (WordSearchAdapter) adapter;
        // Adapter state that arrived before any adapter is applied here once, then dropped.
        if(pendingState != null) {
            wordsAdapter.restoreState(pendingState);
            pendingState = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", parcelable);
        // Stored under "si1" and read back into pendingScrollPosition on restore.
        final int firstVisiblePosition = getChildAdapterPosition(getChildAt(0));
        bundle.putInt("si1", firstVisiblePosition);
        if(wordsAdapter != null) wordsAdapter.saveState(bundle);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            final Bundle savedState = (Bundle) parcelable;
            final Parcelable rvParcelable = savedState.getParcelable("instanceState");
            super.onRestoreInstanceState(rvParcelable);
            if (wordsAdapter != null) {
                pendingState = null;
                wordsAdapter.restoreState(savedState);
            }
            else pendingState = savedState;
            // A missing key yields NO_POSITION, -1, which applyPendingScroll treats as no pending
            // scroll.
            pendingScrollPosition = savedState.getInt("si1", RecyclerView.NO_POSITION);
        }
        else super.onRestoreInstanceState(parcelable);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Scales only the vertical velocity, 5000 becoming 4500; the base fling still applies its
        // own minimum and maximum checks.
        velocityY = (int) (velocityY * 0.9);
        return super.fling(velocityX, velocityY);
    }

    static final class WeakScrollListener extends RecyclerView.OnScrollListener {
        private final WeakReference<SearchWordsRecyclerView> recyclerRef;
        public WeakScrollListener(final SearchWordsRecyclerView recyclerView) { recyclerRef = new WeakReference<>(recyclerView); }

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerRef.get() != null) recyclerRef.get().dispatchScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerRef.get() != null) recyclerRef.get().dispatchScrolled(recyclerView, dx, dy);
        }
    }

    private void dispatchScrollStateChanged(final RecyclerView recyclerView, final int newState) {
    if(scrollCallbackRef != null && scrollCallbackRef.get() != null) scrollCallbackRef.get().onSWScrollStateChanged(newState);
}

    private void dispatchScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
    if(scrollCallbackRef != null && scrollCallbackRef.get() != null) scrollCallbackRef.get().onSWScrolled(dx, dy);
}
}
