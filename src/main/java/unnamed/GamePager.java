/*
 * Ties one game loader to a ViewPager. The constructor reads the page's Word from the current
 * stage. The setters store the word order, level and game index, and startGame then creates the
 * game once through the subclass, loads its words and seeds it. attachPager installs a PageAdapter
 * whose count comes from the game, so startGame must succeed before a pager is attached. Fragments
 * register through putPage. Page and scroll callbacks update currentPosition, the advancing flag
 * and the game. Listeners and fragments are held through weak references, and dead listeners are
 * pruned whenever a notification loops over them.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.norvotix.base.R;

import com.norvotix.base.ui.components.UserViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class GamePager<GC extends BaseDataLoader>
		implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
	/**
	 * Read while the object is built, so the AppGlobal instance must exist before any pager is
	 * constructed.
	 */
	private final GameSession settings = AppGlobal.requireInstance().getGameSession();
	private final List<WeakReference<GameListener>> listeners;
	/**
	 * Keyed by pager position; weak references let fragments the adapter destroys be collected,
	 * after which getPage returns null.
	 */
	private final SparseArray<WeakReference<BaseGameFragment<GC>>> pageFragments;
	final ContentIndexer config;
	final int pageType;
	private final Word pageData;
	private int currentPosition;
	private GC game;
	private int layoutWidth;
	private int layoutHeight;
	private List<Integer> letterOrder;
	private int levelIndex;
	private int gameIndex;
	private boolean paused;
	private boolean advancing;
	WeakReference<UserViewPager> pagerRef;
	private GameTracker tracker;

	GamePager(int pageType, ContentIndexer config) {
		this.pageType = pageType;
		this.config = config;
		listeners = new ArrayList<>();
		currentPosition = 0;
		pageFragments = new SparseArray<>();
		layoutWidth = 0;
		layoutHeight = 0;
		GameListManager curStage = settings.getCurrentStage();
		if (curStage != null) {
			// pageType serves as the item index into the current stage's loader; with no current
			// stage, pageData stays null.
			pageData = curStage.getLoader().getItem(pageType);
		} else {
			pageData = null;
		}
		// Both indexes stay -1 until their setters run, and startGame passes them on unchanged, as
		// the game index and the seed.
		gameIndex = -1;
		letterOrder = null;
		levelIndex = -1;
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Duplicates are detected by identity against live references, so adding the same listener
	 * twice keeps one entry.
	 */
	public void addListener(GameListener listener) {
		for (int i  = 0; i < listeners.size(); i++) {
			if (listeners.get(i).get() == listener) {
				return;
			}
		}

		listeners.add(new WeakReference<>(listener));
	}

	public void removeListener(GameListener listener) {
		for (int i  = 0; i < listeners.size(); i++) {
			if (listeners.get(i).get() == listener) {
				listeners.remove(i);
				return;
			}
		}
	}

	public GameTypes.GameType getGameType() {
		return game != null ? game.loader.getMode() : GameTypes.GameType.GAMETYPE_INVALID;
	}

	public int getPageType() {
		return pageType;
	}

	public Word getPageData() {
		return pageData;
	}

	/**
	 * Returns -1 before startGame has created the game.
	 */
	public int getProgress() {
		if (game == null) {
			return -1;
		}

		return game.getCurrentLevel();
	}

	public List<Integer> getLetterOrder() {
		return (game != null) ? game.loader.getWordIds() : null;
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	public void setGameIndex(int gameIndex) {
		this.gameIndex = gameIndex;
	}

	public abstract int getPageCount();
	public int getPageCount2() {
		// Dereferences game without a null check, so it needs startGame first; it reports 0 until
		// the game has loaded.
		return game.isLoaded() ? game.loader.words.size() : 0;
	}
	public void setLetterOrder(List<Integer> letterOrder) {
		this.letterOrder = letterOrder;
	}

	/**
	 * Only the first successful call builds the game; later calls return true at once. If creating
	 * the game or loading its words throws, game is reset to null and false is returned, so a
	 * later call can retry. Exceptions from game.load are not caught here.
	 */
	public boolean startGame(LoadingCallback loader, int widthPixels, int heightPixels) {
		if (game == null) {
			computeLayout(widthPixels, heightPixels);

			try {
				game = createGame(loader.getApplicationContext(), gameIndex);
				game.loader.loadWords(letterOrder);
				game.loader.setSeed(levelIndex);
			} catch (Exception e) {
				game = null;
				return false;
			}

			game.load(loader);
			tracker = new GameTracker(game);
		}

		return true;
	}

	protected abstract GC createGame(Context context, int pageType);
	public BaseGameFragment<GC> createPage(int position) {
		Bundle args = new Bundle();
		args.putInt("ba0", position);
		args.putBoolean("ba1", true);

		// The same bundle is handed to createFragment and then attached to the fragment it
		// returns.
		BaseGameFragment<GC> fragment = createFragment(position, args);
		fragment.setArguments(args);

		return fragment;
	}
	protected abstract BaseGameFragment<GC> createFragment(int pageType, Bundle args);

	public int getTotalCount() {
		// Backs the adapter's count and dereferences game, so it must not be reached before
		// startGame.
		return game.getCount();
	}

	public BaseGameFragment<GC> getPage(int position) {
		WeakReference<BaseGameFragment<GC>> fragmentRef = pageFragments.get(position);

		if (fragmentRef == null || fragmentRef.get() == null) {
			return null;
		} else {
			return fragmentRef.get();
		}
	}

	public void putPage(int position, BaseGameFragment<GC> fragment) {
		pageFragments.put(position, new WeakReference<>(fragment));
	}

	public boolean isFinished() {
		return game.loaded;
	}

	/**
	 * Clears the paused state, empties the shared game cache, releases the loader and forgets
	 * every fragment. It then strips all page-change listeners from the pager, so page events stop
	 * until attachPager runs again. game must be non-null.
	 */
	public void reset() {
		resume();
		AppGlobal.requireInstance().getGameCache().clear();
		game.loader.release();
		pageFragments.clear();

		if (pagerRef != null && pagerRef.get() != null) {
			pagerRef.get().clearOnPageChangeListeners();
		}
	}

	public GC getGame() {
		return game;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public final void attachPager(UserViewPager pager, FragmentManager host) {
		// clearOnPageChangeListeners removes every listener from the old pager, not just this one.
		if (pagerRef != null && pagerRef.get() != null) {
			pagerRef.get().clearOnPageChangeListeners();
		}

		pagerRef = new WeakReference<>(pager);
		pager.addOnPageChangeListener(this);

		// An adapter is installed only when the pager has none; an IllegalStateException from
		// setAdapter is ignored and the pager is left as it was.
		if (pager.getAdapter() == null) {
			try {
				pager.setAdapter(new PageAdapter(host, this));
			} catch (IllegalStateException e) {
			}
		}

		// A limit of 1 keeps one neighbouring page alive on each side of the current one.
		pager.setOffscreenPageLimit(1);
		pager.setPageTransformer(false, this);

		onPagerAttached(pager);
	}

	/**
	 * Hook run after wiring is done; every subclass here uses it to turn paging off.
	 */
	void onPagerAttached(UserViewPager pager) {
	}

	public boolean nextPage() {
		ViewPager pager = getPager();
		// Returns false with no pager or on the last page; with 4 pages, position 3 cannot move
		// on.
		if (pager != null && currentPosition < pager.getAdapter().getCount() - 1) {
			pager.setCurrentItem(currentPosition + 1, true);
			return true;
		}

		return false;
	}

	/**
	 * Moves to the next page, or ends the game after the last one; isAdvancing stays true until a
	 * page is selected.
	 */
	public void advance() {
		advancing = true;
		if (!nextPage()) {
			notifyGameOver();
		}
	}

	public boolean isAdvancing() {
		return advancing;
	}

	/**
	 * The word set and type are kept; the tab index is the word shown first.
	 */
	public void setTabIndex(int tabIndex) {
		setLevelIndex(tabIndex);
	}

	/**
	 * A paused pager plays its words by itself (see AutoAdvanceGamePager), which counts as
	 * speaking.
	 */
	public boolean isSpeaking() {
		return isPaused();
	}

	/**
	 * Holds a pending automatic step; only a pager that plays by itself has one.
	 */
	public void pauseSpeaking() {
	}

	public void stopSpeaking() {
		resume();
	}

	public void notifyPageProgress(int current, int count) {
		notifyProgress(current, count);
	}

	public void notifyGameOver() {
		// The index advances only when an entry is kept, because remove shifts the later entries
		// down one slot.
		for (int i = 0; i < listeners.size(); ) {
			if (listeners.get(i).get() != null) {
				listeners.get(i).get().onBeforeGameOver();
				i += 1;
			} else {
				listeners.remove(i);
			}
		}

		// The game updates its timeout from the tracker between the two passes. The second pass
		// reads each reference without a check and relies on the first pass having pruned dead
		// entries.
		game.updateTimeout(tracker);

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).get().onGameOver();
		}
	}

	public GameTracker getTracker() {
		return tracker;
	}

	/**
	 * Resets the game and tracker and cancels the loader, then detaches and reattaches the adapter
	 * with notifyDataSetChanged on both sides so the pager rebuilds its pages from position 0.
	 * Calling onPageSelected(0) directly resets currentPosition, advancing and the game's
	 * selection whatever the pager itself reports.
	 */
	public void restart() {
		resume();
		AppGlobal.requireInstance().getGameCache().clear();
		game.init();
		tracker = new GameTracker(game);
		setInteractive(false);

		ViewPager pager = getPager();
		if (pager == null) {
			return;
		}

		PagerAdapter adapter = pager.getAdapter();
		pager.removeAllViews();
		pager.setAdapter(null);
		adapter.notifyDataSetChanged();
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		onPageSelected(0);
	}

	/**
	 * Re-runs the selection logic for the current item, but only if its fragment is still
	 * registered.
	 */
	public void removeCurrentPage() {
		if (pagerRef != null && pagerRef.get() != null) {
			int pos = pagerRef.get().getCurrentItem();
			if (getPage(pos) != null) {
				onPageSelected(pos);
			}
		}
	}

	public void setInteractive(boolean interactive) {
		if (game != null && game.loader != null) {
			// Cancellation is the inverse of the flag: setInteractive(false) calls cancel(true).
			game.loader.cancel(!interactive);
		}
	}

	public void bindPage() {
		BaseGameFragment<GC> fragment = getPage(currentPosition);
		if (fragment != null && game != null) {
			game.onEvent(fragment);
		}
	}

	ViewPager getPager() {
		if (pagerRef == null) {
			return null;
		} else if (pagerRef.get() == null) {
			// A collected pager also clears pagerRef, so later calls return null at the first
			// check.
			pagerRef = null;
			return null;
		} else {
			return pagerRef.get();
		}
	}

	protected abstract void computeLayout(int widthPixels, int heightPixels);

	void setLayoutSize(int width, int height) {
		layoutWidth = width;
		layoutHeight = height;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only the idle state refreshes the settled page; this assumes pagerRef is still set.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			BaseGameFragment<GC> fragment = getPage(pagerRef.get().getCurrentItem());
			if (fragment != null) {
				fragment.onRefresh();
			}
		}
	}

	@Override
	public void onPageScrolled(int pos, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Clearing advancing here closes the window that advance() opened.
		currentPosition = pos;
		advancing = false;
		game.setSelectedPosition(pagerRef.get(), pos);

		BaseGameFragment<GC> fragment = getPage(pagerRef.get().getCurrentItem());
		if (fragment != null) {
			fragment.onPageSelected();
		}
	}

	@Override
	public void transformPage(View page, float offset) {
		if (pagerRef == null || pagerRef.get() == null) {
			return;
		}

		// The tag on the parentWrap view holds the page's position. Views without that child or
		// without a tag are skipped, and so are positions whose fragment is gone.
		View pageLayout = page.findViewById(R.id.parentWrap);
		if (pageLayout == null || pageLayout.getTag() == null) {
			return;
		}

		int position = (Integer) pageLayout.getTag() ;
		BaseGameFragment<GC> fragment = getPage(position);

		if (fragment != null) {
			fragment.onTransform(page, offset);
		}
	}

	public void notifyMessage(MessageDialog.MessageType type, String title, String message) {
		for (int i = 0; i < listeners.size(); ) {
			if (listeners.get(i).get() != null) {
				listeners.get(i).get().onShowDialogMessage(type, title, message);
				i += 1;
			} else {
				listeners.remove(i);
			}
		}
	}

	private void notifyProgress(int pageIndex, int loaded) {
		for (int i = 0; i < listeners.size(); ) {
			if (listeners.get(i).get() != null) {
				listeners.get(i).get().onGameProgress(pageIndex, loaded);
				i += 1;
			} else {
				listeners.remove(i);
			}
		}
	}

	/**
	 * One fragment per game page, made by the pager that owns the game; the count is the game's
	 * page count, 0 until it has loaded.
	 */
	static final class PageAdapter extends FragmentStatePagerAdapter {
		private final GamePager<?> gamePager;

		PageAdapter(FragmentManager host, GamePager<?> gamePager) {
			super(host);
			this.gamePager = gamePager;
		}

		@Override
		public Fragment getItem(int position) {
			return gamePager.createPage(position);
		}

		@Override
		public int getCount() {
			return gamePager.getTotalCount();
		}
	}

	public interface LoadingCallback {
		Context getApplicationContext();
		void onLoadingDataProgress(int current, int count);
		void onLoadingDataFinished();
		void onLoadingDataException(Exception e);
	}

	/**
	 * Collects per-key counts and overall answer and tap totals for one game. A new tracker is
	 * made on every start and restart.
	 */
	public static class GameTracker {
		private final BaseDataLoader game;
		private final SparseIntArray countsByKey;
		private int answerCount;
		private int tapCount;
		private long startTime;
		private int streak;
		private int score;

		public GameTracker(BaseDataLoader game) {
			this.game = game;
			answerCount = 0;
			tapCount = 0;
			startTime = 0;
			streak = 0;
			score = 0;
			countsByKey = new SparseIntArray();
		}

		public int getPageCount() {
			return game.loader.words.size();
		}

		public int getMissCount(int index) {
			// SparseIntArray yields 0 for keys never recorded.
			return countsByKey.get(index);
		}

		public int getDistinctCount() {
			// Counts only keys whose stored value is positive; a key stored as 0 is not counted.
			int count = 0;
			for (int i = 0; i < countsByKey.size(); i++) {
				if (countsByKey.valueAt(i) > 0) {
					count++;
				}
			}

			return count;
		}

		public void recordHit(int index) {
			// Each hit increments both the count for its key and the overall answer total.
			countsByKey.put(index, countsByKey.get(index) + 1);
			answerCount += 1;
		}

		public void recordTap() {
			tapCount += 1;
		}

		public int getStreak() {
			return streak;
		}

		public void setStreak(int streak) {
			this.streak = streak;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}
	}

	public interface GameListener {
		void onGameProgress(int total, int count);
		void onBeforeGameOver();
		void onGameOver();
		void onShowDialogMessage(MessageDialog.MessageType type, String title, String message);
	}
}
