/*
 * Tracks the player's achievement progress locally and sends changed achievements to the Play
 * Games service. All achievement objects are built from string resources in the constructor and
 * indexed three ways: by id, by category then difficulty, and by difficulty alone. register asks
 * for the cloud list, and onSuccess copies unlocked and incremental state onto the local items.
 * applyData then merges word stats, learning states and game data, and it runs only once all three
 * setters have supplied them, loading has finished and release has not been called. Every changed
 * item goes into pendingAchievements, which pushPendingUpdates sends only while connected and then
 * empties.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.norvotix.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AchievementItem.CountAchievement;
import unnamed.AchievementItem.LevelAchievement;
import unnamed.AchievementItem.StandardAchievement;
import unnamed.GameListManager.ImageGameLoader;

/**
 * Receives the cloud achievement list through the saved-games result callback and owns the local
 * achievement objects for the life of the instance.
 */
public class AchievementUpdater implements SavedGamesManager.ResultCallback {
	private Context context;
	/**
	 * Guard for applyData, which sets it just before its merge pass and returns early whenever it
	 * is already true.
	 */
	private boolean updating;
	private List<LevelAchievement> levelAchievements;
	private List<StandardAchievement> standardAchievements;
	private List<CountAchievement> countAchievements;
	private SparseArray<LearningState> statusByType;
	private List<GameStats> playerStats;
	/**
	 * Filled only by addLevel, with inner keys 1 to 3, which are the difficulties created in
	 * initLevelAchievements.
	 */
	private SparseArray<SparseArray<LevelAchievement>> levelsByCategory; // GameCategory -> Difficulty -> Achievement
	private SparseArray<StandardAchievement> standardsByType; // Diffuculty -> Achievement
	/**
	 * Keyed by the resource string each item was built from, so onSuccess can match cloud
	 * achievement ids to local items.
	 */
	private Map<String, AchievementItem> achievementsById;
	private GameListManager gameData;

	/**
	 * Because this is a set, an achievement changed several times between pushes is synced only
	 * once.
	 */
	Set<AchievementItem> pendingAchievements; // need updating in cloud

	/**
	 * True only after onSuccess. applyData waits for it so that local progress is added onto the
	 * restored cloud state and not onto fresh zero counters.
	 */
	private boolean loaded;
	/**
	 * Once true, register, the setters and applyData all return without doing anything.
	 */
	private boolean released;

	/**
	 * Builds every achievement immediately, so the lookup maps are ready before any setter or
	 * cloud callback can use them.
	 */
	public AchievementUpdater(Context context) {
		this.context = context;
		this.updating = false;
		this.pendingAchievements = new HashSet<>();
		this.loaded = false;
		this.released = false;
		initAchievements();
	}

    /**
     * Asks the saved-games service for the achievement list with this object as the callback. The
     * request is skipped after a successful load or after release.
     */
    public void register() {
        if (!loaded && !released) {
            AppGlobal.requireInstance().getSavedGames().loadSnapshotList(this);
        }
    }

	// Applies loaded achievement data
	@Override
	public void onSuccess(Achievements.LoadAchievementsResult result) {
		// Set before applyData is called below, because applyData returns early while loaded is
		// false.
		loaded = true;
		AchievementBuffer buffer = result.getAchievements();
		for (int i = 0; i < buffer.getCount(); i++) {
			Achievement achievement = buffer.get(i);
			String id = achievement.getAchievementId(); // get achievement id
			int status = achievement.getState(); // get achievement state
			// A state value of 0 is treated as unlocked.
			boolean completed = (status == 0);
			boolean incremental = (achievement.getType() == 1); // INCREMENTAL: 1, STANDARD: 0
			// Steps are read only for incremental achievements. Standard ones keep 0 and skip
			// restoreProgress below.
			int steps = (incremental ? achievement.getCurrentSteps() : 0);

			AchievementItem item = achievementsById.get(id);
			// Cloud achievements with no local item are ignored.
			if (item != null) {
				if (completed) {
					item.complete();
				}
				if (incremental) {
					// Passes a fixed 100 as the second argument, whatever maximum the item was
					// given at init.
					item.restoreProgress(steps, 100);
				}
			}
		}
		// The buffer and the result are released only after every entry has been read from them.
		buffer.release();
		result.release();

		// Merge first and push second, so progress found in the local stats reaches the cloud in
		// the same callback.
		applyData();
		pushPendingUpdates();
	}

	@Override
	public void onFailure() {
		// loaded stays false, so applyData stays a no-op until a later register call succeeds.
		loaded = false;
	}

	/**
	 * Drops the three inputs and blocks further setters. The achievement objects and any pending
	 * items are kept.
	 */
	public void release() {
	    released = true;
        statusByType = null;
        playerStats = null;
        gameData = null;
		loaded = false;
	}

	/**
	 * Each setter stores its input and then tries applyData, so whichever of the three inputs
	 * arrives last triggers the merge.
	 */
	public void setStatusByType(SparseArray<LearningState> statusByType) {
	    if (released) {
	        return;
        }
		this.statusByType = statusByType;
		applyData();
	}

	public void setPlayerStats(List<GameStats> playerStats) {
        if (released) {
            return;
        }
		this.playerStats = playerStats;
		applyData();
	}

	public void setGameData(GameListManager gameData) {
	    if (released) {
	        return;
        }
		this.gameData = gameData;
		applyData();
	}

	/**
	 * Adds per-word stats onto level and standard achievements, then recomputes the learned count
	 * for the count achievements. For example, a word in category 8 with countNonZero(1) of 5 adds
	 * 5 to that category's difficulty-1 level achievement and marks it pending.
	 */
	public void applyData() {
		if ((playerStats == null) || (statusByType == null) || (gameData == null) || !loaded || released) {
			return;
		}
		// These maps are null only if init did not run. The case is logged, not thrown.
		if (levelsByCategory == null || standardsByType == null) {
			Analytics.logException(new Exception("Achivements data not initialized"), false);
			return;
		}
		if (updating) {
			return;
		}
		this.updating = true;
		
	    // Update level-based achievements, standard types, questions answered
		for (GameStats stat : playerStats) { // per word
			// The category comes from the loader's item index. Words whose category has no level
			// achievements are logged and skipped.
			int wordCat = gameData.getLoader().getItemIndex(stat.getId());
			SparseArray<LevelAchievement> catDiffAMap = levelsByCategory.get(wordCat);
			if (catDiffAMap == null) {
				Analytics.logException(new Exception("no catDiffAMap for: " + wordCat), false);
				continue;
			}
			// Level-based and Standard achievements per word
			for (int diff = 1; diff <= 3; diff++) {
				LevelAchievement level = catDiffAMap.get(diff);
				if (level.isCompleted()) {
					continue;
				}

				int answered = stat.countNonZero(diff);
				if (answered > 0) {
					level.addProgress(answered);
					pendingAchievements.add(level);
				}
			}
			// A standard achievement records each valid game type with any answer at that
			// difficulty. Only a newly marked type makes it pending.
			for (int diff = 1; diff <= 3; diff++) {
				StandardAchievement standard = standardsByType.get(diff);
				if (standard.isCompleted()) {
					continue;
				}
				for (GameTypes.GameType gameType : GameTypes.GameType.values()) {
					if (gameType == GameTypes.GameType.GAMETYPE_INVALID) {
						continue;
					}
					int answered = stat.getStat(diff, gameType);
					if (answered > 0 && !standard.hasPlayed(gameType)) {
						standard.markPlayed(gameType);
						pendingAchievements.add(standard);
					}
				}
			}
		}
		
		// Count of questions learned
		int questionsLearned = 0;
		for (int i=0; i<statusByType.size(); i++) {
			LearningState ls = statusByType.valueAt(i);
			boolean wsl = true;
			for (int j = 0; j < GameTypes.GameType.values().length; j++) {
				GameTypes.GameType type = GameTypes.GameType.values()[j];
				if (type == GameTypes.GameType.GAMETYPE_INVALID) {
					continue;
				}
				if (wsl && (ls.getAnswer(type) == LearningState.AnswerState.WSL_CORRECT || ls.getAnswer(type) == LearningState.AnswerState.WSL_LEGACY)) {
					wsl = true;
				} else {
					wsl = false;
				}
				if (!wsl) {  // early exit
					break;
				}
			}
			if(wsl){ questionsLearned++; } 
		}
        
		// Every count achievement gets the same learned total, and progress is only ever raised.
		// For example, progress 120 with 130 learned becomes setProgress(130, 1000) and the item
		// is marked pending.
		for (CountAchievement count : countAchievements) {
			if (count.getProgress() < questionsLearned) {
				count.setProgress(questionsLearned, count.getMax());
				pendingAchievements.add(count);
			}
		}

		// The inputs are dropped after the pass, so another pass needs all three setters to be
		// called again.
		gameData = null;
		statusByType = null;
		playerStats = null;
		return;
	}

	/**
	 * Refreshes one category and difficulty after a game. It uses the current stage's loader, not
	 * gameData, and needs a level achievement to exist for the item's category.
	 */
	public void updateForGameType(int iItemId, GameTypes.GameType iGameType, int iDifficulty) {
		// Update level-based and standard achievements

		ImageGameLoader loader = AppGlobal.requireInstance().getGameSession().getCurrentStage().getLoader();
		int itemCategory = loader.getItemIndex(iItemId);
		LevelAchievement level = levelsByCategory.get(itemCategory).get(iDifficulty);

		// Iterate over word stats for each course item
		if (!level.isCompleted()) {
			// Gathers stats only for items that the score tracker actually has. Items without
			// stats add nothing.
			List<Word> items = loader.getItemsFiltered(itemCategory, 2, false);
			List<GameStats> stats = new ArrayList<GameStats>(items.size());
			for (Word item : items) {
				GameStats stat = AppGlobal.requireInstance().getScoreTracker().getStat(item.wordId);
				if (stat != null) {
					stats.add(stat);
				}
			}

			// Progress is reset before summing, so this recomputes the total instead of adding
			// onto it as applyData does. Repeated calls therefore do not double count.
			level.setProgress(0, level.getMax());
			for (GameStats stat : stats) {
				int answered = stat.countNonZero(iDifficulty);
				if (answered > 0) {
					level.addProgress(answered);
					// The level achievement is marked pending only if at least one item has
					// answers at this difficulty.
					pendingAchievements.add(level);
				}
			}
		}

		// The standard achievement is checked even when the level achievement is already complete.
		StandardAchievement standard = standardsByType.get(iDifficulty);
		if (!standard.isCompleted() && !standard.hasPlayed(iGameType)) {
			standard.markPlayed(iGameType);
			pendingAchievements.add(standard);
		}
	}

	/**
	 * Uses the same learned-question rule as applyData, but on a map passed in and without the
	 * loaded or released checks. It marks items pending but does not push them.
	 */
	public void updateCountAchievements(SparseArray<LearningState> statusByType) {
		// Questions learned
		int questionsLearned = 0;
		for (int i=0; i<statusByType.size(); i++) {
			LearningState ls = statusByType.valueAt(i);
			boolean wsl = true;
			for (int j = 0; j < GameTypes.GameType.values().length; j++) {
				GameTypes.GameType type = GameTypes.GameType.values()[j];
				if (type == GameTypes.GameType.GAMETYPE_INVALID) {
					continue;
				}
				if (wsl && (ls.getAnswer(type) == LearningState.AnswerState.WSL_CORRECT || ls.getAnswer(type) == LearningState.AnswerState.WSL_LEGACY)) {
					wsl = true;
				} else {
					wsl = false;
				}
				if (!wsl) {  // early exit
					break;
				}
			}
			if(wsl){ questionsLearned++; } 
		}
        
		for (CountAchievement count : countAchievements) {
			if (count.getProgress() < questionsLearned) {
				count.setProgress(questionsLearned, count.getMax());
				pendingAchievements.add(count);
			}
		}
	}
	
	/**
	 * Public entry point for pushing queued changes, for example after a connection has been made.
	 */
	public void flushPending() {
		pushPendingUpdates();
	}
	
	public boolean hasPendingUpdates() {
		return (pendingAchievements != null && pendingAchievements.size() > 0);
	}
	
	/**
	 * When not connected, it returns with the set untouched, so the items are sent by a later
	 * push.
	 */
	private void pushPendingUpdates() {
		if (!AppGlobal.requireInstance().getSavedGames().isConnected()) {
			return;
		}
		for (AchievementItem ai : pendingAchievements) {
			AppGlobal.requireInstance().getSavedGames().syncAchievements(ai);
		}
		// The set is cleared after the loop, so items are not removed while it is being iterated.
		pendingAchievements.clear();
	}
	
	/**
	 * The id map is created first because every add helper registers into it.
	 */
	private void initAchievements() {
		Resources res = context.getResources();
		achievementsById = new HashMap<String, AchievementItem>();
		initStandardAchievements(res);
		initCountAchievements(res);
		initLevelAchievements(res);
	}
	
	/**
	 * Creates one standard achievement for each difficulty from 1 to 3. The keys are appended in
	 * ascending order, which suits SparseArray.append.
	 */
	private void initStandardAchievements(Resources res) {
		standardAchievements = new ArrayList<StandardAchievement>(3);
		standardsByType = new SparseArray<StandardAchievement>(3);
		StandardAchievement achievement;
		
		achievement = new StandardAchievement(res.getString(R.string.achievement_standard1));
		achievement.setDifficulty(1);
		addStandard(achievement);

		achievement = new StandardAchievement(res.getString(R.string.achievement_standard2));
		achievement.setDifficulty(2);
		addStandard(achievement);

		achievement = new StandardAchievement(res.getString(R.string.achievement_standard3));
		achievement.setDifficulty(3);
		addStandard(achievement);
	}
	
	private void addStandard(StandardAchievement achievement) {
		standardAchievements.add(achievement);
		achievementsById.put(achievement.getKey(), achievement);
		standardsByType.append(achievement.getDifficulty(), achievement);
	}
	
	/**
	 * Creates six count achievements with maxima from 1000 up to 5969. All of them are advanced by
	 * the same learned count, so lower thresholds fill first.
	 */
	private void initCountAchievements(Resources res) {
		countAchievements = new ArrayList<CountAchievement>(6);
		CountAchievement achievement;

		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions_easy));
		achievement.setProgress(0, 1000);
		addCount(achievement);
		
		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions_medium));
		achievement.setProgress(0, 2000);
		addCount(achievement);
		
		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions_hard));
		achievement.setProgress(0, 3000);
		addCount(achievement);
		
		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions_phrase_book));
		achievement.setProgress(0, 4000);
		addCount(achievement);
		
		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions_top_500_male));
		achievement.setProgress(0, 5000);
		addCount(achievement);
		
		achievement = new CountAchievement(res.getString(R.string.achievement_num_questions));
		achievement.setProgress(0, 5969);
		addCount(achievement);
	}
	
	/**
	 * Count achievements are not keyed by difficulty, so they only go into the list and the id
	 * map.
	 */
	private void addCount(CountAchievement achievement) {
		countAchievements.add(achievement);
		achievementsById.put(achievement.getKey(), achievement);
	}
	
	/**
	 * Each category's maximum is one less than the number of GameType values, times that
	 * category's item count. For example, if GameType had 5 values, spanishAllItems would be 4 ×
	 * 11 = 44. Achievements are created in triples, one for each of difficulties 1 to 3.
	 */
	private void initLevelAchievements(Resources res) {
		levelAchievements = new ArrayList<LevelAchievement>(5*9);
		levelsByCategory = new SparseArray<SparseArray<LevelAchievement>>(5*9);
		LevelAchievement achievement;

		int spanishAllItems = (GameTypes.GameType.values().length - 1) * 11;
		int learnerToolsAllItems = (GameTypes.GameType.values().length - 1) * 6;
		int alphaAllItems = (GameTypes.GameType.values().length - 1) * 8;
		int colorsAllItems = (GameTypes.GameType.values().length - 1) * 17;
		int seasonsAllItems = (GameTypes.GameType.values().length - 1) * 4;
		int weatherAllItems = (GameTypes.GameType.values().length - 1) * 7;
		int mathAllItems = (GameTypes.GameType.values().length - 1) * 12;
		int foodAllItems = (GameTypes.GameType.values().length - 1) * 10;
		int timeAllItems = (GameTypes.GameType.values().length - 1) * 18;
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_spanish1));
		achievement.setDifficulty(1);
		achievement.setCategory(8);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_spanish2));
		achievement.setDifficulty(2);
		achievement.setCategory(8);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_spanish3));
		achievement.setDifficulty(3);
		achievement.setCategory(8);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_learner1));
		achievement.setDifficulty(1);
		achievement.setCategory(21);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_learner2));
		achievement.setDifficulty(2);
		achievement.setCategory(21);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_learner3));
		achievement.setDifficulty(3);
		achievement.setCategory(21);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_alpha1));
		achievement.setDifficulty(1);
		achievement.setCategory(28);
		achievement.setProgress(0, alphaAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_alpha2));
		achievement.setDifficulty(2);
		achievement.setCategory(28);
		achievement.setProgress(0, alphaAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_alpha3));
		achievement.setDifficulty(3);
		achievement.setCategory(28);
		achievement.setProgress(0, alphaAllItems);
		addLevel(achievement);
				
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_colors1));
		achievement.setDifficulty(1);
		achievement.setCategory(39);
		achievement.setProgress(0, colorsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_colors2));
		achievement.setDifficulty(2);
		achievement.setCategory(39);
		achievement.setProgress(0, colorsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_colors3));
		achievement.setDifficulty(3);
		achievement.setCategory(39);
		achievement.setProgress(0, colorsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_seasons1));
		achievement.setDifficulty(1);
		achievement.setCategory(58);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_seasons2));
		achievement.setDifficulty(2);
		achievement.setCategory(58);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_seasons3));
		achievement.setDifficulty(3);
		achievement.setCategory(58);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_weather1));
		achievement.setDifficulty(1);
		achievement.setCategory(63);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_weather2));
		achievement.setDifficulty(2);
		achievement.setCategory(63);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_weather3));
		achievement.setDifficulty(3);
		achievement.setCategory(63);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_math1));
		achievement.setDifficulty(1);
		achievement.setCategory(72);
		achievement.setProgress(0, mathAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_math2));
		achievement.setDifficulty(2);
		achievement.setCategory(72);
		achievement.setProgress(0, mathAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(R.string.achievement_level_math3));
		achievement.setDifficulty(3);
		achievement.setCategory(72);
		achievement.setProgress(0, mathAllItems);
		addLevel(achievement);

		// From here on, the strings are looked up by numeric resource id. These categories reuse
		// the shared maxima computed above.
		achievement = new LevelAchievement(res.getString(2131623977));
		achievement.setDifficulty(1);
		achievement.setCategory(85);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623978));
		achievement.setDifficulty(2);
		achievement.setCategory(85);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623976));
		achievement.setDifficulty(3);
		achievement.setCategory(85);
		achievement.setProgress(0, learnerToolsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624011));
		achievement.setDifficulty(1);
		achievement.setCategory(92);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624012));
		achievement.setDifficulty(2);
		achievement.setCategory(92);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624010));
		achievement.setDifficulty(3);
		achievement.setCategory(92);
		achievement.setProgress(0, seasonsAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624017));
		achievement.setDifficulty(1);
		achievement.setCategory(97);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624018));
		achievement.setDifficulty(2);
		achievement.setCategory(97);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624016));
		achievement.setDifficulty(3);
		achievement.setCategory(97);
		achievement.setProgress(0, weatherAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624014));
		achievement.setDifficulty(1);
		achievement.setCategory(105);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624015));
		achievement.setDifficulty(2);
		achievement.setCategory(105);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624013));
		achievement.setDifficulty(3);
		achievement.setCategory(105);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624008));
		achievement.setDifficulty(1);
		achievement.setCategory(116);
		achievement.setProgress(0, timeAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624009));
		achievement.setDifficulty(2);
		achievement.setCategory(116);
		achievement.setProgress(0, timeAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624007));
		achievement.setDifficulty(3);
		achievement.setCategory(116);
		achievement.setProgress(0, timeAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623993));
		achievement.setDifficulty(1);
		achievement.setCategory(135);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623994));
		achievement.setDifficulty(2);
		achievement.setCategory(135);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623992));
		achievement.setDifficulty(3);
		achievement.setCategory(135);
		achievement.setProgress(0, spanishAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623980));
		achievement.setDifficulty(1);
		achievement.setCategory(147);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623981));
		achievement.setDifficulty(2);
		achievement.setCategory(147);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623979));
		achievement.setDifficulty(3);
		achievement.setCategory(147);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623999));
		achievement.setDifficulty(1);
		achievement.setCategory(158);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131624000));
		achievement.setDifficulty(2);
		achievement.setCategory(158);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
		
		achievement = new LevelAchievement(res.getString(2131623998));
		achievement.setDifficulty(3);
		achievement.setCategory(158);
		achievement.setProgress(0, foodAllItems);
		addLevel(achievement);
	}
	
	/**
	 * Registers an achievement in the list, the id map and the category map. The inner array for a
	 * category is created the first time that category is seen.
	 */
	private void addLevel(LevelAchievement achievement) {
		levelAchievements.add(achievement);
		achievementsById.put(achievement.getKey(), achievement);
		if (levelsByCategory.get(achievement.getCategory(), null) == null) {
			levelsByCategory.append(achievement.getCategory(), new SparseArray<LevelAchievement>(3));
		}
		// Difficulties arrive as 1, 2, 3 within each category, so append keeps the inner keys
		// sorted.
		levelsByCategory.get(achievement.getCategory()).append(achievement.getDifficulty(), achievement);
	}
}
