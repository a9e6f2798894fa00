/*
 * Extends RecyclerView to keep the item in the centre column of a PageLayoutManager selected in a
 * LevelListAdapter, and to snap scrolling to whole items. Public positions are relative to the
 * adapter's getOffset(), and the central position is the first visible item plus half the column
 * count. A private ScrollListener forwards scroll events to dispatchScrollState. On idle, that
 * method jumps back from the list ends, applies pending adapter updates, reselects the centre and
 * rebinds visible holders, then notifies external listeners. A word id or checked flag requested
 * early is held and applied only in setLayoutManager, once the adapter is already set.
 */
package com.norvotix.base.ui;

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

import unnamed.LevelListAdapter;
import unnamed.LevelListAdapter.LevelViewHolder;
import unnamed.PageLayoutManager;
import unnamed.Word;

public class ISRecyclerView extends RecyclerView
{
	private String logTag ="isrv";
	public enum SnapDirection
	{
		SD_START,
		SD_END,
		SD_ANY,
	}
	public interface ScrollCallback
	{
		void onScrolled2(RecyclerView rv, int dx, int dy);
		void onScrollStateChanged2(RecyclerView rv, int newState);
	}
	/**
	 * Used only as an exponent in computeFlingDistance: ln(0.78)/ln(0.9) ≈ 2.36, so the distance
	 * grows with the velocity term to the power 2.36 / 1.36 ≈ 1.74.
	 */
	private final static float DECELERATION_RATE = (float)(Math.log(0.78) / Math.log(0.9));
	/**
	 * Set once from the screen density in computeFlingDeceleration; scales both the log-velocity
	 * term and the resulting fling distance.
	 */
	private double physicalCoeff;
	private int minFlingVelocity; 	// minimum fling velocity
	private int maxFlingVelocity; 	// maximum fling velocity
	private PageLayoutManager layoutManager;
	private LevelListAdapter gridAdapter;
	/**
	 * Number of columns before the centre one, columns / 2 by integer division: with 5 columns it
	 * is 2, so a first visible position of 10 gives a central position of 12.
	 */
	private int centralOffset;
	/**
	 * Word id to centre once a layout manager is set; -1 means none.
	 */
	private int pendingWordId;
	private int pendingOffset;

	/**
	 * Null when no checked request is waiting; a value is applied and cleared in setLayoutManager.
	 */
	private Boolean pendingChecked;
	/**
	 * Last central adapter position, offset included; returned by getCurrentCentralItemInternal
	 * when no item is laid out.
	 */
	private int currentCentralItem;
	private int currentCentralWordId;

	private ScrollListener internalScrollListener;
	private OnScrollListener scrollListener;
	private ScrollCallback scrollCallback;
	private boolean reversed;
	/**
	 * Set by recenterIfNearEdge during dispatchScrollState so that the same idle event skips
	 * reselecting and rebinding.
	 */
	private boolean recenterJumped;

	public ISRecyclerView(Context context)
	{
		super(context);
		init(context);
	}

	public ISRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ISRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context)
	{
		computeFlingDeceleration(context);

		ViewConfiguration _vc = ViewConfiguration.get(context);
		minFlingVelocity = _vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = _vc.getScaledMaximumFlingVelocity();

		pendingWordId = -1;
		pendingOffset = -1;

		internalScrollListener = new ScrollListener(this);
		// Only this listener is registered with the RecyclerView; listeners given to
		// setOnScrollListener are stored and called from the dispatch methods after the internal
		// idle handling.
		super.addOnScrollListener(internalScrollListener);
		scrollListener = null;
		scrollCallback = null;
		pendingChecked = null;

		currentCentralItem = -1;

		reversed = false;
	}

	@Override
	public void setAdapter(Adapter adapter)
	{
		super.setAdapter(adapter);
		// Any adapter that is not a LevelListAdapter fails this cast; null passes it and leaves
		// the log tag unchanged.
		gridAdapter = (LevelListAdapter)adapter;
		if(adapter == null) return;
		logTag = "isrv" + gridAdapter.getLevelType();
	}

	@Override
	public void setLayoutManager(LayoutManager layout)
	{
		super.setLayoutManager(layout);

		// Pending requests are applied only here and only when the adapter is already set, so
		// setAdapter has to be called before this.
		layoutManager = (PageLayoutManager)layout;
		if(layoutManager == null || gridAdapter == null) return;

		centralOffset = layoutManager.getColumns() / 2;

		if(pendingChecked != null)
		{
			setCentralItemCheckedInternal(pendingChecked);
			pendingChecked = null;
		}

		if(pendingOffset >= 0)
		{
			pendingOffset = -1;
		}

		if(pendingWordId == -1)
		{
			// Without a pending word the centre resets to offset-relative position 0.
			setCurrentCentralItem(0, false);
		}
		else
		{
			// Integer.MIN_VALUE (not found) and any other negative result fail the check; the word
			// id is cleared either way, so an unmatched word is dropped.
			final int _pos = findPositionByWordId(pendingWordId);
			if(_pos >= 0) setCurrentCentralItem(_pos, false);

			pendingWordId = -1;
		}
	}

	public void setOnScrollListener(ScrollCallback callback)
	{
		scrollCallback = callback;
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		// Replaces the single stored listener instead of registering it; it is called from
		// dispatchScrolled and dispatchScrollState.
		scrollListener = onScrollListener;
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		final Parcelable _ret = super.onSaveInstanceState();
		final Bundle _bundle = new Bundle();

		_bundle.putParcelable("instanceState", _ret);

		if(layoutManager != null && gridAdapter != null)
		{
			// Stored relative to the adapter offset; the word id under si2 is what
			// onRestoreInstanceState reads back.
			_bundle.putInt("si1", currentCentralItem - gridAdapter.getOffset());
			_bundle.putInt("si2", currentCentralWordId);
		}

		if(gridAdapter != null)
		{
			gridAdapter.saveState(_bundle);
		}

		return _bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if(state instanceof Bundle)
		{
			final Bundle _bundle = (Bundle)state;
			super.onRestoreInstanceState(_bundle.getParcelable("instanceState"));

			if(gridAdapter != null)
			{
				gridAdapter.restoreState(_bundle);
			}

			final int _wordId = _bundle.getInt("si2");
			// Bundle.getInt returns 0 for a missing key, so a state without si2, or with a word id
			// of 0 or below, restores no centre.
			if(_wordId > 0)
			{
				setPendingPositionWordId(_wordId);
			}
		}
		else
		{
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public boolean fling(int velocityX, int velocityY)
	{
		// Only horizontal velocity counts. Below the system minimum it returns false without
		// scrolling; above it, the velocity is halved and clamped (8000 with a 24000 maximum
		// becomes 4000) and the target item comes from the fling physics below.
		if(Math.abs(velocityX) < minFlingVelocity) return false;
		velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX / 2, maxFlingVelocity));
		super.smoothScrollToPosition(computeFlingTargetPosition(velocityX));
		return true;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean _ret = super.onTouchEvent(e);
		// A release or cancel that leaves the list idle, with no fling started, snaps to the
		// nearest whole item from getFixScrollPos.
		if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) && getScrollState() == SCROLL_STATE_IDLE)
		{
				smoothScrollToPosition(getFixScrollPos());
		}
		return _ret;
	}

	// see: ScrollListener.onScrollStateChanged()
	private void dispatchScrollState(RecyclerView rv, int newState)
	{
		// Runs first; after a jump back from the ends the block below is skipped, since the jump
		// already selected the new centre and the layout still shows the old positions.
		recenterJumped = false;
		// Only the idle state triggers the jump back from the ends.
		if(newState == SCROLL_STATE_IDLE) recenterIfNearEdge();

		if(!recenterJumped && gridAdapter != null && layoutManager != null && newState == SCROLL_STATE_IDLE)
		{
			final int _curItem = getCurrentCentralItemInternal();
			final View _centralItem = layoutManager.findViewByPosition(_curItem);

			if(gridAdapter.hasPending())
			{
				// The word under the centre is read before applyPendingUpdate so it can be found
				// again in the updated data.
				final Word _word = gridAdapter.getItem(_curItem);

				gridAdapter.applyPendingUpdate();

				final int _pendingCentralPosition = findPositionByWordId(_word.wordId);

				if(_pendingCentralPosition != Integer.MIN_VALUE)
				{
					// re-centers on the same word at its position in the updated data
					setCurrentCentralItem(_pendingCentralPosition, false);
				}
				else
				{
					// the word from before the update is missing, just refresh the central holder
					gridAdapter.selectItem(_curItem, (LevelViewHolder)getChildViewHolder(_centralItem), true);
				}
			}
			else
			{
				gridAdapter.selectItem(_curItem, (LevelViewHolder)getChildViewHolder(_centralItem), true);
			}

			// Rebinds every visible holder so all of them reflect the new selection, not just the
			// central one.
			for(int i = 0; i < layoutManager.getChildCount(); i++)
			{
				final View _v = layoutManager.getChildAt(i);
				final LevelViewHolder _holder = (LevelViewHolder)getChildViewHolder(_v);
				gridAdapter.bindHolderAt(_holder.getAdapterPosition(), _holder);
			}
		}

		// then: forward the event outside

		if(scrollCallback != null)
		{
			// External listeners run after the internal handling, so they observe the updated
			// selection.
			scrollCallback.onScrollStateChanged2(rv, newState);
		}

		if(scrollListener != null)
		{
			scrollListener.onScrollStateChanged(rv, newState);
		}
	}

	// see: ScrollListener.onScrolled(),
	private void dispatchScrolled(RecyclerView rv, int dx, int dy)
	{
		if(scrollCallback != null)
		{
			scrollCallback.onScrolled2(rv, dx, dy);
		}

		if(scrollListener != null)
		{
			scrollListener.onScrolled(rv, dx, dy);
		}
	}

	private void setCentralItemCheckedInternal(boolean val)
	{
		if(gridAdapter != null)
		{
			gridAdapter.setSelectionEnabled(val);
		}
	}

	/**
	 * The margin is a tenth of the adapter count. With 1000 items and 20 real ones, a centre of 50
	 * (below 100) jumps to 50 % 20 = 10, which setCurrentCentralItem shifts by the adapter offset;
	 * centres between 100 and 900 stay.
	 */
	private void recenterIfNearEdge()
	{
		if(gridAdapter == null) return;

		final int _central = getCurrentCentralItemInternal();
		final int _itemCount = gridAdapter.getItemCount();
		final int _levelItems = gridAdapter.getRealItemCount();
		final int _itemsAhead = _itemCount / 10;

		if(_central < _itemsAhead || _central > (_itemCount - _itemsAhead))
		{
			recenterJumped = true;
			setCurrentCentralItem(_central % _levelItems, false);
		}
	}

	private void scrollToCentralItem(int pos, final boolean smooth)
	{
		// Negative positions, including Integer.MIN_VALUE from a failed search, are ignored.
		if(pos < 0) return;

		currentCentralItem = pos;
		// The word id is kept for onSaveInstanceState.
		currentCentralWordId = gridAdapter.getItem(currentCentralItem).wordId;

		// The scroll target is the first visible position, so it is moved back by centralOffset:
		// centre 12 with 5 columns scrolls to 10.
		final int _pos = pos + (reversed ? 1 : -centralOffset);

		// Smooth scrolling is used only when the current centre is past position 0; otherwise the
		// item is selected first and the list jumps.
		if(smooth && getCurrentCentralItemInternal() > 0)
		{
			smoothScrollToPosition(_pos);
		}
		else
		{
			// The view exists only if the position is laid out; otherwise selectItem gets a null
			// holder.
			final View _v = layoutManager.findViewByPosition(pos);

			if(_v != null)
			{
				final LevelViewHolder _holder = (LevelViewHolder)getChildViewHolder(_v);
				// force always as if smoothScroll=false
				gridAdapter.selectItem(pos, _holder, false);
			}
			else
			{
				gridAdapter.selectItem(pos, null, false);
			}

			if(layoutManager != null)
			{
				// Puts _pos at the start edge with no extra offset, which places pos in the centre
				// column.
				layoutManager.scrollToPositionWithOffset(_pos, 0);
			}
			else
			{
				scrollToPosition(_pos);
			}
		}
	}

	private int getCurrentCentralItemInternal()
	{
		final int _pos = layoutManager.findFirstVisibleItemPosition();
		if(_pos == -1)
		{
			return currentCentralItem;
		}

		return _pos + centralOffset;
	}

	public int getCurrentCentralItem()
	{
		// Subtracts the adapter offset so callers see the same position space that
		// setCurrentCentralItem accepts.
		return getCurrentCentralItemInternal() - gridAdapter.getOffset();
	}

	public int findPositionByWordId(int wordId)
	{
		return findPositionByWordIdInDirection(wordId, SnapDirection.SD_ANY, 0);
	}

	/**
	 * Searches outward from the current centre, in offset-relative positions, for up to
	 * getRealItemCount() distances. At each distance the earlier side is checked before the later,
	 * and Integer.MIN_VALUE is returned when nothing matches. With centre 12 and the word at 10
	 * and 15, distance 2 finds 10 first. A non-zero step moves the result by whole multiples of
	 * the real item count.
	 */
	private int findPositionByWordIdInDirection(int wordId, SnapDirection direction, int step)
	{
		if(gridAdapter == null || layoutManager == null) return Integer.MIN_VALUE;

		final int _levelItems = gridAdapter.getRealItemCount();
		final int _finalStep = step * _levelItems;
		int _ret = Integer.MIN_VALUE;
		final int _firstVisible = layoutManager.findFirstVisibleItemPosition();
		final int _curCentral;

		// With nothing laid out the search starts from the middle of the real items.
		if(_firstVisible == -1) _curCentral = gridAdapter.getRealItemCount() / 2;
		else _curCentral = _firstVisible + (centralOffset - gridAdapter.getOffset());

		for(int i = 0; i < _levelItems; i++)
		{
			if(direction == SnapDirection.SD_START || direction == SnapDirection.SD_ANY)
			{
				if(gridAdapter.getItem(_curCentral-i).wordId == wordId)
				{
					_ret = _curCentral - i - _finalStep;
					break;
				}
			}

			if(direction == SnapDirection.SD_END || direction == SnapDirection.SD_ANY)
			{
				if(gridAdapter.getItem(_curCentral+i).wordId == wordId)
				{
					_ret = _curCentral + i + _finalStep;
					break;
				}
			}
		}

		return _ret * (reversed ? -1 : 1);
	}

	public void setPendingPositionWordId(int wordId)
	{
		// without a layout manager (or a match yet) the word id is kept for setLayoutManager()
		if(layoutManager != null)
		{
			final int _centralPos = findPositionByWordId(wordId);

			if(_centralPos != Integer.MIN_VALUE)
			{
				setCurrentCentralItem(_centralPos, false);
			}
			else
			{
				pendingWordId = wordId;
			}
		}
		else
		{
			pendingWordId = wordId;
		}
	}

	/**
	 * pos is relative to the adapter offset; gridAdapter must already be set.
	 */
	public void setCurrentCentralItem(int pos, boolean smooth)
	{
		scrollToCentralItem(pos + gridAdapter.getOffset(), smooth);
	}

	/**
	 * Applied at once when adapter and layout manager are both set, otherwise kept for
	 * setLayoutManager.
	 */
	public void setCentralItemChecked(boolean val)
	{
		if(gridAdapter != null && layoutManager != null)
		{
			setCentralItemCheckedInternal(val);
		}
		else
		{
			pendingChecked = val;
		}
	}

	/**
	 * Syncs the checked state of each laid-out holder; updateVisibleHolders instead resets each
	 * holder.
	 */
	public void refreshVisibleHolders()
	{
		if(layoutManager == null || gridAdapter == null) return;

		final int _num = layoutManager.getChildCount();

		for(int i = 0; i < _num; i++)
		{
			final View _v = layoutManager.getChildAt(i);

			if(_v == null)
			{
				continue;
			}

			final LevelViewHolder _holder = (LevelViewHolder)getChildViewHolder(_v);

			if(_holder != null)
			{
				gridAdapter.syncCheckedState(_holder.getAdapterPosition(), _holder);
			}
		}
	}

	public void updateVisibleHolders()
	{
		final int _num = getChildCount();

		for(int i = 0; i < _num; i++)
		{
			final LevelViewHolder _holder = (LevelViewHolder)getChildViewHolder(getChildAt(i));
			if(_holder == null) continue;
			_holder.reset();
		}
	}

	private void computeFlingDeceleration(Context context)
	{
		// gravity in inches per second squared, 160 dpi baseline, 0.84 tuning factor
		physicalCoeff = context.getResources().getDisplayMetrics().density * 386.0885886511961 * 160.0 * 0.84;
	}

	private int computeFlingTargetPosition(int velocityX)
	{
		// With no children it targets position 0.
		if(getChildCount() == 0) return 0;

		final View cur = getChildAt(0);
		final int left = cur.getLeft();
		final int width = cur.getWidth();
		int position = getChildLayoutPosition(cur);
		// Integer division: a first child partly off-screen (left between -width and 0) gives 0;
		// with left -150 and width 100 it gives -1, and the start position moves one forward.
		final int snap = left / width;

		if(snap != 0)
		{
			position -= snap;
		}

		return computeTargetPosition(velocityX, width, position);
	}

	private int computeTargetPosition(int velocity, int itemWidth, int position)
	{
		// The distance is computed from the absolute velocity, and the sign is reapplied to the
		// step count.
		final int sign = Math.abs(velocity) / velocity;
		final int distance = (int)Math.round(computeFlingDistance(sign * velocity));
		final int steps = (int)Math.round(sign * distance * 1.0 / itemWidth);
		// A distance of 260 with width 100 and negative velocity gives round(-2.6) = -3 steps.
		// Zero steps still advance one item for positive velocity but not for negative; the result
		// is clamped to the adapter range.
		final int target = position + (steps == 0 && velocity > 0 ? 1 : steps);

		return Math.max(0, Math.min(getAdapter().getItemCount() - 1, target));
	}

	private double computeFlingDistance(double velocity)
	{
		final double logVelocity = computeLogVelocity(velocity);
		// Computes friction * physicalCoeff * exp(DECELERATION_RATE / (DECELERATION_RATE - 1) *
		// logVelocity), so the distance rises faster than linearly with velocity.
		return ViewConfiguration.getScrollFriction() * physicalCoeff * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * logVelocity);
	}

	private double computeLogVelocity(double velocity)
	{
		return Math.log(0.35f * Math.abs(velocity) / (ViewConfiguration.getScrollFriction() * physicalCoeff));
	}

	private int getFixScrollPos()
	{
		final int _childCount = getChildCount();

		if(_childCount == 0) return 0;

		final View _child = getChildAt(0);
		final int _childPos = getChildLayoutPosition(_child);

		// If the first child is more than half scrolled out, the next item is the nearer one:
		// width 200 and left -120 give position + 1. Both axes compare against half the measured
		// width.
		if (getLayoutManager().canScrollHorizontally() && Math.abs(_child.getLeft()) > _child.getMeasuredWidth() / 2)
		{
			return _childPos + 1;
		}

		if (getLayoutManager().canScrollVertically() && Math.abs(_child.getTop()) > _child.getMeasuredWidth() / 2)
		{
			return _childPos + 1;
		}

		return _childPos;
	}

	/**
	 * Holds the view through a WeakReference in a static class, so the listener keeps no strong
	 * reference to it, and events are dropped once the view is collected.
	 */
	static final class ScrollListener extends RecyclerView.OnScrollListener
	{
		private final WeakReference<ISRecyclerView> recyclerRef; 

		public ScrollListener(ISRecyclerView rv)
		{
			recyclerRef = new WeakReference<>(rv);
		}

		@Override
		public void onScrollStateChanged(RecyclerView rv, int newState)
		{
			super.onScrollStateChanged(rv, newState);

			if(recyclerRef.get() != null)
			{
				recyclerRef.get().dispatchScrollState(rv, newState);
			}
		}

		@Override
		public void onScrolled(RecyclerView rv, int dx, int dy)
		{
			super.onScrolled(rv, dx, dy);

			if(recyclerRef.get() != null)
			{
				recyclerRef.get().dispatchScrolled(rv, dx, dy);
			}
		}
	}
}
