/*
 * Tracks learning statistics in a private SharedPreferences file through two SessionStats
 * instances (default and review games) and one DailyStats. It also fills a StatsSnapshot in the
 * background with StatsLoadTask, which reads the stats database, the word repository, the player
 * profile and then the manager's own counters. load starts a task only when none is current. The
 * task reports back through notifyLoaded or notifyError only while it is still the manager's
 * current task, so reset makes late results from an older task be ignored. The listener is held
 * weakly and only the latest one is notified.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.GameTypes.GameType;

public class StatisticsManager {

	private WeakReference<StatsListener> listener;

	/**
	 * The current background task, or null when none is running; both the reset and notify methods
	 * clear it.
	 */
	private StatsLoadTask statsTask;
	private SharedPreferences prefs;

	private boolean loaded;
	private boolean loading;
	/**
	 * The task fills the snapshot object it was handed at execute time, so replacing this field
	 * detaches a running task from what listeners will see.
	 */
	private StatsSnapshot snapshot;

	private SessionStats defaultStats;
	private SessionStats reviewStats;
	private DailyStats dailyStats;

	public StatisticsManager(Context context)
	{
		prefs = context.getSharedPreferences("StatisticsPreferences", Context.MODE_PRIVATE);
		snapshot = new StatsSnapshot();
		loaded = false;
		loading = false;
		// The default instance is built first; if it finds a new day it writes the shared
		// last-launch time and day count with apply, which updates the in-memory preferences at
		// once. The review instance built next therefore reads the same day and the raised count,
		// and it adds no second day.
		defaultStats = new SessionStats(SessionStats.GameStatsType.GST_DEFAULT, prefs);
		reviewStats = new SessionStats(SessionStats.GameStatsType.GST_REVIEW, prefs);
		dailyStats = new DailyStats(prefs);
	}

	public StatsSnapshot getSnapshot(){ return snapshot; }
	public SessionStats getDefaultStats(){ return defaultStats; }
	public SessionStats getReviewStats(){ return reviewStats; }
	public DailyStats getDailyStats(){ return dailyStats; }

	public void setListener(StatsListener listener){ this.listener = new WeakReference<StatsListener>(listener); }
	public boolean isLoaded(){ return loaded; }
	public boolean isLoading(){ return loading; }

	public void load(StatsListener callback)
	{
		// A call made while a task is running only swaps the listener and flags, so the running
		// task's result goes to the newest listener.
		setListener(callback);
		loading = true;
		loaded = false;
		if(statsTask == null) // execute only if not being executed
		{
			statsTask = new StatsLoadTask(this);
			statsTask.execute(snapshot);
		}
	}

	public void reset()
	{
		// The old task no longer matches statsTask, so its completion is dropped, and its writes
		// go to the discarded snapshot.
		snapshot = new StatsSnapshot();
		loading = false;
		loaded = false;
		statsTask = null;
	}

	void notifyLoaded()
	{
		loaded = true;
		loading = false;
		statsTask = null;
		if(listener != null && listener.get() != null)
			listener.get().onStatsDataLoaded(snapshot);
	}

	void notifyError(Exception error)
	{
		loaded = false;
		loading = false;
		statsTask = null;
		// A fresh snapshot discards any fields the failed task had already filled.
		snapshot = new StatsSnapshot();
		if(listener != null && listener.get() != null)
			listener.get().onStatsDataError(error);
	}

	/**
	 * Lifetime counters for one kind of game, kept in memory and written through to preferences
	 * after each change when preferences are present.
	 */
	public static final class SessionStats {

		public enum GameStatsType {
			GST_DEFAULT,
			GST_REVIEW,
		}

		private final GameStatsType type;
		private SharedPreferences prefs;
		private long totalTime;
		private long sessionTime;
		private long sessionStart;
		private int totalDays;
		private int totalGames;
		private int totalWords;
		/**
		 * Enum name used as the key prefix, e.g. GST_REVIEW gives the key
		 * "GST_REVIEW_total_words".
		 */
		private final String prefix;

		private final String timeKeySuffix = "_total_time";
		private final String wordsKeySuffix = "_total_words";
		private final String gamesKeySuffix = "_total_games";
		/**
		 * These two keys carry no prefix, so the default and review instances share one day count
		 * and one last-launch time.
		 */
		private final String totalDaysKey = "gs_total_days";
		private final String lastLaunchKey = "gs_last_launch_day";

		public SessionStats(GameStatsType type, SharedPreferences preferences)
		{
			this.type = type;
			this.prefs = preferences;
			sessionTime = 0;
			sessionStart = 0;
			prefix = this.type.toString();
			loadStats();
		}

		// initializes stats for the specified component from its json array
		public SessionStats(GameStatsType type, JSONArray data) throws JSONException
		{
			this.type = type;
			this.prefix = this.type.toString();
			this.sessionTime = 0;
			this.sessionStart = 0;
			totalTime = data.getLong(0);
			totalDays = data.getInt(1);
			totalWords = data.getInt(2);
			totalGames = data.getInt(3);
		}

		public JSONArray toJsonArray()
		{
			JSONArray dataArray = new JSONArray();
			dataArray.put(totalTime);
			dataArray.put(totalDays);
			dataArray.put(totalWords);
			dataArray.put(totalGames);
			return dataArray;
		}

		/**
		 * Takes the larger value of each field rather than the sum, e.g. 10 local games and 14
		 * other games give 14, not 24; all four values are then persisted.
		 */
		public void mergeFrom(SessionStats other)
		{
			if(other == null)
				return;
			totalTime = Math.max(totalTime, other.getTotalTime());
			totalDays = Math.max(totalDays, other.getTotalDays());
			totalWords = Math.max(totalWords, other.getTotalWords());
			totalGames = Math.max(totalGames, other.getTotalGames());
			saveTotalTime();
			saveTotalDays();
			saveTotalWords();
			saveTotalGames();
		}

		/**
		 * The parameter is not used; zeroing the start makes the next endSession add nothing.
		 */
		public void clearSessionStart(GameTypes.GameType type) { sessionStart = 0; }
		public void startSession() { sessionStart = System.currentTimeMillis(); }
		public void endSession()
		{
			// A start of 0 means no session is running, so repeated calls add time only once.
			if(sessionStart == 0) return;
			// Elapsed milliseconds accumulate, e.g. a start at 1,000 and an end at 61,000 add
			// 60,000 ms.
			sessionTime += System.currentTimeMillis() - sessionStart;
			sessionStart = 0;
		}

		public void recordGame(int words)
		{
			// The running session is closed first so its time is counted; e.g. sessionTime 60,000
			// with totalTime 500,000 gives 560,000. The day count is not touched here.
			endSession();
			totalTime += sessionTime;
			sessionTime = 0;
			totalGames += 1;
			totalWords += words;
			saveTotalTime();
			saveTotalGames();
			saveTotalWords();
		}

		public int getTotalGames(){ return totalGames; }
		public long getTotalTime(){ return totalTime; }
		public int getTotalWords(){ return totalWords; }
		public int getTotalDays(){ return totalDays; }

		private void loadStats()
		{
			// A missing day count defaults to 1, so the first day of use counts as day one.
			totalDays = prefs.getInt(totalDaysKey, 1);
			totalTime = prefs.getLong(prefix + timeKeySuffix, 0);
			totalGames = prefs.getInt(prefix + gamesKeySuffix, 0);
			totalWords = prefs.getInt(prefix + wordsKeySuffix, 0);

			Calendar time = new GregorianCalendar();
			long lastLaunch = prefs.getLong(lastLaunchKey, 0);
			// On the first run the current time is stored and then compared with itself, so no day
			// is added.
			if(lastLaunch == 0)
			{
				lastLaunch = System.currentTimeMillis();
				saveLastLaunch();
			}

			time.setTimeInMillis(lastLaunch);

			Calendar now = new GregorianCalendar();
			// Compares calendar date fields in the default time zone, so 23:59 followed by 00:01
			// counts as a new day, while a gap of several days still adds only one.
			boolean differentDay = (time.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) ||
					(time.get(Calendar.MONTH) != now.get(Calendar.MONTH)) ||
					(time.get(Calendar.YEAR) != now.get(Calendar.YEAR));

			if(differentDay)
			{
				// increase day count only if it's actually a new day
				saveLastLaunch();
				totalDays += 1;
				saveTotalDays();
			}
		}

		private void saveLastLaunch()
		{
			if(prefs == null) return;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(lastLaunchKey, System.currentTimeMillis());
			editor.apply();
		}

		private void saveTotalTime()
		{
			if(prefs == null) return;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(prefix + timeKeySuffix, totalTime);
			editor.apply();
		}

		private void saveTotalDays()
		{
			if(prefs == null) return;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(totalDaysKey, totalDays);
			editor.apply();
		}

		private void saveTotalGames()
		{
			if(prefs == null) return;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefix + gamesKeySuffix, totalGames);
			editor.apply();
		}

		private void saveTotalWords()
		{
			if(prefs == null) return;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefix + wordsKeySuffix, totalWords);
			editor.apply();
		}
	}

	/**
	 * Per-day answer and word counters that reset when the stored launch day differs from today.
	 */
	public final static class DailyStats {

		private SharedPreferences prefs;
		private int rightAnswers;
		private int wrongAnswers;
		private int wordsLearned;
		/**
		 * Its own "ts_" launch key, separate from the session key, so this day check works
		 * independently of SessionStats.
		 */
		private final String lastLaunchKey = "ts_last_launch_day";
		private final String rightKey = "ts_right_answers";
		private final String wrongKey = "ts_wrong_answers";
		private final String wordsKey = "ts_words_learned";

		/**
		 * The day is checked only here; adds made later go onto the counts that were current at
		 * construction.
		 */
		public DailyStats(SharedPreferences preferences)
		{
			this.prefs = preferences;
			// reset stats if a day has passed since the last launch
			checkNewDay();
		}

		public int getWordsLearned(){ return wordsLearned; }
		/**
		 * Each add is persisted immediately, so a crash loses no counts.
		 */
		public void addWordsLearned(int words)
		{
			wordsLearned = wordsLearned + words;
			saveWordsLearned();
		}

		public int getRightAnswers(){ return rightAnswers; }
		public void addRightAnswers(int answers)
		{
			rightAnswers = rightAnswers + answers;
			saveRightAnswers();
		}

		public int getWrongAnswers(){ return wrongAnswers; }
		public void addWrongAnswers(int answers)
		{
			wrongAnswers = wrongAnswers + answers;
			saveWrongAnswers();
		}

		private void checkNewDay()
		{
			long lastLaunch = 0;
			Calendar time = new GregorianCalendar();
			lastLaunch = prefs.getLong(lastLaunchKey, 0);

			// With no stored date the current time is saved, and the comparison below then sees
			// the same day and loads stored counts, which default to 0.
			if(lastLaunch == 0)
			{
				// if there has been no saved date then create it
				lastLaunch = System.currentTimeMillis();
				saveLastLaunch();
			}

			time.setTimeInMillis(lastLaunch);

			Calendar now = new GregorianCalendar();
			boolean differentDay = (time.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) ||
					(time.get(Calendar.MONTH) != now.get(Calendar.MONTH)) ||
					(time.get(Calendar.YEAR) != now.get(Calendar.YEAR));

			if(differentDay)
			{
				// reset stats if a different day detected
				rightAnswers = 0;
				wrongAnswers = 0;
				wordsLearned = 0;

				// The new day and the zeroed counts are both written, so the next construction on
				// the same day loads zeros instead of resetting again.
				saveLastLaunch();
				saveRightAnswers();
				saveWrongAnswers();
				saveWordsLearned();
			}
			else
			{
				// else load current stats from settings
				rightAnswers = prefs.getInt(rightKey, 0);
				wrongAnswers = prefs.getInt(wrongKey, 0);
				wordsLearned = prefs.getInt(wordsKey, 0);
			}
		}

		private void saveLastLaunch()
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(lastLaunchKey, System.currentTimeMillis());
			editor.apply();
		}

		private void saveRightAnswers()
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(rightKey, rightAnswers);
			editor.apply();
		}

		private void saveWrongAnswers()
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(wrongKey, wrongAnswers);
			editor.apply();
		}

		private void saveWordsLearned()
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(wordsKey, wordsLearned);
			editor.apply();
		}
	}

	/**
	 * Plain holder filled by StatsLoadTask and handed to the listener; its constructor is
	 * package-private, so only code in this package creates it.
	 */
	public static final class StatsSnapshot {
		private int vocabularySize;
		private int hardWords;

		private int dailyRight;
		private int dailyWrong;

		private int reviewGames;
		private int reviewWords;
		private long totalTime;
		private long averageTime;
		private int learnedCapped;
		private int learnedWords;
		private long sessionTotalTime;
		private int rightWords;
		private int wrongWords;
		private int rightRecognition;
		private int wrongRecognition;
		private int rightListening;
		private int wrongListening;
		private int rightWriting;
		private int wrongWriting;
		private int rightAll;
		private int wrongAll;

		StatsSnapshot() { }
		public int getHardWords(){ return hardWords; }
		public void setHardWords(int value){ hardWords = value; }

		public void setTotalTime(long value){ totalTime = value; }
		public int getRightWords(){ return rightWords; }
		public void setRightWords(int value){ rightWords = value; }
		public void setAverageTime(long value){ averageTime = value; }
		public int getWrongWords(){ return wrongWords; }
		public void setWrongWords(int value){ wrongWords = value; }
		public void setSessionTotalTime(long value){ sessionTotalTime = value; }
		public int getLearnedCapped(){ return learnedCapped; }
		public void setLearnedCapped(int value){ this.learnedCapped = value; }
		public int getDailyRight(){ return dailyRight; }
		public void setDailyRight(int value){ dailyRight = value; }
		public int getDailyWrong(){ return dailyWrong; }
		public void setDailyWrong(int value){ dailyWrong = value; }
		public int getVocabularySize(){ return vocabularySize; }
		public void setVocabularySize(int value){ this.vocabularySize = value; }
		public int getReviewGames() { return reviewGames; }
		public void setReviewGames(int value) { this.reviewGames = value; }
		public int getReviewWords() { return reviewWords; }
		public void setReviewWords(int value) { this.reviewWords = value; }
		public long getTotalTime() { return totalTime; }
		public void setLearnedWords(int value) { learnedWords = value; }
		public long getAverageTime() { return averageTime; }
		public void setWordsLearnedToday(int value) { wordsLearnedToday = value; }
		public long getSessionTotalTime() { return sessionTotalTime; }
		public void setRightListening(int value) { rightListening = value; }
		public int getLearnedWords() { return learnedWords; }
		public void setWrongListening(int value) { wrongListening = value; }
		public int getWordsLearnedToday() { return wordsLearnedToday; }
		public void setRightRecognition(int value) { rightRecognition = value; }
		public int getRightListening() { return rightListening; }
		public void setWrongRecognition(int value) { wrongRecognition = value; }
		public int getWrongListening() { return wrongListening; }
		public void setRightAll(int value) { rightAll = value; }
		public int getRightRecognition() { return rightRecognition; }
		public void setWrongAll(int value) { wrongAll = value; }
		public int getWrongRecognition() { return wrongRecognition; }
		public void setRightWriting(int value) { rightWriting = value; }
		public int getRightAll() { return rightAll; }
		public void setWrongWriting(int value) { wrongWriting = value; }
		public int getWrongAll() { return wrongAll; }
		public int getRightWriting() { return rightWriting; }
		public int getWrongWriting() { return wrongWriting; }
		private int wordsLearnedToday;
	}

	/**
	 * Runs collectStats in the background and routes its completion and failure back to the owning
	 * manager.
	 */
	final static class StatsLoadTask extends BackgroundTask <StatsSnapshot, Integer, Boolean> {

		/**
		 * Weak, so a task that is still running does not keep a discarded manager alive.
		 */
		WeakReference<StatisticsManager> owner;

		@Override
		public void onPostExecute(Boolean value) {
			onStatsCollected(value);
		}

		@Override
		public void onProgressUpdate(Integer... value) {
			onCollectProgress(value);
		}

		@Override
		public Boolean doInBackground(StatsSnapshot... snapshot) {
			return collectStats(snapshot);
		}

		public StatsLoadTask(StatisticsManager owner) {
			this.owner = new WeakReference<>(owner);
		}

		public Boolean collectStats(StatsSnapshot... snapshot)
		{
			// Writes into the snapshot passed to execute, which is the manager's snapshot at the
			// moment load started the task.
			StatsSnapshot stats = snapshot[0];
			StatsDatabase database = StatsDatabase.getInstance((Context) null);
			database.acquire();
			// The release is in finally, so the database is released even if the count query
			// throws.
			try {
				stats.setVocabularySize(database.getFavoriteCount());
			} finally {
				database.release();
			}

			try {
				// The two-second pause happens on the background thread; an interrupt only prints
				// the trace, and collection goes on.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// collect common stats from words and user profile
			int rightWords = 0;
			int wrongWords = 0;
			int hardWords = 0;
			int learnedWords = 0;
			int rightRecognition = 0;
			int wrongRecognition = 0;
			int rightListening = 0;
			int wrongListening = 0;
			int rightWriting = 0;
			int wrongWriting = 0;

			List<Word> words = WordRepository.getInstance(null)
					.getWordsInRange(0, 2, 0, false);

			AppGlobal.requireInstance().getScoreTracker();

			for(Word word : words)
			{
				// skip favorite words
				if(word.favorite) continue;
				// Favourite words are skipped; the other words are tested at three levels, and one
				// word can be counted in several of the three totals.
				if(isMastered(word, 1))
				{
					rightWords += 1;
				}
				if(isMastered(word, 2))
				{
					wrongWords += 1;
				}
				if(isMastered(word, 3))
				{
					hardWords += 1;
				}
			}

			stats.setRightWords(rightWords);
			stats.setWrongWords(wrongWords);
			stats.setHardWords(hardWords);


			// learning states contain per-game answers
			ReviewDataLoader profile = AppGlobal.requireInstance().getPlayerProfile();
			SparseArray<LearningState> states = profile.getStatus();
			int count = states.size();

			// Arrays indexed by GameType ordinal, one slot per game type.
			int[] rightAnswers = new int[GameType.values().length];
			int[] wrongAnswers = new int[GameType.values().length];

			for(int i = 0; i < GameType.values().length; ++i)
			{
				rightAnswers[i] = 0;
				wrongAnswers[i] = 0;
			}

			for(int i = 0; i < count; ++i)
			{
				LearningState state = states.valueAt(i);
				if(state.isMastered())
				{
					learnedWords++;
				}

				for(int q = 0; q < GameType.values().length; ++q)
				{
					GameType type = GameType.values()[q];
					LearningState.AnswerState game = state.getAnswer(type);
					// WSL_WRONG counts as wrong, WSL_CORRECT and WSL_LEGACY count as right, and
					// any other state is not counted.
					if(game == LearningState.AnswerState.WSL_WRONG)
					{
						wrongAnswers[type.ordinal()] += 1;
					}
					else if(game == LearningState.AnswerState.WSL_CORRECT || game == LearningState.AnswerState.WSL_LEGACY)
					{
						rightAnswers[type.ordinal()] += 1;
					}
				}
			}

			stats.setLearnedWords(learnedWords);
            // Values from 5969 upward are reported as 6000, e.g. 5970 gives 6000 while 5968 stays
            // 5968.
            stats.setLearnedCapped(learnedWords >= 5969 ? 6000 : learnedWords);

			rightRecognition = rightAnswers[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
					rightAnswers[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
					rightAnswers[GameType.GAMETYPE_MATCH_WORDS.ordinal()];

			wrongRecognition = wrongAnswers[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_MATCH_WORDS.ordinal()];

			stats.setRightRecognition(rightRecognition);
			stats.setWrongRecognition(wrongRecognition);

			// GAMETYPE_LISTEN_WRITE feeds both the listening and the writing totals, so a single
			// answer can appear in both.
			rightListening = rightAnswers[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
					rightAnswers[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

			wrongListening = wrongAnswers[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

			stats.setRightListening(rightListening);
			stats.setWrongListening(wrongListening);

			rightWriting = rightAnswers[GameType.GAMETYPE_WRITE_WORD.ordinal()] +
					rightAnswers[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

			wrongWriting = wrongAnswers[GameType.GAMETYPE_WRITE_WORD.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_LISTEN_WRITE.ordinal()];

			stats.setRightWriting(rightWriting);
			stats.setWrongWriting(wrongWriting);

			// The overall totals add five types and leave out GAMETYPE_LISTEN_WRITE.
			stats.setRightAll(rightAnswers[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
					rightAnswers[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
					rightAnswers[GameType.GAMETYPE_MATCH_WORDS.ordinal()] +
					rightAnswers[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
					rightAnswers[GameType.GAMETYPE_WRITE_WORD.ordinal()]);

			stats.setWrongAll(wrongAnswers[GameType.GAMETYPE_FIND_IMAGE.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_CHOOSE_WORD.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_MATCH_WORDS.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_LISTEN_CHOOSE.ordinal()] +
					wrongAnswers[GameType.GAMETYPE_WRITE_WORD.ordinal()]);

			// collect session stats
			if(owner.get() == null)
			{
				return false;
			}

			SessionStats session = owner.get().getDefaultStats();

			stats.setSessionTotalTime(session.getTotalTime());

			SessionStats reviews = owner.get().getReviewStats();
			stats.setReviewGames(reviews.getTotalGames());
			stats.setReviewWords(reviews.getTotalWords());
			// The snapshot's total time is the review total only, while the default total goes
			// into session total time.
			stats.setTotalTime(reviews.getTotalTime());
			// Combined time is divided by the default instance's day count, e.g. 600,000 + 300,000
			// ms over 3 days gives 300,000 ms. The count starts at 1 when it is absent from
			// preferences.
			stats.setAverageTime((session.getTotalTime() + reviews.getTotalTime())/ session.getTotalDays());

			DailyStats recent = owner.get().getDailyStats();
			stats.setDailyRight(recent.getRightAnswers());
			stats.setDailyWrong(recent.getWrongAnswers());
			stats.setWordsLearnedToday(recent.getWordsLearned());


			publishProgress(100);
			return true;
		}

		private boolean isMastered(Word word, int level)
		{
			StatTracker scores = AppGlobal.requireInstance()
					.getScoreTracker();
			// A word counts only when its probability lies within 0.001 of 1.0, e.g. 0.9995 passes
			// and 0.998 does not.
			return Math.abs(1.0 - scores.getProbability(word.wordId, level)) < 0.001;
		}

		public void onCollectProgress(Integer... value)
		{
			super.onProgressUpdate(value);
		}

		public void onStatsCollected(Boolean value)
		{
			super.onPostExecute(value);
			StatisticsManager manager = owner.get();
			// Only the manager's current task may notify; after a reset or a newer load this task
			// is stale, and its result is dropped.
			if(manager != null && manager.statsTask == this)
				manager.notifyLoaded();
		}

		@Override
		public void onFailure(Exception error) {
			super.onFailure(error);
			StatisticsManager manager = owner.get();
			// With no manager left, the error is only printed; a stale task's error is dropped the
			// same way as its result.
			if(manager == null)
				error.printStackTrace();
			else if(manager.statsTask == this)
				manager.notifyError(error);
		}
	}

	public interface StatsListener {
		void onStatsDataLoaded(StatsSnapshot snapshot);
		void onStatsDataError(Exception error);
	}
}
