/*
 * Runs a sequence of alphabet games, one fragment at a time, in the mainContentFragments
 * container. loadGameList builds the list from gameMode, and openGameAt turns a game id into a
 * fragment and toolbar. openNextGame advances currentGameIndex and posts the next openGameAt
 * through a Handler, restarting when the list runs out. timeInGame and timeOnStart time the
 * current game for saveGameResult. inAppDuration and segmentStart collect session time, which
 * checkRewards credits to TimeTracker and uses to insert streak, goal and review screens. State
 * saved in onSaveInstanceState is read back in onCreate.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import abcdata.AbcGameItem;
import abcdata.AlphabetData;

import alphabet.Game108Fragment;
import alphabet.Game111Fragment;
import alphabet.Game112Fragment;
import alphabet.Game113Fragment;
import alphabet.Game115Fragment;
import alphabet.Game116Fragment;
import alphabet.Game117Fragment;
import alphabet.Game127Fragment;
import alphabet.Game128Fragment;
import alphabet.Game129Fragment;
import alphabet.StandardGameFragment;

import base.BaseActivity;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;
import com.google.firebase.perf.metrics.Trace;

import dialogs.ConfirmDialog;

import intro.Game110Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lifecycle.AppLifecycle;

import logging.AnalyticsLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import performance.PerformanceMonitor;

import results.GameEvent;
import results.UserDataHolder;
import results.UserGameRecord;

import rewards.GoalGameFragment;
import rewards.ReviewGameFragment;
import rewards.StreakGameFragment;

import timing.TimeTracker;

public class AbcActivity extends BaseActivity {

    /**
     * Holds the fragment that openGameAt shows for non-group ids, and it is the one saved in
     * onSaveInstanceState. Ids 112 to 115 go to groupFragment instead, so this field keeps its
     * previous value when one of those opens.
     */
    public Fragment currentFragment;
    public String fragmentTag;
    /**
     * Position in games of the game shown or about to be shown. openNextGame increments it before
     * the delay, so while a next game is pending it already points at that game.
     */
    public int currentGameIndex = 0;

    /**
     * Null until restoreFragment or onCreate fills it. checkRewards may insert items 30 and 31
     * before the last entry and append 35 at the end.
     */
    public ArrayList<AbcGameItem> games;
    /**
     * Per-game totals merged by saveGameResult; this stays null until the first save.
     */
    public ArrayList<UserGameRecord> gameResults;
    /**
     * Active time of the current game is timeInGame plus now minus timeOnStart. Pauses fold the
     * running part into timeInGame and resumes move timeOnStart, so paused time is not counted.
     */
    public long timeInGame, timeOnStart;
    public boolean tutorialAlphabet;

    public Handler handler;
    public Runnable nextGameRunnable;
    /**
     * True from scheduleNextGame until the posted runnable opens the game. onPause removes the
     * callback but leaves this set, so onResume can post it again.
     */
    public boolean shouldOpenNextGame;

    /**
     * Session time in milliseconds not yet credited to TimeTracker. segmentStart is the start of
     * the open segment, and 0 means no segment is open.
     */
    public long inAppDuration = 0;
    public long segmentStart = 0;
    /**
     * These flags stop the streak and goal screens from being inserted more than once per run.
     * Both survive recreation through the saved state, and resetState leaves them untouched.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;

    public AbcActivity()
    {
        AppLifecycle.attach(new WeakReference<>(this));
        AnalyticsLogger.getInstance().setKey("LocaleUtils", "LocaleUtils");
    }


    /**
     * Closes the open segment and adds it to inAppDuration. Clearing segmentStart keeps a second
     * call, such as checkRewards after onPause, from counting the same segment again. Example:
     * segmentStart 10000 and now 25000 add 15000.
     */
    public final void updateInAppDuration() {
        if (segmentStart > 0) {
            inAppDuration += AppUtils.getCurrentTime() - segmentStart;
            segmentStart = 0;
        }
    }

    /**
     * Acts only when the game about to open is 117. The streak and goal part runs while neither
     * flag is set, and it also flushes session time to TimeTracker. The review part then decides
     * on appending game 35.
     */
    public final void checkRewards(int game) {
        if(game == 117 && !showStreak && !showGoal) {
            updateInAppDuration();

            TimeTracker tracker = new TimeTracker();
            // Time already recorded for this course today; 0 means nothing is stored yet, and that
            // is what brings in the streak screen.
            long totalTime = tracker.getTime(this, courseId, AppUtils.getCurrentDay());

            if (totalTime == 0 && SettingsUtils.isStreakEnabled(this)) {
                showStreak = true;
                // Inserting at size - 1 puts the new item before the current last entry: in a list
                // of 5 it takes index 4, and the old last item moves to index 5.
                games.add(games.size() - 1, new AbcGameItem(30));
            }

            // Adds this session's unflushed time to today's stored time before comparing the total
            // with the goal.
            long inAppTime = totalTime + getInAppDuration();
            long targetMinutes = goalManager.getGoalMinutes(this);
            // The factors multiply a long, so the product cannot overflow int. A 10 minute goal
            // gives 10 * 1000 * 60 = 600000 ms, and 480000 stored plus 150000 in session (630000)
            // reaches it.
            long targetMs = targetMinutes * 1000 * 60;

            if(!showGoal && SettingsUtils.isGoalEnabled(this) && inAppTime >= targetMs) {
                showGoal = true;
                games.add(games.size() - 1, new AbcGameItem(31));
            }

            // Credits the session time after the checks. resetInAppDuration then zeroes it and
            // opens a new segment at now, so the same time is not added twice.
            if(getInAppDuration() > 0) {
                tracker.addTime(this, courseId, getInAppDuration());
                resetInAppDuration();
            }
        }

        // Runs whether or not the reward block did. Checking that the last item is not already 35
        // stops repeated visits to game 117 from appending several review screens.
        if(game == 117) {
            if(games.get(games.size() - 1).getGameId() != 35
                    && AppUtils.shouldShowReview(this, getFlowers(), reviewState)) {
                games.add(new AbcGameItem(35));
            }
        }
    }


    public void restartGames() {
        currentGameIndex = 0;
        finishGames();
    }

    public ArrayList<UserGameRecord> getGameResults() {
        return gameResults;
    }
    public long getInAppDuration() {
        return inAppDuration;
    }
    /**
     * Covers three cases. With no list it builds one from scratch; with a list but no fragment it
     * opens the game at currentGameIndex; otherwise it puts the existing currentFragment back into
     * mainContentFragments.
     */
    public final void restoreFragment() {
        if (games == null) {
            games = new ArrayList<>();
            currentGameIndex = 0;
            loadGameList();
        } else if (currentFragment == null) {
            openGameAt(currentGameIndex);
        } else {
            getSupportFragmentManager().n().r(R.id.mainContentFragments, currentFragment).i();
        }
    }

    /**
     * gameMode 1 selects buildIntroGames and any other mode selects buildGames. When the result is
     * null or empty, nothing is opened.
     */
    public final void loadGameList() {
        games = (gameMode == 1) ? buildIntroGames() : buildGames();
        if (games != null && !games.isEmpty()) {
            timeInGame = 0;
            if (currentFragment == null) {
                // currentGameId is set to the first id before opening, because openGameAt reads
                // the previous id to decide whether to hide the toolbar.
                currentGameId = games.get(0).getGameId();
                openGameAt(currentGameIndex);
            } else {
                getSupportFragmentManager().n().r(R.id.mainContentFragments, currentFragment).i();
            }
        }
    }

    /**
     * Games 112, 113 and 114 wait a fixed 1500 ms. Others get a delay from AppUtils.getAnswerDelay
     * based on the time spent and the subtopic.
     */
    public final long getNextGameDelay(int type, int subTopic, long timeInGame) {
        if (type == 112 || type == 114 || type == 113) return 1500;
        return AppUtils.getAnswerDelay(this, timeInGame, null, subTopic);
    }

    /**
     * Advances only while a later item exists. With 5 games and index 3 it moves to 4 and
     * schedules that game; at index 4 the check 5 < 5 fails and restartGames runs instead.
     */
    public void openNextGame(int subTopicID, long timeInGame) {
        if (currentGameIndex + 1 < games.size()) {
            currentGameIndex++;
            int type = games.get(currentGameIndex).getGameId();
            scheduleNextGame(getNextGameDelay(type, subTopicID, timeInGame));
        } else {
            restartGames();
        }
    }
    /**
     * Updates the progress bar for the already incremented index at once, then posts
     * openGameAt(currentGameIndex) after the delay. The handler and runnable are created lazily,
     * and the runnable clears both after it runs, so the next call makes fresh ones.
     */
    public final void scheduleNextGame(long delay) {
        AnalyticsLogger.getInstance().setKey("gamaCorrect",
                "openNextIteration"
        );

        updateProgress(true);
        shouldOpenNextGame = true;

        if(handler == null) {
            handler = new Handler();
        }

        if(nextGameRunnable == null) {
            nextGameRunnable = new Runnable() {
                @Override
                public void run() {
                    AnalyticsLogger.getInstance().setKey("shouldOpenNextGame",
                            "run"
                    );

                    // With no list, the runnable does nothing and leaves shouldOpenNextGame, the
                    // handler and the runnable as they are.
                    if(games != null && games.size() > 0) {
                        shouldOpenNextGame = false;

                        openGameAt(currentGameIndex);

                        nextGameRunnable = null;
                        handler = null;
                    }
                }
            };
        }

        // In test mode the delay is 200 ms whatever value was passed.
        handler.postDelayed(
                nextGameRunnable,
                AppUtils.isTestMode() ? 200 : delay
        );
    }

    /**
     * Has three outcomes. It exits at once when canExitDirectly allows it; it finishes without
     * asking when no result is recorded or game 117 is showing; otherwise it pauses and asks for
     * confirmation.
     */
    public void handleExitRequest() {
        if (canExitDirectly()) {
            exitGame(); // exit anyway
        } else if (gameResults == null || gameResults.isEmpty() || currentGameId == 117) {
            finishGames(); // no need to confirm
        } else {
            // Folds the running time into timeInGame and restarts the clock, so the onPause call
            // that follows adds almost nothing. That onPause also removes any pending next game
            // and closes the session segment while the dialog is up.
            timeInGame += (AppUtils.getCurrentTime() - timeOnStart);
            timeOnStart = AppUtils.getCurrentTime();
            onPause();

            ConfirmDialog confirmdialog = new ConfirmDialog(this);
            confirmdialog.show(
                    getResources().getString(R.string.dialog_pause_game_title),
                    getResources().getString(scoreCount > 0 ? R.string.dialog_pause_game_message : R.string.dialog_pause_game_message_be),
                    getResources().getString(R.string.dialog_pause_game_question),
                    getResources().getString(R.string.button_yes),
                    getResources().getString(R.string.button_no),
                    false, 2131230882);
            confirmdialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public boolean onConfirm() {
                    finishGames();
                    return false;
                }
                @Override
                public boolean onCancel() {
                    // Cancelling calls onResume, which restarts both clocks and reposts a pending
                    // next game.
                    onResume();
                    return false;
                }
            });
        }
    }


    /**
     * Zeroes the credited time and starts a new segment at now rather than at 0, so time after a
     * flush keeps being counted.
     */
    public void resetInAppDuration() {
        inAppDuration = 0;
        segmentStart = AppUtils.getCurrentTime();
    }

    /**
     * Clears run state, and because games becomes null, restoreFragment rebuilds the list and
     * opens index 0. inAppDuration, segmentStart, paused, showStreak and showGoal are not changed
     * here.
     */
    public void resetState() {
        currentFragment = null;
        fragmentTag = null;
        currentGameIndex = 0;
        games = null;
        gameResults = null;
        timeInGame = 0;
        timeOnStart = 0;
        iterationsSize = 0;
        scoreCount = 0;
        attemptCount = 0;
        finished = false;
        handler = null;
        nextGameRunnable = null;
        shouldOpenNextGame = false;
        groupFragment = null;

        restoreFragment();
    }


    public void setGameId(int gameID) {
        currentGameId = gameID;
    }
    /**
     * Progress is the 1-based position over the list size: index 2 of 8 games gives 3 / 8 = 0.375.
     */
    public void updateProgress(boolean add){
        if(games != null && !games.isEmpty()){
            float game = (currentGameIndex + 1f) / games.size();
            updateProgressBar(add, game);
        }
    }
    /**
     * Skips items with ids 110, 1, 2, 3, 4 and 5 and schedules the first other one with no delay;
     * with [110, 2, 111] it picks index 2. If every item is skipped, nothing is scheduled.
     */
    public void startFirstGame() {
        for (int i = 0; i < games.size(); i++) {
            int type = games.get(i).getGameId();
            if (type != 110 && type != 2 && type != 1 && type != 3 && type != 4 && type != 5) {
                currentGameIndex = i;
                scheduleNextGame(0);
                break;
            }
        }
    }

    /**
     * index must lie inside games, because the reads before the try block call games.get(index)
     * outside the RuntimeException handler.
     */
    public void openGameAt(int index) {
        AnalyticsLogger.getInstance().setKey("rudsfldsds", index + " " + currentGameId);

        if (games == null || games.size() <= 0) {
            return;
        }

        // Збереження стріків і цілей
        if (!AppUtils.isTestMode()) {
            // checkRewards runs before the other reads of games.get(index), so an item it inserts
            // at size - 1 can take this index. Example: with 4 games and 117 at index 3, inserting
            // 30 makes index 3 the streak screen and moves 117 to index 4.
            checkRewards(games.get(index).getGameId());
        }

        // Reads currentGameId before it is overwritten below. The toolbar is hidden when moving
        // from game 110 to another id, and for game 117.
        boolean hideToolbar = (currentGameId == 110 && games.get(index).getGameId() != 110)
                || games.get(index).getGameId() == 117;

        currentGameId = games.get(index).getGameId();

        // Game 110 gets no toolbar setup.
        if (games.get(index).getGameId() != 110) {

            String title = "";

            // In gameMode 3, the game 117 screen takes the review title instead of the title from
            // AppUtils.
            if (games.get(index).getGameId() == 117 && gameMode == 3) {
                title = getResources().getString(R.string.end_game_title_review);
            } else {
                title = AppUtils.getGameTitle(this, 1, games.get(index).getGameId());
            }

            setupToolbar(1,
                    games.get(index).getGameId(),
                    title,
                    hideToolbar);
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AbcGamesData", games.get(index));
            // Both clocks restart for every game opened, so saveGameResult measures from this
            // opening.
            timeInGame = 0;
            timeOnStart = AppUtils.getCurrentTime();
            // Ids with no case here, such as 1, create nothing and leave the container as it was.
            // Cases 30, 31 and 35 add AppID and gameType 1, and cases 112, 114 and 115 add a Group
            // value equal to their id.
            switch (currentGameId) {
                case 2:
                    currentFragment = new StandardGameFragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 3:
                case 4:
                case 5:
                    currentFragment = new StandardGameFragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 30:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 1);
                    currentFragment = new StreakGameFragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 31:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 1);
                    currentFragment = new GoalGameFragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 35:
                    bundle.putInt("AppID", 1);
                    bundle.putInt("gameType", 1);
                    currentFragment = new ReviewGameFragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 110:
                    currentFragment = new Game110Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 111:
                    currentFragment = new Game111Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 112:
                    bundle.putInt("Group", 112);
                    groupFragment = new Game112Fragment();
                    groupFragment.setArguments(bundle);
                    showFragment(groupFragment, index);
                    break;
                case 113:
                    groupFragment = new Game113Fragment();
                    groupFragment.setArguments(bundle);
                    showFragment(groupFragment, index);
                    break;
                case 114:
                    bundle.putInt("Group", 114);
                    // Game 114 is shown with Game108Fragment.
                    groupFragment = new Game108Fragment();
                    groupFragment.setArguments(bundle);
                    showFragment(groupFragment, index);
                    break;
                case 115:
                    bundle.putInt("Group", 115);
                    groupFragment = new Game115Fragment();
                    groupFragment.setArguments(bundle);
                    showFragment(groupFragment, index);
                    break;
                case 116:
                    currentFragment = new Game116Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 117:
                    currentFragment = new Game117Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 127:
                    currentFragment = new Game127Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 128:
                    currentFragment = new Game128Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
                case 129:
                    currentFragment = new Game129Fragment();
                    currentFragment.setArguments(bundle);
                    showFragment(currentFragment, index);
                    break;
            }
        } catch (RuntimeException e) {
            Log.e("exception", "" + e);
            AnalyticsLogger.getInstance().setKey("exception", "" + e);
        }
    }
    /**
     * Index 0 is shown without animation; later indexes slide in, mirrored for right-to-left
     * layouts. The index as a string is passed along with the fragment, and exceptions are printed
     * and swallowed.
     */
    public void showFragment(Fragment fragmentPopup, int index) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().n();
            if (index > 0) {
                transaction.setCustomAnimations(
                        AppUtils.isRtl(this) ? R.animator.slide_in_from_left : R.animator.slide_in_from_right,
                        AppUtils.isRtl(this) ? R.animator.slide_out_to_right : R.animator.slide_out_to_left
                );
            }
            transaction.s(R.id.mainContentFragments, fragmentPopup, Integer.toString(index));
            transaction.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the tutorial and subtopic extras. It then either restores the run from the saved
     * state, under the keys onSaveInstanceState writes, or on a fresh start builds and opens the
     * list through restoreFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace traceSetup = PerformanceMonitor.startTrace("AbcActivity");
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet", false);
            subtopicIds = getIntent().getExtras().getStringArray("SubtopicsID");
        }

        // Tutorial runs keep the screen on.
        if (tutorialAlphabet)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (savedInstanceState != null) {

            AlphabetData levelList = (AlphabetData) savedInstanceState.getSerializable("alphabet_data_levels");
            // A missing saved list leaves games null.
            if (levelList != null)
            games = levelList.getItems();

            currentGameIndex = savedInstanceState.getInt("currentGameIndex");
            fragmentTag = savedInstanceState.getString("fragmentTAG");
            timeInGame = savedInstanceState.getLong("TimeInGame");
            timeOnStart = savedInstanceState.getLong("TimeOnStart");
            iterationsSize = savedInstanceState.getInt("iterations_size");

            UserDataHolder results = (UserDataHolder) savedInstanceState.getSerializable("gameResultData");

            if(results != null)
            gameResults = results.getRecords();

            shouldOpenNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);
            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", false);
            FragmentManager fm = getSupportFragmentManager();
            // If no fragment is found under the saved tag, the container is left empty, and
            // restoreFragment is not called on this path.
            currentFragment = fm.getFragment(savedInstanceState, fragmentTag);
            if (currentFragment != null)
                fm.n().s(R.id.mainContentFragments, currentFragment, fragmentTag).i();
        } else {
            restoreFragment();
        }

        traceSetup.stop();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        if (event != null) {
            AnalyticsLogger.getInstance().setKey("gtrgr",
                    event.getType() + ""
            );
            // Only type 1 starts the exit flow; other types are just logged.
            if (event.getType() == 1) handleExitRequest();
        }
    }

    /**
     * Set in onPause and cleared in onResume; nothing in this class reads it.
     */
    public boolean paused = false;
    @Override
    public void onPause() {
        // Removing the pending runnable stops a next game from opening while paused.
        // shouldOpenNextGame stays set, so onResume reposts it.
        if(handler != null && nextGameRunnable != null)
        handler.removeCallbacks(nextGameRunnable);
        paused = true;
        // Folds the running time into timeInGame, then closes the session segment.
        timeInGame += (AppUtils.getCurrentTime() - timeOnStart);
        updateInAppDuration();
        super.onPause();
        AnalyticsLogger.getInstance().setKey("newGame",
                "onPause" + timeInGame
        );
    }
    @Override
    public void onResume() {
        paused = false;
        // Restarting timeOnStart here, and segmentStart below, keeps paused time out of both
        // clocks. A pending next game is reposted with a 500 ms delay.
        timeOnStart = AppUtils.getCurrentTime();
        AnalyticsLogger.getInstance().setKey("newGame",
                "onResume" + timeOnStart
        );
        if (shouldOpenNextGame) {
            AnalyticsLogger.getInstance().setKey("shouldOpenNextGame",
                    "onResume start EndGame"
            );
            scheduleNextGame(500);
        }
        segmentStart = AppUtils.getCurrentTime();
        super.onResume();
    }
    @Override
    public void onStart() {
        if (!EventBus.c().j(this))
            EventBus.c().q(this);

        AnalyticsLogger.getInstance().setKey("newGame",
                "onStart" + timeOnStart
        );

        super.onStart();
    }
    @Override
    public void onStop() {
        AnalyticsLogger.getInstance().setKey("newGame",
                "onStop "
        );
        EventBus.c().s(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads. The fragment is saved only when it has a tag
        // the FragmentManager still finds; otherwise fragmentTAG is absent. games and gameResults
        // are wrapped even when null.
        super.onSaveInstanceState(outState);
        outState.putSerializable("alphabet_data_levels", new AlphabetData(games));
        outState.putInt("currentGameIndex", currentGameIndex);
        FragmentManager fm = getSupportFragmentManager();
        if (currentFragment != null && currentFragment.getTag() != null && fm.findFragmentByTag(currentFragment.getTag()) != null) {
            outState.putString("fragmentTAG", currentFragment.getTag());
            fm.putFragment(outState, currentFragment.getTag(), currentFragment);
        }
        outState.putLong("TimeInGame", timeInGame);
        outState.putLong("TimeOnStart", timeOnStart);
        outState.putInt("iterations_size", iterationsSize);
        outState.putSerializable("gameResultData", new UserDataHolder(gameResults));
        outState.putBoolean("shouldOpenNextGame", shouldOpenNextGame);
        outState.putLong("inAppDuration", inAppDuration);
        outState.putBoolean("showStreak", showStreak);
        outState.putBoolean("showGoal", showGoal);
    }

    /**
     * Games 3, 4 and 5 are not recorded. Otherwise the result merges into an existing record with
     * the same game, topic, subtopic and type by adding every field, or it becomes a new record.
     */
    public void saveGameResult(int TopicID,int SubtopicID,int GameID,int GameType,int TRUE_ANSWERS,int WRONG_ANSWERS){
        if (GameID == 3 || GameID == 4 || GameID == 5) return;
        long TIME_IN_GAME = timeInGame + (AppUtils.getCurrentTime() - timeOnStart);

        int flowers = getFlowers();
        int bees = getBees();
        float percent = 0;

        // Subtopic 1 records no time and no percent. Elsewhere, a game with no wrong answers is
        // worth 1 / iterationsSize, for example 0.25 with 4 iterations; with 0 iterations the
        // float division gives Infinity.
        if (SubtopicID == 1) {
            TIME_IN_GAME = 0;
        }
        else {
            if (WRONG_ANSWERS == 0) percent = 1f / iterationsSize;
        }

        // Any time of 60 seconds or more is replaced by 30000 ms: 75000 ms is 75 s and becomes
        // 30000, while 45000 ms is kept.
        long TIME_IN_GAME_BAR = TIME_IN_GAME / 1000;
        long maxMinutes = 30000;

        if(TIME_IN_GAME_BAR >= 60)
            TIME_IN_GAME = maxMinutes;

        AnalyticsLogger.getInstance().setKey("dataGame",
                timeInGame
                        + " " +
                        timeOnStart
                        + " " +
                        TIME_IN_GAME
                        + " " +
                        WRONG_ANSWERS
                        + " " +
                        percent
                        + " " +
                        iterationsSize
        );

        int index = -1;
        if(gameResults != null && !gameResults.isEmpty()) {
            // The loop does not stop at a match, so if several records match, the last one is
            // updated.
            for (int i = 0; i < gameResults.size(); i++) {
                if (gameResults.get(i).getGameId() == GameID &&
                        gameResults.get(i).getTopicId() == TopicID &&
                        gameResults.get(i).getSubtopicId() == SubtopicID &&
                        gameResults.get(i).getGameType() == GameType) {
                    index = i;
                }
            }

            if (index != -1) {
                // Example: an existing record with 3 flowers plus 2 new ones is stored as 5; bees,
                // percent, answers and time add the same way.
                gameResults.set(index, new UserGameRecord(TopicID, SubtopicID, GameID, GameType,
                        gameResults.get(index).getFlowers() + flowers,
                        gameResults.get(index).getBees() + bees,
                        gameResults.get(index).getPercent() + percent,
                        gameResults.get(index).getTrueAnswers() + TRUE_ANSWERS,
                        gameResults.get(index).getWrongAnswers() + WRONG_ANSWERS,
                        gameResults.get(index).getTimeInGame() + TIME_IN_GAME
                ));
            } else {
                gameResults.add(new UserGameRecord(TopicID, SubtopicID, GameID, GameType, flowers, bees, percent, TRUE_ANSWERS, WRONG_ANSWERS, TIME_IN_GAME));
            }
        }
        else {
            // An empty existing list is reused; only null creates a new one.
            if(gameResults == null)
            gameResults = new ArrayList<>();
            gameResults.add(new UserGameRecord(TopicID, SubtopicID, GameID, GameType, flowers, bees, percent, TRUE_ANSWERS, WRONG_ANSWERS, TIME_IN_GAME));
        }

        AnalyticsLogger.getInstance().setKey("dataGame",
                "GameID: "
                        + GameID
                        + " "
                        + "TopicID "
                        + TopicID
                        + " "
                        + "SubtopicID "
                        + SubtopicID
                        + " " +
                        "GameType "
                        + GameType
                        + " "
                        + "flowers "
                        + flowers
                        + " " +
                        "bees "
                        + bees
                        + " " +
                        "percent "
                        + percent
                        + " " +
                        "TRUE_ANSWERS "
                        + TRUE_ANSWERS
                        + " " +
                        "WRONG_ANSWERS "
                        + WRONG_ANSWERS
                        + " " +
                        "TIME_IN_GAME "
                        + TIME_IN_GAME
        );
    }
}
