/*
 * Base for game data loaders that wrap a WordListModel. load registers this object as the model's
 * state listener and starts loading. Progress and the final outcome are forwarded to a
 * GamePager.LoadingCallback, and then the object unregisters. Between loads it tracks the selected
 * page and records answers into the pager's tracker, the model's word stats and the daily
 * dictionary stats. pickWeight turns each word's learning state into a weight that subclasses use
 * to order words. Subclasses supply getItemAt to map a position to a word.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import java.util.Random;

public abstract class BaseDataLoader implements WordListModel.StateListener {
	final WordListModel loader;

	final GamePager<? extends BaseDataLoader> dataSource;
	/**
	 * Held only for the duration of one load; onLoadingStateChanged clears it after notifying.
	 */
	private GamePager.LoadingCallback listener;

	/**
	 * Stays -1 until setSelectedPosition is called; getCurrentItem passes it unchanged to
	 * getItemAt.
	 */
	int selectedPosition;
	boolean loaded = false;

	public BaseDataLoader (GamePager<? extends BaseDataLoader> dataSource, WordListModel loader) {
		this.loader = loader;
		this.dataSource = dataSource;

		this.listener = null;
		this.selectedPosition = -1;
	}

	public void load (GamePager.LoadingCallback onResultListener) {
		this.loaded = false;

		this.listener = onResultListener;
		this.loader.addListener (this);
		this.loader.startLoading ();
	}

	public int getCount () {
		// A pager sees zero pages while a load is running or after a failed one, because loaded is
		// set only on success.
		if (this.loaded == false) return(0);
		return(this.loader.words.size ());
	}

	public void init () {
		// Stops any loading in progress, then re-runs the model's onWordsReady on the words it
		// already holds, which rebuilds whatever order the subclass model derives there.
		this.loader.stop ();
		this.loader.onWordsReady ();
	}

	public void refresh () {
		this.loader.clearImageCache ();
	}

	public void setSelectedPosition (ViewPager pager, int position) {
		this.selectedPosition = position;
	}

	public boolean isLoaded () {
		return(this.loaded);
	}

	public int getCurrentLevel () {
		if (this.loader != null) {
			return(this.loader.getSeed ());
		}
		return(-1);
	}

	public Word getCurrentItem () {
		return(this.getItemAt (this.selectedPosition));
	}

	protected abstract Word getItemAt (int seed);

	@Override
	public void onProgress (int progress) {
		if (this.listener != null) {
			final int limit = 100;
			// Progress is capped at 100 and always reported out of 100, so a raw value of 130
			// arrives as (100, 100).
			this.listener.onLoadingDataProgress (Math.min (progress, limit),limit);
		}
	}

	@Override
	public void onLoadingStateChanged (boolean state) {
		// The listener is removed before any callback, so each call to load produces exactly one
		// finished or exception notification.
		this.loader.removeListener (this);

		if (state == true) {
			this.loaded = true;
			if (this.listener != null) this.listener.onLoadingDataFinished ();
		}

		else {
			// With no callback registered, a failed load surfaces as a RuntimeException wrapping
			// the model's exception.
			if (this.listener == null) throw new RuntimeException (this.loader.getException ());
			this.listener.onLoadingDataException (this.loader.getException ());
		}

		this.listener = null;
	}

	void updateTimeout (GamePager.GameTracker tracker) {
		int score = AppGlobal.requireInstance ().getScoreTracker().getTypePoints(this.loader.getMode(), this.loader.options.wordSetId, AppGlobal.requireInstance().getSettings().getDifficulty());
		tracker.setScore (score);

		// Deepness is the share of non-distinct pages scaled to 1000. For example, 10 pages with 7
		// distinct gives 3 / 10 * 1000 = 300, and 10 pages with 10 distinct gives 0, which the
		// next line raises to the minimum of 100.
		double deepness = (double)Math.abs (tracker.getPageCount() - tracker.getDistinctCount()) / tracker.getPageCount () * 1000.0;
		int timeout = Math.max (100, (int)deepness);
		// Vocabulary games ignore the computed value and always use 1000.
		if (this.loader.getMode() == GameTypes.GameType.GAMETYPE_VOCABULARY) {
			timeout = 1000;
		}
		tracker.setStreak (timeout);
		this.loader.updateWordProgress (timeout);
	}

	public void onEvent (BaseGameFragment fragment) {
		// Default: no reactivity
	}

	void recordAnswer (int wordId, boolean correct) {
		GamePager.GameTracker stats = this.dataSource.getTracker ();

		// Answers in vocabulary games update the tracker and word stats but never the daily
		// right/wrong counters.
		boolean updateDictionary = (this.dataSource.getGameType() != GameTypes.GameType.GAMETYPE_VOCABULARY);

		if (correct) {
			// A correct answer is counted only while getMissCount reports no misses for this word.
			// A correct answer given after a recorded miss changes nothing.
			int hits = stats.getMissCount(wordId);
			if (hits <= 0) {
				stats.recordTap();
				this.loader.updateWordStat(wordId, LearningState.AnswerState.WSL_CORRECT);
				if (updateDictionary) {
					AppGlobal.requireInstance().getDictionary().getDailyStats().addRightAnswers(1);
				}
			}
		}

		else {
			stats.recordHit(wordId);
			this.loader.updateWordStat (wordId, LearningState.AnswerState.WSL_WRONG);

			if (updateDictionary) {
				AppGlobal.requireInstance().getDictionary().getDailyStats().addWrongAnswers(1);
			}
		}
	}

	/**
	 * Maps a learning state to a shuffle weight. Correct and legacy words weigh 1, wrong words a
	 * random 1 to 100, and never-answered words 1000, so unseen words tend to come first. Any
	 * other state weighs 0.
	 */
	static int pickWeight (LearningState.AnswerState answer, Random random) {

		int localWeight = 1;
		switch(answer) {
			case WSL_CORRECT:
			case WSL_LEGACY:
				return(localWeight);
			case WSL_WRONG:
				localWeight = 1 + random.nextInt(100);
				break;
			case WSL_NONE:
				localWeight = 1000;
				break;
			default:
				localWeight = 0;
		}

		return(localWeight);
	}

}
