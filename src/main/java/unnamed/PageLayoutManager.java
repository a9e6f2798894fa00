/*
 * Lays items out in a horizontal row where each child is the list width divided by the column
 * count and full height, so exactly that many items fill the width. All three layout-param
 * factories go through applyItemSize. Smooth scrolls align the target with the start edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PageLayoutManager extends LinearLayoutManager
{
	private final int columns;
	private final Context context;

	public PageLayoutManager( Context context, int columns )
	{
		super( context, HORIZONTAL, false );

		this.columns = columns;
		this.context = context;
	}

	public int getColumns()
	{
		return this.columns;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams()
	{
		RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
		applyItemSize( lp );
		return lp;
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams( Context c, AttributeSet attrs )
	{
		RecyclerView.LayoutParams lp = super.generateLayoutParams( c, attrs );
		applyItemSize( lp );
		return lp;
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams( ViewGroup.LayoutParams lp )
	{
		RecyclerView.LayoutParams rlp = super.generateLayoutParams( lp );
		applyItemSize( rlp );
		return rlp;
	}

	private void applyItemSize( RecyclerView.LayoutParams lp )
	{
		// Example: width 1080 with 3 columns gives 360 per item. Integer division drops any
		// remainder, and a width of 0 before layout gives 0.
		lp.width = getWidth() / this.columns;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void smoothScrollToPosition( RecyclerView recyclerView, RecyclerView.State state, int position )
	{
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller( recyclerView.getContext() )
		{
			@Override
			public PointF computeScrollVectorForPosition( int targetPosition )
			{
				return PageLayoutManager.this.computeScrollVectorForPosition( targetPosition );
			}

			@Override
			protected int getHorizontalSnapPreference()
			{
				// -1 is LinearSmoothScroller.SNAP_TO_START, which stops the target with its start
				// edge at the list's start.
				return -1;
			}

			@Override
			protected int getVerticalSnapPreference()
			{
				return -1;
			}
		};

		smoothScroller.setTargetPosition( position );
		startSmoothScroll( smoothScroller );
	}
}
