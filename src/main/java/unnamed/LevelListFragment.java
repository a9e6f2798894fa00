/*
 * Shows the Word items of one level (IS_L1, IS_L2 or IS_L3) as a horizontal paged ISRecyclerView
 * over a LoopImageView background that scrolls along with it. onCreate reads the arguments written
 * by newInstance. onCreateView builds the list only once the current stage's loader reports it is
 * loaded, and setupRecyclerView seeds it with the selected word id and checked flag held by the
 * app's event dispatcher. Selection moves both ways: onItemSelected writes the dispatcher and
 * posts the news to the parent fragment's LevelListCallbacks, while syncPendingPosition,
 * setParentId and moveToItem push dispatcher state back into the list.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.base.R;
import com.norvotix.base.ui.ISRecyclerView;
import com.norvotix.base.ui.components.ISImageView;
import com.norvotix.base.ui.components.LoopImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LevelListFragment extends Fragment implements ISRecyclerView.ScrollCallback, LevelListAdapter.SelectionListener
{
	/**
	 * Implemented by the parent fragment. The last argument of onItemSelected receives
	 * fromPending, which is true when the selected position is the one moveToItem last scrolled
	 * to.
	 */
	public static interface LevelListCallbacks
	{
		public void onFragmentAttached( LevelListFragment f, GameListManager.ISLevel level );
		public void onCentralItemChanged( GameListManager.ISLevel level, Word item );
		public void onItemSelected( GameListManager.ISLevel level, Word item, boolean isCustom, LevelListAdapter.ChangeDirection direction, boolean manual );
	}

	/**
	 * Both references are weak. dataRef is fetched again from the current stage whenever it is
	 * empty; listenerRef is set only in onAttach and dropped by clearData.
	 */
	private WeakReference< LevelListCallbacks > listenerRef;
	private WeakReference< GameListManager > dataRef;
	private String cacheKey = "isf";
	private GameListManager.ISLevel level;
	private int parent;
	private int depth;
	private int pageSize;
	private boolean animate;
	private LoopImageView background;
	private ISRecyclerView recyclerView;
	private boolean reversed;
	private PageLayoutManager layoutManager;
	/**
	 * Adapter position set by moveToItem, or -1 when there is none. It is consumed and reset by
	 * onItemSelected.
	 */
	private int pendingPosition;
	private LevelListAdapter adapter;
	private int lastCentral;
	private Handler handler;
	/**
	 * Position range of a programmatic page jump in setParentId, during which onScrolled2 raises
	 * no onCentralItemChanged. A value of -1 for both means no range, because real positions never
	 * fall inside [-1, -1].
	 */
	private int minVisible;
	private int maxVisible;
	/**
	 * Set to 5 on large screens and 3 otherwise. It is also the layout manager's column count and
	 * the background's snap grid, and four times it gives the view cache size.
	 */
	private int itemsPerSide;

	/**
	 * The level argument is stored under "depth" and the type as its ordinal, so onAttach and
	 * onCreate rebuild the enum with values()[ordinal].
	 */
	public static LevelListFragment newInstance( int parent, int level, GameListManager.ISLevel type, boolean animate )
	{
		LevelListFragment f = new LevelListFragment();
		Bundle b = f.getArguments();

		if ( b == null )
		{
			b = new Bundle();
			f.setArguments( b );
		}

		b.putInt( "parent", parent );
		b.putInt( "depth", level );
		b.putInt( "type", type.ordinal() );
		b.putBoolean( "animate", animate );
		return f;
	}

	public static int computeItemsPerSide( Context context )
	{
		return AppUtils.isLargeScreen( context ) ? 5 : 3;
	}

	/**
	 * IS_L3 reloads the whole item list. The other levels keep their items, re-center on the same
	 * position without animation and rebind the visible holders.
	 */
	public void refresh()
	{
		if ( recyclerView == null )
			return;

		if ( this.level == GameListManager.ISLevel.IS_L3 )
			adapter.setItems( getItems() );
		else
		{
			recyclerView.setCurrentCentralItem( recyclerView.getCurrentCentralItem(), false );
			recyclerView.refreshVisibleHolders();
		}
	}

	/**
	 * Returns true and hands the recycler the pending word id and checked flag when the
	 * dispatcher's selected word differs from the central item, or its checked flag differs from
	 * the adapter's selection state. A missing list, no stored word, or any exception gives false.
	 */
	public boolean syncPendingPosition()
	{
		if ( recyclerView == null )
			return false;

		int pendingId = Integer.MIN_VALUE;

		try{
			pendingId = AppGlobal.requireInstance().getEventDispatcher().getSelectedWordId( this.level, parent );
			boolean isCustom = AppGlobal.requireInstance().getEventDispatcher().isSelectionChecked( this.level );
			int adapterIndex = recyclerView.findPositionByWordId( pendingId );

			if ( pendingId == Integer.MIN_VALUE )
				return false;

			boolean needsFlipCheck = adapter.isSelectionEnabled() != isCustom;
			// This is a first guess. When both items exist it is replaced below by a comparison of
			// the word ids at the pending position and the central position.
			boolean needsScroll = pendingId != recyclerView.getCurrentCentralItem();

			if ( needsScroll )
			{
				Word newTarget = adapter.getItem( adapterIndex );
				Word oldTarget = adapter.getItem( recyclerView.getCurrentCentralItem() );

				if ( newTarget != null && oldTarget != null )
					needsScroll = newTarget.wordId != oldTarget.wordId;
			}

			if ( !needsScroll && !needsFlipCheck )
				return false;

			recyclerView.setPendingPositionWordId( pendingId );
			recyclerView.setCentralItemChecked( isCustom );
			return true;
		}
		catch ( Exception err )
		{
		}

		return false;
	}

	/**
	 * The new parent is also written into the arguments so a recreated fragment keeps it. When
	 * callsOnItemSelected is set, or no adapter exists yet, only the id is stored.
	 */
	public void setParentId( int newParentId, LevelListAdapter.ChangeDirection direction, boolean callsOnItemSelected )
	{
		if ( parent == newParentId )
			return;

		this.parent = newParentId;
		this.getArguments().putInt( "parent", parent );

		if ( callsOnItemSelected )
			return;

		if ( adapter == null )
			return;

		switch ( level )
		{
		default:
			return;

		// For every level except IS_L2, getItems asks the loader with parent as depth, so a new
		// parent needs a new item list.
		case IS_L1:
			adapter.setItems( getItems() );
			return;

		// The list is kept as it is. Items are only re-flagged against the new parent and the
		// visible holders rebound.
		case IS_L3:
			adapter.setAllItemFlag( parent );
			recyclerView.refreshVisibleHolders();
			return;

		// IS_L2 loads items of all parents (loader depth 0), so the list stays. Instead it moves
		// to the stored word if that word belongs to the new parent, or else to the first item
		// whose parentId matches.
		case IS_L2:
		{
			List< Word > items = getItems();
			int pendingId = AppGlobal.requireInstance().getEventDispatcher().getSelectedWordId( level, parent );
			Word pending = Word.WordLists.findById( items, pendingId );
			boolean ok = pending != null && pending.parentId == parent;

			// filterByParent must return at least one item for the new parent.
			if ( !ok )
				pendingId = Word.WordLists.filterByParent( items, parent ).get( 0 ).wordId;

			// Keeps the central item if it is still found, or else falls back to the pending word.
			// It selects and centers that item without animation.
			if ( direction == LevelListAdapter.ChangeDirection.CD_UNCHANGED )
			{
				Word target = adapter.getItem( this.recyclerView.getCurrentCentralItem() );
				int centralIndex = this.recyclerView.findPositionByWordId( target.wordId );

				if ( centralIndex == Integer.MIN_VALUE )
					centralIndex = this.recyclerView.findPositionByWordId( pendingId );

				if ( centralIndex == Integer.MIN_VALUE )
					return;

				adapter.updateSelectedPosition( centralIndex );
				this.recyclerView.setCurrentCentralItem( centralIndex, false );
			}
			else
			{
				boolean fromEnd = direction == LevelListAdapter.ChangeDirection.CD_FROM_END;
				int selectedPosition = this.recyclerView.getCurrentCentralItem();
				int wordPosition = this.recyclerView.findPositionByWordId( pendingId );
				boolean needsScroll = pendingId != selectedPosition;

				final ISRecyclerView recycler = this.recyclerView;
				final LoopImageView bg = this.background;
				final int spacing = this.itemsPerSide;

				if ( needsScroll )
				{
					// Worked example with itemsPerSide 3 and wordPosition 20. CD_FROM_END jumps
					// without animation to 17, sets the range 17..20, then smooth scrolls to 20.
					// Any other direction jumps to 23 with the range 20..23. Positions passed on
					// the way raise no onCentralItemChanged.
					if ( fromEnd )
					{
						minVisible = wordPosition - itemsPerSide;
						maxVisible = wordPosition;
					}
					else
					{
						minVisible = wordPosition;
						maxVisible = wordPosition + itemsPerSide;
					}

					int pageScroll = fromEnd ? -itemsPerSide : itemsPerSide;
					recycler.setCurrentCentralItem( wordPosition + pageScroll, false );

					final int target = wordPosition;
					// Posted so the unanimated jump is laid out before the background snaps and
					// the smooth scroll starts.
					new Handler().post( new Runnable()
					{
						@Override
						public void run()
						{
							if ( bg != null )
								bg.snapToGrid( spacing, false );

							if ( recycler != null )
								recycler.setCurrentCentralItem( target, true );
						}
					} );
				}

				return;
			}
		}
		}
	}

	public void setPageSize( int size )
	{
		pageSize = size;

		if ( adapter != null )
			adapter.setDifficulty( this.pageSize );
	}

	/**
	 * Does nothing when the word is not in the list. Otherwise it selects the word as checked and
	 * flips the item on arrival.
	 */
	public void scrollToPosition2( int wordId, boolean smooth )
	{
		ISRecyclerView ISRecyclerView = this.recyclerView;
		int index = ISRecyclerView.findPositionByWordId( wordId );

		if ( index != Integer.MIN_VALUE )
			moveToItem( index, smooth, true );
	}

	/**
	 * With itemsPerSide 3, the offset size is 6 + nextInt(9), that is 6..14, in a random
	 * direction. From central position 50 it lands on 36..44 or 56..64, and the item there is
	 * returned.
	 */
	public Word pickRandomItem( boolean checkSelection )
	{
		if ( adapter == null || recyclerView == null )
			return null;

		Random rnd = new Random();
		// An even value moves forward and any other value moves backward.
		int direction = rnd.nextInt() % 2 == 0 ? 1 : -1;
		int offset = ( itemsPerSide * 2 + rnd.nextInt( itemsPerSide * 3 ) ) * direction;
		int position = recyclerView.getCurrentCentralItem() + offset;
		this.moveToItem( position, checkSelection, true );
		return adapter.getItem( position );
	}

	/**
	 * Before the adapter exists, it falls back to the checked flag stored in the dispatcher for
	 * this level.
	 */
	public boolean isDataReady()
	{
		if ( adapter != null )
			return adapter.isSelectionEnabled();
		else
			return AppGlobal.requireInstance().getEventDispatcher().isSelectionChecked( level );
	}

	/**
	 * Returns null while selection is not enabled in the adapter, even if an item is centered.
	 */
	public Word getCurrentItem()
	{
		if ( adapter != null && adapter.isSelectionEnabled() )
		{
			int position = recyclerView.getCurrentCentralItem();
			return adapter.getItem( position );
		}

		return null;
	}

	public void stopScrolling()
	{
		if ( recyclerView != null )
			recyclerView.updateVisibleHolders();
	}

	/**
	 * After this call, callbacks are skipped because both listener checks see null. Item and icon
	 * loads fetch the current stage again.
	 */
	public void clearData()
	{
		dataRef = null;
		listenerRef = null;
		adapter.setItems( new ArrayList< Word >() );
	}

	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );

		try
		{
			listenerRef = new WeakReference< LevelListCallbacks >( ( LevelListCallbacks ) this.getParentFragment() );
		}
		catch ( ClassCastException ex )
		{
		}

		// Reads the level from the arguments because onAttach runs before onCreate sets the field.
		listenerRef.get().onFragmentAttached( this, GameListManager.ISLevel.values()[ this.getArguments().getInt( "type" ) ] );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Bundle args = this.getArguments();
		parent = args.getInt( "parent" );
		depth = args.getInt( "depth" );
		level = GameListManager.ISLevel.values()[ args.getInt( "type" ) ];

		animate = args.getBoolean( "animate", true );
		// The entry animation plays only on first creation, never after a restore.
		animate = animate && savedInstanceState == null;

		pageSize = AppGlobal.requireInstance().getSettings().getDifficulty();
		dataRef = new WeakReference< GameListManager >( AppGlobal.requireInstance().getGameSession().getCurrentStage() );
		lastCentral = 0;
		pendingPosition = -1;
		minVisible = maxVisible = -1;
		handler = new Handler();
		cacheKey = "isf-" + level.toString() + "-" + depth + "-" + parent;
		// Must be computed here because onCreateView sizes the view cache and the layout manager
		// from it.
		itemsPerSide = computeItemsPerSide( this.getActivity() );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// With no loaded data there is no view and recyclerView stays null, so refresh,
		// syncPendingPosition and stopScrolling return early.
		if ( dataRef.get() == null || dataRef.get().getLoader() == null || !dataRef.get().getLoader().isLoaded() )
			return null;

		View result = inflater.inflate( R.layout.fragment_v_is_level, container, false );
		// Must be read before setupRecyclerView, because getItems reverses the list for
		// right-to-left layouts.
		reversed = AppUtils.isRtl( result );
		background = ( LoopImageView ) result.findViewById( R.id.islevel_background );
		updateBackground();
		recyclerView = ( ISRecyclerView ) result.findViewById( R.id.islevel_list );
		recyclerView.setItemViewCacheSize( itemsPerSide * 4 );
		setupRecyclerView();
		return result;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if ( null != handler )
		{
			// Drops any posted onItemSelected notifications so they cannot reach the callbacks
			// after destruction.
			handler.removeCallbacksAndMessages( null );
			handler = null;
		}
	}

	private void setupRecyclerView()
	{
		recyclerView.setHasFixedSize( true );
		recyclerView.setOnScrollListener( this );

		int pendingId = AppGlobal.requireInstance().getEventDispatcher().getSelectedWordId( level, parent );
		boolean isCustom = AppGlobal.requireInstance().getEventDispatcher().isSelectionChecked( level );

		// The pending word and checked state are set before the adapter is attached, so the first
		// layout can center on them.
		recyclerView.setPendingPositionWordId( pendingId );

		// level 1 items are always shown checked
		recyclerView.setCentralItemChecked( level != GameListManager.ISLevel.IS_L1 ? isCustom : true );
		adapter = new LevelListAdapter( this.getActivity(), this, level );
		layoutManager = new PageLayoutManager( this.getActivity(), this.itemsPerSide );
		adapter.setItems( getItems() );
		adapter.setDifficulty( pageSize );
		recyclerView.setAdapter( adapter );
		recyclerView.setLayoutManager( layoutManager );
	}

	/**
	 * Integer.MIN_VALUE as position means the item is looked up by word id, and the call stops if
	 * the word is not found. Only a real direction change re-centers the list and stores the word.
	 * The checked flag is always stored, and the callback is posted to the handler.
	 */
	@Override
	public void onItemSelected( int selectedItem, final Word item, final boolean isCustom, final LevelListAdapter.ChangeDirection changeDirection )
	{
		if ( selectedItem == Integer.MIN_VALUE && item != null )
		{
			selectedItem = recyclerView.findPositionByWordId( item.wordId );

			if ( selectedItem == Integer.MIN_VALUE )
				return;
		}

		if ( item == null )
			return;

		if ( changeDirection != LevelListAdapter.ChangeDirection.CD_UNCHANGED )
		{
			recyclerView.setCurrentCentralItem( selectedItem, true );
			AppGlobal.requireInstance().getEventDispatcher().setSelectedWordId( this.level, parent, item.wordId );
		}

		AppGlobal.requireInstance().getEventDispatcher().setSelectionChecked( this.level, isCustom );
		final boolean fromPending = selectedItem == pendingPosition;
		pendingPosition = -1;

		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if ( listenerRef == null || listenerRef.get() == null )
					return;

				listenerRef.get().onItemSelected( level, item, isCustom, changeDirection, fromPending );
			}
		} );
	}

	@Override
	public void onBindIcon( ISImageView image, int wordId )
	{
		// Gets the stage again when the weak reference is empty. It tags the image with the word
		// id before the loader fills it.
		if ( dataRef == null || dataRef.get() == null )
			dataRef = new WeakReference< GameListManager >( AppGlobal.requireInstance().getGameSession().getCurrentStage() );

		if ( dataRef == null || dataRef.get() == null )
			return;

		image.setTag( Integer.valueOf( wordId ) );
		dataRef.get().getLoader().loadImage( wordId, image );
	}

	private List< Word > getItems()
	{
		if ( dataRef == null || dataRef.get() == null )
			dataRef = new WeakReference< GameListManager >( AppGlobal.requireInstance().getGameSession().getCurrentStage() );

		if ( dataRef == null || dataRef.get() == null )
			return null;

		// Example: IS_L2 asks the loader for depth 0, while IS_L1 under parent 4 asks for depth 4.
		// The result is copied into a new list so reversing it leaves the loader's list as it was.
		int loaderDepth = level == GameListManager.ISLevel.IS_L2 ? 0 : parent;
		List< Word > result = new ArrayList< Word >( dataRef.get().getLoader().getWords( loaderDepth, depth ) );

		if ( reversed && result != null )
			Collections.reverse( result );

		return result;
	}

	private void updateBackground()
	{
		// Stays 0 for any level outside the three cases.
		int resId = 0;

		switch ( level )
		{
		case IS_L1:
			resId = R.drawable.ogg_is_col;
			break;

		case IS_L2:
			resId = R.drawable.azzurro_is_pieno;
			break;

		case IS_L3:
			resId = R.drawable.arancione_is_pieno;
			break;
		}

		background.setImageResource( resId );
	}

	/**
	 * Stores the word at position and the checked flag in the dispatcher, records position as
	 * pendingPosition so the next onItemSelected reports fromPending, then centers the list.
	 */
	private void moveToItem( int position, final boolean checkParentage, boolean flipOnArrival )
	{
		Word current = adapter.getItem( position );
		AppGlobal.requireInstance().getEventDispatcher().setSelectedWordId( this.level, parent, current.wordId );
		AppGlobal.requireInstance().getEventDispatcher().setSelectionChecked( this.level, checkParentage );

		pendingPosition = position;
		recyclerView.setCurrentCentralItem( position, flipOnArrival );
		adapter.setSelectionEnabledSilently( checkParentage );
	}

	@Override
	public void onScrollStateChanged2( RecyclerView view, int newState )
	{
		if ( newState == RecyclerView.SCROLL_STATE_IDLE )
		{
			// Snaps the background to the item grid once scrolling stops and clears the jump range
			// set by setParentId.
			if ( background != null )
				background.snapToGrid( itemsPerSide, false );

			minVisible = maxVisible = -1;
		}
	}

	@Override
	public void onScrolled2( RecyclerView view, int dx, int dy )
	{
		// Moves the background opposite to the list's dx so the two stay aligned.
		background.scrollBy( -dx );

		if ( adapter.hasPending() )
			return;

		int position = recyclerView.getCurrentCentralItem();

		if ( position != this.lastCentral )
		{
			this.lastCentral = position;

			// Positions inside the current jump range are passed over silently. lastCentral is
			// still updated so the next change is detected.
			if ( position < minVisible || position > maxVisible )
			{
				if ( listenerRef == null || listenerRef.get() == null )
					return;

				listenerRef.get().onCentralItemChanged( level, adapter.getItem( position ) );
			}
		}
	}
}
