/*
 * Runs a session of rule-practice mini-games as a queue of GameLevel entries, showing one fragment
 * at a time in the main content container. loadLevels fills the queue (rule levels in app mode 2,
 * topic levels otherwise), showLevel builds the fragment for an entry, and advanceGame moves on
 * through a delayed Handler runnable; at the end of the queue it appends half of the shuffled
 * repeat pool and then a result entry of type 109. On reaching the result, addBonusLevels may
 * insert streak, goal and review entries. Game fragments report back through recordGameStats and
 * recordWrongWord, and onSaveInstanceState writes the whole session under the same keys onCreate
 * reads back.
 */
package com.norvotix.activities.baseGames;

import levelmodel.GameLevel;
import levelmodel.LevelsHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;
import com.google.firebase.perf.metrics.Trace;

import bonus.GoalGameFragment;
import bonus.ReviewGameFragment;
import bonus.StreakGameFragment;

import chooserule.ChooseRuleFragment;

import database.DatabaseHelper;

import gamebase.GameActivity;

import gamedata.GameEvent;
import gamedata.UserDataHolder;
import gamedata.UserGameRecord;

import levelgames.Game101Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lifecycle.AppLifecycle;

import dialogs.ConfirmDialog;

import analytics.AnalyticsLogger;

import perf.PerformanceMonitor;

import words.WrongWord;
import words.WrongWordsHolder;

import tracking.TimeTracker;

import rulegames.Game102Fragment;
import rulegames.Game105Fragment;
import rulegames.Game106Fragment;
import rulegames.Game107Fragment;
import rulegames.Game108Fragment;
import rulegames.Game109Fragment;
import rulegames.Game121Fragment;

public class RulesActivity extends GameActivity {

    /**
     * The play queue, indexed by currentGameIndex. It grows during a session: repeat levels, the
     * result entry and bonus entries are added to it. Null means no session is loaded yet, which
     * makes showCurrentGame load a fresh one.
     */
    public ArrayList<GameLevel> levels;
    /**
     * Pool of levels to repeat. When the last queued level is reached, advanceGame appends a
     * shuffled half of it to levels and then clears it.
     */
    public ArrayList<GameLevel> repeatLevels;
    public Fragment currentFragment;
    public String fragmentTag;
    /**
     * Position in levels of the game being shown or about to be shown. scheduleNextGame's runnable
     * reads it when it fires, not when it is posted.
     */
    public int currentGameIndex = 0;
    /**
     * Set once the repeat levels have been appended. It is passed to each game fragment and kept
     * across state restore.
     */
    public boolean repeatingGamesState;
    public int repeatIndex = 0;
    /**
     * Game time in milliseconds: timeInGame is the total from earlier stretches, and timeOnStart
     * is when the current stretch began. onPause adds the open stretch to timeInGame and onResume
     * starts a new one; showLevel resets both for each new game.
     */
    public long timeInGame, timeOnStart;
    public ArrayList<UserGameRecord> userData;
    public ArrayList<WrongWord> userWrongWords;
    /**
     * Number of scored games, used as the divisor for the per-game percentage in recordGameStats.
     * loadLevels sets it.
     */
    public int iterationsSize = 0;
    /**
     * True from the moment a next game is scheduled until its runnable shows it. It is saved with
     * the state so that onResume can reschedule a transition that onPause cancelled.
     */
    public boolean shouldOpenNextGame;
    public Runnable pendingRunnable;
    public Handler handler;
    /**
     * Two counters that game fragments read and replace through getAnswersInRow and
     * setAnswersInRow. clearRulesState resets them to zeros.
     */
    public int[] answersInRow = new int[2];
    public int dashboardTopicId;
    public int dashboardSubtopicId;
    public boolean tutorialAlphabet;

    public ArrayList<String> topicIds = new ArrayList<>();

    /**
     * Time spent in the app that has not yet been written to the daily learning time.
     * inAppStartTime is when the current stretch began; 0 means no stretch is open.
     */
    public long inAppDuration = 0L;
    public long inAppStartTime = 0L;
    /**
     * Each of these is set at most once per session by addBonusLevels, so the streak and goal
     * screens are inserted only once. Both are kept across state restore.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;

    /**
     * Set to 109 once the result entry is appended. updateProgressBar then reports full progress.
     */
    public int iterationType = 0;

    public boolean paused = false;

    public RulesActivity()
    {
        AppLifecycle.setActivity(new WeakReference<>(this));
        AnalyticsLogger.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    /**
     * Back press goes through the same exit path as an exit event from the bus.
     */
    @Override
    public void onBackPressed() {
        handleExitRequest();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Performance trace covering the whole of onCreate; it is stopped as the last step.
        Trace myTrace = PerformanceMonitor.startTrace("RulesActivity");

        super.onCreate(savedInstanceState);

        AppUtils.prepareActivity(this);

        // Intent extras are read on both fresh and restored starts, because tutorialAlphabet
        // controls the keep-screen-on flag in either case.
        if (getIntent()!=null && getIntent().getExtras()!=null)
        {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet", false);
            String[] topics = getIntent().getExtras().getStringArray("TopicsID");
            // The default empty topicIds list is kept when the extra is missing or empty.
            if (topics != null && topics.length > 0)
                topicIds = new ArrayList<String>(Arrays.asList(topics));
        }

        SettingsUtils.saveAppState(this, 1, 0);

        if (tutorialAlphabet)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restored start: every key here mirrors one written in onSaveInstanceState, so a key
        // renamed in one place must be renamed in the other.
        if (savedInstanceState != null)
        {
            LevelsHolder holder_passed = (LevelsHolder) savedInstanceState.getSerializable("alphabet_data_levels");
            if (holder_passed != null)
                levels = holder_passed.getLevels();

            LevelsHolder holderFalse_passed = (LevelsHolder) savedInstanceState.getSerializable("alphabet_data_levels_false");
            if (holderFalse_passed != null)
                repeatLevels = holderFalse_passed.getLevels();

            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            fragmentTag = savedInstanceState.getString("fragmentTAG");

            repeatingGamesState = savedInstanceState.getBoolean("RepeatingGamesState");
            timeInGame =  savedInstanceState.getLong("TimeInGame");
            timeOnStart =  savedInstanceState.getLong("TimeOnStart");
            iterationsSize =  savedInstanceState.getInt("iterations_size");

            dashboardTopicId = savedInstanceState.getInt("DashboardTopicID");
            dashboardSubtopicId = savedInstanceState.getInt("DashboardSubtopicId");
            topicId = savedInstanceState.getInt("TopicID");
            subtopicId = savedInstanceState.getInt("SubtopicID");


            UserDataHolder hUser = (UserDataHolder) savedInstanceState.getSerializable("UserDataDB");

            if (hUser!=null)
                userData = hUser.getRecords();

            WrongWordsHolder hWrong = (WrongWordsHolder) savedInstanceState.getSerializable("UserWrongWords");

            if (hWrong!=null)
                userWrongWords = hWrong.getWords();

            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");

            // answersInRow is taken as saved. It is written unconditionally on save, so the stored
            // array comes back.
            this.answersInRow = savedInstanceState.getIntArray("AnswersInRow");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0L);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);

            // The rule chooser is not stored as a fragment on save. It is rebuilt here without
            // animation, which also reattaches its selection listener.
            if ("RulesChooseRule".equalsIgnoreCase(this.fragmentTag)) {
                showChooseRule(false);
            } else {

                FragmentManager manager = getSupportFragmentManager();
                // Other game fragments come back from the fragment manager under their saved tag.
                // If none is found, nothing is placed in the container here.
                this.currentFragment = manager.getFragment(savedInstanceState, this.fragmentTag);
                if (this.currentFragment != null) {
                    manager.n()
                            .s(R.id.mainContentFragments, this.currentFragment, this.fragmentTag)
                            .i();
                }
            }
        }
        else
        {

            // Fresh start: the dashboard ids come from the intent, falling back to the current
            // topicId and subtopicId when the extras lack them.
            if (getIntent()!=null && getIntent().getExtras()!=null)
            {
                this.dashboardTopicId = getIntent().getExtras().getInt("TopicID", this.topicId);
                this.dashboardSubtopicId = getIntent().getExtras().getInt("SubtopicID", this.subtopicId);

            }

            prepareInitialGame();
        }


        myTrace.stop();
    }

    /**
     * Picks the first screen of a session: the rule chooser in app mode 2 (unless in the alphabet
     * tutorial), otherwise the game queue.
     */
    public final void prepareInitialGame()
    {
        if (this.appMode == 2 && !tutorialAlphabet)
        {
            //Show Choose rule from the beginning
            showChooseRule(true);
        }
        else
        {
            if (tutorialAlphabet)
            {
                // In the tutorial the dashboard subtopic serves as the topic. The subtopic then
                // becomes the first media row of type 9 under it, ordered by OrderID. If the query
                // returns no row, subtopicId keeps its previous value.
                this.topicId = this.dashboardSubtopicId;

                String queryC = "Select MediaID, InfoS1, InfoS2 from Media where LanguageID = " + languageId
                        + " and TypeID = 9 and ParentMediaID = " + this.topicId + " order by OrderID ASC Limit 1";
                Cursor c = DatabaseHelper.getInstance(this).runQuery(queryC);
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        this.subtopicId = c.getInt(0);
                    }
                    c.close();
                }

            }

            showCurrentGame();
        }
    }

    /**
     * Shows whatever the session currently has. With no queue it resets both indices and loads
     * levels; with a queue but no fragment it builds the level at currentGameIndex; otherwise it
     * puts the existing fragment back in the container.
     */
    public final void showCurrentGame()
    {
        if (this.levels == null)
        {
            this.levels = new ArrayList<>();
            this.repeatLevels = new ArrayList<>();

            this.repeatIndex = 0;
            this.currentGameIndex = 0;

            loadLevels();
        }
        else
        {
            if (this.currentFragment == null)
                showLevel(this.currentGameIndex);
            else
            {
                getSupportFragmentManager()
                        .n()
                        .r(R.id.mainContentFragments, this.currentFragment)
                        .i();
            }
        }
    }

    /**
     * Loads the queue for the current mode and shows its first entry, or startFragment if one is
     * set. An empty or null result leaves the screen and iterationsSize unchanged.
     */
    public final void loadLevels()
    {
        if (this.appMode == 2)
            this.levels = loadRuleLevels();
        else
            this.levels = loadTopicLevels(this.topicIds);

        if (this.levels!=null && !this.levels.isEmpty()) {

            if (startFragment == null) {
                // currentGameType is taken from the first level before showLevel, so showLevel's
                // check against type 101 sees the right previous type.
                this.currentGameType = this.levels.get(0).getType();
                showLevel(this.currentGameIndex);
            } else {

                getSupportFragmentManager()
                        .n()
                        .r(R.id.mainContentFragments, startFragment)
                        .i();
            }

            // In rule mode the last level does not count as a scored game, and an extra level
            // removes one more from the count. For example, 6 rule levels give iterationsSize 5,
            // or 4 with extraLevel; 6 topic levels give 6.
            if (this.appMode == 2)
            {
                iterationsSize = levels.size()-1;

                if (extraLevel)
                    iterationsSize = levels.size()-2;
            }
            else
                iterationsSize = levels.size();
        }
    }



    public int[] getAnswersInRow()
    {
        return this.answersInRow;
    }

    public ArrayList<UserGameRecord> getUserData()
    {
        return this.userData;
    }

    public long getInAppDuration()
    {
        return inAppDuration;
    }

    /**
     * Starts a new in-app stretch from now with nothing accumulated. It is called after the
     * accumulated time has been written to the tracker.
     */
    public void resetInAppTimer()
    {
        inAppDuration = 0L;
        inAppStartTime = AppUtils.currentTimeMillis();
    }

    public ArrayList<WrongWord> getUserWrongWords()
    {
        return this.userWrongWords;
    }


    /**
     * Called by game fragments when a game ends. It computes time and percentage for the game and
     * merges them into userData under the key (gameID, topicID, subtopicID, gameType).
     */
    public void recordGameStats(int topicID, int subtopicID, int gameID, int gameType, int trueAnswers, int wrongAnswers)
    {

        //Calculate Time Spent In Game
        long timeInGameFinal = timeInGame + (AppUtils.currentTimeMillis() - timeOnStart);
        // Flower and bee counts for this game come from the base activity's getFlowers and
        // getBees.
        int diffFlower = getFlowers();
        int diffBee = getBees();

        float percentage = 0;
        // Subtopic 101 records no time and a percentage of 0.
        if (subtopicID == 101)
        {
            //Level Showing USER (Levels of user)
            timeInGameFinal = 0;
        }
        else {

            // Only a game with no mistakes earns a share of progress. For example, with
            // iterationsSize 5 that share is 1/5 = 0.2; with extraLevel and iterationsSize 4 it is
            // 0.9/4 = 0.225. Game 121 instead earns a flat 0.1, and only if it had at least one
            // right answer.
            if (wrongAnswers == 0)
            {
                //no mistakes = 1/iterationsSize percent
                if (gameID == 121)
                {
                    if (trueAnswers > 0)
                        percentage = 0.1f;
                }
                else
                {
                    if (this.extraLevel)
                        percentage = 0.9f/iterationsSize;
                    else
                        percentage = 1f/iterationsSize;
                }

            }
        }

        // A game timed at 60 seconds or more is recorded as 30 seconds. For example, 75000 ms is
        // recorded as 30000 ms, while 59999 ms is kept.
        if ((timeInGameFinal/1000) >= 60)
            timeInGameFinal = 30000;

        StringBuilder n = new StringBuilder();
        n.append(timeInGame).append(" ");
        n.append(timeOnStart).append(" ");
        n.append(timeInGameFinal).append(" ");
        n.append(wrongAnswers).append(" ");
        n.append(percentage).append(" ");
        n.append(iterationsSize);

        if (userData == null || userData.isEmpty())
        {
            if (userData == null)
                userData = new ArrayList<>();

            UserGameRecord dataRecord = new UserGameRecord(topicID, subtopicID, gameID, gameType,
                    diffFlower, diffBee, percentage, trueAnswers, wrongAnswers, timeInGameFinal, dashboardTopicId);
            userData.add(dataRecord);
        }
        else
        {
            // The loop does not stop at the first match, so the last matching record is the one
            // updated. A match replaces that record with one whose flowers, bees, percent, answers
            // and time are the old values plus this game's.
            int founded = -1;
            for (int i = 0; i < userData.size(); i++)
            {
                if (userData.get(i).getGameId() == gameID && userData.get(i).getTopicId() == topicID
                        && userData.get(i).getSubtopicId() == subtopicID && userData.get(i).getGameType() == gameType)
                {
                    //I need to update this
                    founded = i;
                }
            }

            if (founded != -1)
            {
                userData.set(founded, new UserGameRecord(topicID, subtopicID, gameID, gameType,
                        userData.get(founded).getFlowers() + diffFlower,
                        userData.get(founded).getBees() + diffBee,
                        userData.get(founded).getPercent() + percentage,
                        userData.get(founded).getTrueAnswers() + trueAnswers,
                        userData.get(founded).getWrongAnswers() + wrongAnswers,
                        userData.get(founded).getTimeInGame() + timeInGameFinal, dashboardTopicId));
            }
            else
            {
                userData.add(new UserGameRecord(topicID, subtopicID, gameID, gameType,
                        diffFlower, diffBee, percentage, trueAnswers, wrongAnswers, timeInGameFinal, dashboardTopicId));
            }
        }

        StringBuilder m = new StringBuilder();
        m.append("GameID: ").append(gameID).append(" ");
        m.append("TopicID ").append(topicID).append(" ");
        m.append("SubtopicID ").append(subtopicID).append(" ");
        m.append("GameType ").append(gameType).append(" ");
        m.append("flowers ").append(diffFlower).append(" ");
        m.append("bees ").append(diffBee).append(" ");
        m.append("percent ").append(percentage).append(" ");
        m.append("TRUE_ANSWERS ").append(trueAnswers).append(" ");
        m.append("WRONG_ANSWERS ").append(wrongAnswers).append(" ");
        m.append("TIME_IN_GAME ").append(timeInGameFinal);
    }


    /**
     * Moves to the next queued level after a game ends, scheduling it with a delay. At the end of
     * the queue it first appends repeat levels, then a result entry, and finally restarts once the
     * result has been shown.
     */
    public void advanceGame(int subtopicID, long delayIteration)
    {
        if (this.levels == null || this.levels.size() <=0)
            return;

        if ( currentGameIndex == (levels.size() - 1))
        {
            // At least two repeat levels are needed, so that half of them is at least one. For
            // example, 5 repeat levels give 2 appended levels after the shuffle, and the pool is
            // then emptied, so this happens once per session.
            if (repeatLevels!=null && !repeatLevels.isEmpty() && repeatLevels.size() > 1)
            {

                Collections.shuffle(repeatLevels);
                ArrayList<GameLevel> sublist = new ArrayList<>(repeatLevels.subList(0, repeatLevels.size() / 2));
                levels.addAll(sublist);

                //After this game iteration will repeat from middle
                repeatingGamesState = true;
                // Rewritten from the new queue size. For example, with 10 levels after appending
                // and repeatIndex 0, it becomes 11.
                repeatIndex = (levels.size() + 1) - repeatIndex;
                repeatLevels.clear();

            }

        }

        if (currentGameIndex < (levels.size() - 1))
        {
            long delayNext = 0;

            // The delay depends on the finished level's type, before the index moves on. Type 121
            // waits a fixed 1500 ms, other types use AppUtils.getNextGameDelay, and a finished
            // type 101 moves on with no delay.
            delayNext = getLevelDelay(levels.get(currentGameIndex).getType(), subtopicID, delayIteration);

            if (levels.get(currentGameIndex).getType() == 101)
                delayNext = 0;

            currentGameIndex++;

            scheduleNextGame(delayNext);
        }
        else if ( currentGameIndex == (levels.size() - 1))
        {
            iterationType = 109;

            // The last entry is already the result screen, so the session ends through
            // restartRules.
            if (this.levels.get(currentGameIndex).getType() == iterationType)
            {
                //result screen reached
                restartRules();

            }
            else {

                // Otherwise an entry at the end is turned into the result entry (type 109) and
                // shown after 2 seconds. showLevel then adds bonus levels for it.
                levels.add(levels.get(0));

                levels.get(levels.size()-1).setType(iterationType);
                currentGameIndex++;
                scheduleNextGame(2000);
            }

            StringBuilder m = new StringBuilder();
            m.append("iteration: ").append(iterationType);

        }
    }

    /**
     * Updates the header progress (except during type 101), marks a transition as pending and
     * posts the runnable that shows levels[currentGameIndex] after the delay.
     */
    public final void scheduleNextGame(long delay)
    {
        if (this.currentGameType != 101)
            updateProgressBar(true);

        shouldOpenNextGame = true;

        if (handler == null)
            handler = new Handler();

        // An existing runnable is reused rather than a second one created. The runnable clears
        // itself and the handler after it runs, so the next call builds new ones.
        if (pendingRunnable == null)
        {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // If the queue was cleared before the runnable fires, it shows nothing and
                    // stays set, and shouldOpenNextGame remains true.
                    if (levels!=null && levels.size() > 0)
                    {
                        shouldOpenNextGame = false;
                        showLevel(currentGameIndex);

                        pendingRunnable = null;
                        handler = null;
                    }
                }
            };

        }

        handler.postDelayed(pendingRunnable, delay);
    }


    /**
     * Type 121 has a fixed 1500 ms delay; every other type uses the delay from AppUtils, given the
     * game's own delay and the subtopic.
     */
    public final long getLevelDelay(int type, int subtopicID, long delayFromGame)
    {
        if (type == 121)
            return 1500;

        return  AppUtils.getNextGameDelay(RulesActivity.this, delayFromGame, null, subtopicID);
    }

    /**
     * Handles both back presses and exit events. A visible overlay is closed first and nothing
     * else happens.
     */
    public void handleExitRequest()
    {
        if (isOverlayVisible())
        {
            hideOverlay();
            return;
        }

        // The pause prompt applies only when there is recorded progress and the screen is neither
        // the result (109) nor the rule chooser (10). Otherwise the session ends at once through
        // restartRules.
        if (userData != null && !userData.isEmpty() && currentGameType!=109 && currentGameType!=10)
        {
            //добавление времени до паузы
            timeInGame += (AppUtils.currentTimeMillis() - timeOnStart);
            timeOnStart = AppUtils.currentTimeMillis();

            onPause();

            ConfirmDialog dialog = new ConfirmDialog(RulesActivity.this);

            String mess = getResources().getString(R.string.dialog_pause_game_message);
            // A score of zero or less selects the alternate message text.
            if (score <= 0)
                mess = getResources().getString(R.string.dialog_pause_game_message_be);

            dialog.setContent(getResources().getString(R.string.dialog_pause_game_title),
                    mess,
                    getResources().getString(R.string.dialog_pause_game_question),
                    getResources().getString(R.string.button_yes),
                    getResources().getString(R.string.button_no),
                    false, 2131230882);
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public boolean onPositive() {
                    // Yes ends the session through restartRules; No resumes the timers and any
                    // pending transition through onResume.
                    restartRules();
                    return false;
                }

                @Override
                public boolean onNegative() {
                    onResume();
                    return false;
                }
            });

            return;
        }


        restartRules();

    }

    /**
     * Starts the session over from scratch: all state is cleared, so showCurrentGame loads a new
     * queue.
     */
    public void resetToStart()
    {
        clearRulesState();

        showCurrentGame();
    }

    /**
     * Clears the session back to its initial values, including the base-class score, bonusScore,
     * extraLevel and startFragment. showStreak, showGoal and the in-app timers are not touched.
     */
    public final void clearRulesState()
    {
        repeatingGamesState = false;
        currentFragment = null;
        fragmentTag = null;
        currentGameIndex = 0;

        levels = null;
        repeatLevels = null;

        userData = null;
        userWrongWords = null;

        timeInGame = 0;
        timeOnStart = 0;

        repeatIndex = 0;
        iterationsSize = 0;

        answersInRow = new int[2];

        this.score = 0;
        this.bonusScore = 0;
        this.extraLevel = false;

        // The handler and runnable references are dropped and shouldOpenNextGame is cleared here.
        handler = null;
        pendingRunnable = null;
        shouldOpenNextGame = false;

        this.startFragment = null;

        iterationType = 0;

    }


    /**
     * Ends a run. In rule mode (outside the tutorial) it clears the state and shows the chooser
     * again. From the chooser itself (type 10), or in the tutorial or other modes, it closes the
     * game.
     */
    public void restartRules()
    {
        currentGameIndex =0;

        if (this.appMode == 2 && this.currentGameType != 10 && !tutorialAlphabet)
        {
            //show choose rule again
            clearRulesState();
            showChooseRule(true);
        }
        else
        {
            closeGame();

        }

    }

    /**
     * Called by showLevel before the level's type is read again. On the result entry (109) it may
     * insert streak (30) and goal (31) levels before the last entry, and may append a review level
     * (35).
     */
    public final void addBonusLevels(int type)
    {
        // The time-based checks run only while neither bonus screen has been added yet this
        // session.
        if (type == 109 && !showStreak && !showGoal) {

            accumulateInAppDuration();

            TimeTracker timeTracker = new TimeTracker();

            // Learning time already stored for today. A value of zero means this is the first
            // session of the day, which is the condition for the streak screen.
            long dbTime = timeTracker.getLearningTime(RulesActivity.this, languageId, AppUtils.getCurrentDay());

            if (dbTime == 0 && SettingsUtils.isStreakEnabled(RulesActivity.this))
            {
                showStreak = true;
                // Inserting at size-1 puts the bonus level at the result entry's own index, since
                // showLevel is called with the last index. The result entry moves back by one, so
                // showLevel's next read picks up the bonus level. With both bonuses the queue ends
                // 30, 31, 109.
                this.levels.add(this.levels.size() - 1, new GameLevel(30));
            }

            long fullTime = dbTime + getInAppDuration();
            // The daily goal is set in minutes and converted to milliseconds. For example, a
            // 10-minute goal gives 600000 ms; 420000 ms stored plus 240000 ms in the app makes
            // 660000, which reaches it.
            long goalLimit = goalManager.getDailyGoalMinutes(RulesActivity.this) * 1000L * 60L;

            if (!showGoal && SettingsUtils.isDailyGoalEnabled(RulesActivity.this) && fullTime >= goalLimit) {
                showGoal = true;
                this.levels.add(this.levels.size() - 1, new GameLevel(31));
            }

            // The in-app time banked so far is written to today's learning time and then zeroed,
            // so it is not counted twice.
            if (getInAppDuration() > 0) {
                timeTracker.addLearningTime(RulesActivity.this, languageId, getInAppDuration());
                resetInAppTimer();
            }
        }

        if (type == 109)
        {
            // The review level is added at most once in a row: only when the last entry is not
            // already a review and AppUtils decides a review is due.
            if (this.levels.get(this.levels.size() - 1).getType() != 35
                    && AppUtils.shouldShowReview(RulesActivity.this, getFlowers(), reviewLevel))
                this.levels.add(new GameLevel(35));
        }
    }

    /**
     * Adds the open stretch to inAppDuration and closes it. The guard on a zero start makes
     * repeated calls (from onPause, addBonusLevels and showLevel) count each stretch once.
     */
    public final void accumulateInAppDuration()
    {
        if (inAppStartTime > 0) {
            inAppDuration += (AppUtils.currentTimeMillis() - inAppStartTime);
            inAppStartTime = 0;
        }
    }

    public void updateProgressBar(boolean animated)
    {
        if (levels == null || levels.isEmpty())
            return;

        // Half of the repeat pool is counted in advance, because that many levels will be appended
        // later. For example, 8 levels, 4 repeat levels and index 3 give 3 / 10 = 0.3.
        int repSize = repeatLevels != null && !repeatLevels.isEmpty() ? repeatLevels.size()/2 : 0;
        float size = (float)(this.levels.size() + repSize);
        float index = this.currentGameIndex;
        float progress;

        // Once the result entry exists, the bar shows full progress.
        if (this.iterationType == 109)
            progress = 1.0f;
        else
            progress = index/size;

        StringBuilder h = new StringBuilder();
        h.append("iteration: ").append(this.iterationType).append(", ");
        h.append("repSize: ").append(repSize).append(", ");
        h.append("currentSize: ").append(this.levels.size()).append(", ");
        h.append("size: ").append(size).append(", ");
        h.append("index: ").append(this.currentGameIndex).append(", ");
        h.append("progress: ").append(progress);

        pushProgress(animated, progress);
    }

    public void pushProgress(boolean animated, float progress)
    {
        updateHeaderProgress(animated, progress);
    }

    /**
     * Called by game fragments for each answered word. It merges into userWrongWords under the key
     * (topicID, subtopicID, gameID, gameType, wordID), adding 1 to the wrong count or the right
     * count.
     */
    public void recordWrongWord(int topicID, int subtopicID, int gameID, int gameType, int wordID, boolean correct)
    {
        int wrongCount = !correct ? 1 : 0;

        if (userWrongWords == null)
            userWrongWords = new ArrayList<>();

        if (!userWrongWords.isEmpty())
        {
            int founded = -1;
            for (int i = 0; i < userWrongWords.size(); i++)
            {
                if (userWrongWords.get(i).getTopicId() == topicID && userWrongWords.get(i).getSubtopicId() == subtopicID
                        && userWrongWords.get(i).getGameId() == gameID && userWrongWords.get(i).getGameType() == gameType
                        && userWrongWords.get(i).getWordId() == wordID)
                {
                    founded = i;
                }
            }

            // The existing entry is replaced by one with the summed counts and the latest answer's
            // correctness. With no match a new entry starts with counts 1/0 or 0/1.
            if (founded != -1)
            {
                // accumulate the counters of the existing entry
                userWrongWords.set(founded, new WrongWord(topicID, subtopicID, gameID, gameType,
                        userWrongWords.get(founded).getWordId(),
                        wrongCount + userWrongWords.get(founded).getWrongCount(),
                        userWrongWords.get(founded).getRightCount() + (correct ? 1 : 0), correct));
            }
            else
            {
                userWrongWords.add(new WrongWord(topicID, subtopicID, gameID, gameType, wordID, wrongCount, correct ? 1 : 0, correct));
            }
        }
        else
        {
            userWrongWords.add(new WrongWord(topicID, subtopicID, gameID, gameType, wordID, wrongCount, correct ? 1 : 0, correct));
        }
    }

    /**
     * Builds and shows the fragment for levels[level], after updating the header and restarting
     * the game timer. It does nothing when the queue is empty; a type with no matching case sets
     * currentGameType but leaves the container as it is.
     */
    public void showLevel(final int level)
    {
        StringBuilder mess = new StringBuilder();
        mess.append(level).append(" ").append(this.currentGameType);

        if (levels!=null && levels.size() > 0)
        {
            // This call may insert bonus levels at this index, so the type is read again
            // afterwards rather than kept from this call.
            addBonusLevels(this.levels.get(level).getType());

            // next levels depending on the type
            final Bundle args = new Bundle();

            // The header is told the next level has started when play moves from a type 101 screen
            // to another type. That is why currentGameType is compared before it is overwritten.
            boolean nextL = false;
            if (currentGameType == 101 && this.levels.get(level).getType() != 101)
                nextL = true;

            int diffValue = this.levels.get(level).getType();
            this.currentGameType = diffValue;

            if (diffValue != 101)
            {
                String title;

                // In app mode 4 the result screen gets the review title; other levels use the
                // generic title for their type.
                if (diffValue == 109 && appMode == 4)
                    title = getResources().getString(R.string.end_game_title_review);
                else
                    title = AppUtils.getGameTitle(this, 1,  diffValue);

                setupHeader(1, diffValue, title, nextL);
            }


            try {
                args.putSerializable("alphabetLearnLevelsData", this.levels.get(level));
                args.putInt("position", level);
                args.putBoolean("RepeatingGamesState", repeatingGamesState);

                args.putInt("iterations_size", iterationsSize);
                args.putBoolean("firstRule", firstRule);

                args.putBoolean("tutorialAlphabet", tutorialAlphabet);

                //Notification Preparing
                args.putInt("NotifWordID", -1);
                args.putInt("NotifRuleID", -1);

                // Every level starts with a new game timer, so recordGameStats measures only this
                // game.
                timeInGame = 0;
                timeOnStart = AppUtils.currentTimeMillis();

                switch (this.currentGameType)
                {
                    case 101:
                    {
                        Game101Fragment f101 = new Game101Fragment();
                        f101.setArguments(args);

                        currentFragment = f101;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 102:
                    {
                        Game102Fragment f102 = new Game102Fragment();
                        f102.setArguments(args);

                        currentFragment = f102;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 105:
                    {
                        Game105Fragment f105 = new Game105Fragment();
                        f105.setArguments(args);

                        currentFragment = f105;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 106:
                    {
                        Game106Fragment f106 = new Game106Fragment();
                        f106.setArguments(args);

                        currentFragment = f106;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 107:
                    {
                        Game107Fragment f107 = new Game107Fragment();
                        f107.setArguments(args);

                        currentFragment = f107;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 108:
                    {
                        Game108Fragment f108 = new Game108Fragment();
                        f108.setArguments(args);

                        currentFragment = f108;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 109:
                    {
                        // Entering the result screen banks the in-app stretch before the time
                        // checks in later bonus screens.
                        accumulateInAppDuration();

                        Game109Fragment fResult = new Game109Fragment();
                        fResult.setArguments(args);
                        currentFragment = fResult;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 121:
                    {
                        Game121Fragment f121 =  new Game121Fragment();
                        f121.setArguments(args);

                        currentFragment = f121;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 30:
                    {
                        // Bonus screens (streak, goal, review) get the same arguments plus an app
                        // id and game type.
                        args.putInt("AppID", 1);
                        args.putInt("gameType", 2);

                        StreakGameFragment s =  new StreakGameFragment();
                        s.setArguments(args);

                        currentFragment = s;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 31:
                    {
                        args.putInt("AppID", 1);
                        args.putInt("gameType", 2);

                        GoalGameFragment g =  new GoalGameFragment();
                        g.setArguments(args);

                        currentFragment = g;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                    case 35:
                    {
                        args.putInt("AppID", 1);
                        args.putInt("gameType", 2);

                        ReviewGameFragment r =  new ReviewGameFragment();
                        r.setArguments(args);

                        currentFragment = r;
                        replaceContentFragment(currentFragment, level);
                        break;
                    }
                }
            }
            catch (RuntimeException e)
            {
                // A runtime failure while building a fragment is logged and the level is not
                // shown; nothing reschedules it.
                Log.e("exception", "" + e);
            }
        }
    }


    public void setAnswersInRow(int[] rowValues)
    {
        this.answersInRow = rowValues;
    }

    public void setGameType(int type)
    {
        currentGameType = type;
    }

    /**
     * Puts the fragment in the content container tagged with its queue index as a string;
     * onSaveInstanceState later saves it under that tag. The slide direction is mirrored for
     * right-to-left layouts.
     */
    public void replaceContentFragment(Fragment fragment, int level) {


        // add the requested child fragment into the container view
        try {
            FragmentTransaction transaction = getSupportFragmentManager().n();
            transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right, AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left);
            transaction.s(R.id.mainContentFragments, fragment, Integer.toString(level));
            transaction.i();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the rule chooser, setting the game type to 10 so that exit and restart treat it as the
     * chooser screen. Its tag "RulesChooseRule" is what onCreate and onSaveInstanceState check.
     */
    public final void showChooseRule(boolean animate) {
        this.currentGameType = 10;
        this.topicId = this.dashboardSubtopicId;

        setupHeader(1, 10, "", true);

        Bundle args = new Bundle();
        args.putInt("DashboardSubtopicId", this.dashboardSubtopicId);
        args.putInt("position", 2);

        this.currentFragment = new ChooseRuleFragment( );
        this.currentFragment.setArguments(args);

        try {
            FragmentTransaction transaction = getSupportFragmentManager().n();

            // The chooser slides in from the opposite side to the game screens.
            if (animate)
                transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.animator.slide_in_from_right : R.animator.slide_in_from_left, AppUtils.isRtl(this) ? R.animator.slide_out_to_left : R.animator.slide_out_to_right);

            transaction.s(R.id.mainContentFragments, this.currentFragment, "RulesChooseRule");
            transaction.i();

            ((ChooseRuleFragment) this.currentFragment).setListener(new ChooseRuleFragment.ChooseRuleListener(){
                @Override
                public void onRuleSelected(int subtopicID, boolean videoPresent) {

                    // Setting levels to null makes showCurrentGame load the queue for the chosen
                    // rule and start from its first level.
                    levels = null; //добавлено для того чтоб форсить показ level[0]

                    subtopicId = subtopicID;
                    firstRule = videoPresent;

                    StringBuilder m = new StringBuilder();
                    m.append(" ").append(dashboardTopicId);
                    m.append(" ").append(topicId);
                    m.append(" ").append(subtopicId);
                    m.append(" ").append(firstRule);

                    showCurrentGame();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {

        paused = false;

        timeOnStart = AppUtils.currentTimeMillis();

        StringBuilder t = new StringBuilder();
        t.append("onResume").append(timeOnStart);

        if (shouldOpenNextGame)
            scheduleNextGame(500);

        inAppStartTime = AppUtils.currentTimeMillis();

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // A pending transition is cancelled, but shouldOpenNextGame stays true so onResume can
        // post it again.
        if (handler!=null && pendingRunnable !=null)
            handler.removeCallbacks(pendingRunnable);

        paused = true;

        //добавление времени до паузы
        timeInGame += (AppUtils.currentTimeMillis() - timeOnStart);
        //добавление In App времени
        accumulateInAppDuration();

        StringBuilder t = new StringBuilder();
        t.append("onPause").append(timeInGame);

    }


    @Override
    public void onStart() {
        super.onStart();

        if(!EventBus.c().j(this))
            EventBus.c().q(this);

        StringBuilder t = new StringBuilder();
        t.append("onStart").append(timeOnStart);

    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.c().s(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent messageEvent) {
        if (messageEvent != null)
        {

            StringBuilder h = new StringBuilder();
            h.append(messageEvent.getAction()).append("");


            if (messageEvent.getAction() == 1)
            {
                handleExitRequest();

            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("alphabet_data_levels", new LevelsHolder(this.levels));
        outState.putSerializable("alphabet_data_levels_false", new LevelsHolder(this.repeatLevels));
        outState.putInt("currentGameIndex", this.currentGameIndex);

        FragmentManager manager = getSupportFragmentManager();

        // The current fragment's tag is saved only when the fragment manager holds a fragment
        // under that tag.
        if (this.currentFragment!=null && this.currentFragment.getTag() != null && manager.j0(this.currentFragment.getTag()) != null ) {

            outState.putString("fragmentTAG", this.currentFragment.getTag());

            // The rule chooser saves only its tag; onCreate rebuilds it with showChooseRule.
            if (!this.currentFragment.getTag().equalsIgnoreCase("RulesChooseRule"))
                manager.putFragment(outState, this.currentFragment.getTag(), this.currentFragment);
        }

        outState.putBoolean("RepeatingGamesState", repeatingGamesState);
        outState.putLong("TimeInGame", timeInGame);
        outState.putLong("TimeOnStart", timeOnStart);
        outState.putInt("iterations_size", iterationsSize);
        outState.putSerializable("UserDataDB", new UserDataHolder(userData));
        outState.putBoolean("shouldOpenNextGame", shouldOpenNextGame);

        outState.putIntArray("AnswersInRow", answersInRow);

        outState.putSerializable("UserWrongWords", new WrongWordsHolder(userWrongWords));

        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);

        outState.putInt("DashboardTopicID", this.dashboardTopicId);
        outState.putInt("DashboardSubtopicId", this.dashboardSubtopicId);
        outState.putInt("TopicID", topicId);
        outState.putInt("SubtopicID", subtopicId);

    }
}
