/*
 * Shows the user's learning statistics in six sections that appear one at a time as the user
 * scrolls. onCreate gets the StatisticsManager from AppGlobal and does one of three things:
 * renders its snapshot at once, waits as its listener, or starts a load. Every path ends in
 * showStats, which fades in the section at currentStep, fills every visible section from the
 * snapshot, then calls revealNextSection. That method advances currentStep and, if the next hidden
 * section is on screen, schedules another showStats 500 ms later; reaching the bottom of the
 * scroll view retries the reveal. currentStep survives recreation through the "vlid" state key,
 * and tapping a section title sends that section's category through requestCategory.
 */
package com.norvotix.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotix.base.ui.components.CircularProgressBar;
import com.norvotix.base.ui.components.CircularProgressBar.InnerLayoutType;
import com.norvotix.base.ui.components.InteractiveScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppGlobal;
import unnamed.Analytics;
import unnamed.MessageDialog;
import unnamed.StatisticsManager;
import unnamed.AppUtils;

/**
 * Acts as its own StatisticsManager listener, so load results arrive through onStatsDataLoaded and
 * onStatsDataError, and as the handler of the error dialog it shows.
 */
public class StatsActivity extends AppCompatActivity implements StatisticsManager.StatsListener, MessageDialog.ResultHandler
{
    /**
     * Word counts at which each of the sixteen badges counts as reached, in ascending order. Index
     * i pairs with entry i of levelLabels and levelIcons, so all three must keep the same length
     * of 16 for the loops in updateLevelBadges and bindWordsSection to stay in range.
     */
    private static final int[] LEVEL_THRESHOLDS = {1, 5, 10, 50, 100, 200, 300, 400, 500, 1000, 1500, 2000, 3000, 4000, 5000, 6000};

    private InteractiveScrollView scrollView;
    private View loadingView;
    /**
     * Holds the result of AppUtils.isLargeScreen; when it is false, bindOverallSection and
     * bindReviewedSection set the drawable padding of their value texts to zero.
     */
    private boolean compactLayout;
    /**
     * True when the manager already had data at creation; when false, bindViews hides the scroll
     * view and all six sections so they can be revealed one by one.
     */
    private boolean dataReady;
    /**
     * Set while a delayed showStats is queued, so bottom-reached events do not queue a second one;
     * showStats clears it before calling revealNextSection again.
     */
    private boolean revealPending;
    /**
     * Captured once in onCreate and used by formatCount and formatDuration, so all numbers on this
     * screen are formatted with the same locale.
     */
    private Locale locale;

    private View todaySection;
    private View overallSection;
    private View completedSection;
    private View reviewedSection;
    private View skillsSection;
    private View wordsTargetsSection;

    private TextView todayTargetText;
    private TextView todayCountText;
    private CircularProgressBar todayProgressBar;

    private TextView overallAnswersText;
    private TextView overallTimeText;
    private TextView overallLevelsText;
    private TextView overallHoursText;

    private CircularProgressBar completedProgress1;
    private CircularProgressBar completedProgress2;
    private CircularProgressBar completedProgress3;

    private TextView reviewedWordsText;
    private TextView reviewedCountText;
    private TextView reviewedTotalText;
    private TextView reviewedHoursText;

    private CircularProgressBar imageProgressOne;
    private CircularProgressBar imageProgressTwo;
    private CircularProgressBar imageProgressThree;
    private CircularProgressBar imageProgressFour;

    private TextView todayTab;
    private TextView overallTab;
    private TextView completedTab;
    private TextView reviewedTab;
    private TextView skillsTab;
    private TextView wordsTargetsTab;

    /**
     * Shared by all six section titles; each title's Integer tag (0 to 5) selects the category in
     * requestCategory. It must exist before the bind*Section methods run, because they attach it.
     */
    private View.OnClickListener tabClickListener;

    /**
     * Filled in bindWordsSection in threshold order; levelLabels holds the number texts and
     * levelIcons the matching star or cup images.
     */
    private List<TextView> levelLabels;
    private List<ImageView> levelIcons;

    /**
     * Index (0 to 5) of the section the next reveal works on. It is restored from saved state,
     * reset to 0 when a load finishes, and advanced by revealNextSection past sections already
     * visible.
     */
    int currentStep;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the app locale before the layout is inflated, so the inflated views are built
        // with that locale.
        AppUtils.applyAppLocale(this);
        setContentView(2131361827);

        locale = AppUtils.currentLocale();
        StatisticsManager manager = AppGlobal.requireInstance().getDictionary();
        // Read before bindViews, which uses it to decide whether the sections start hidden.
        dataReady = manager.isLoaded();

        setupToolbar();
        bindViews();

        if (savedInstanceState != null)
            currentStep = savedInstanceState.getInt("vlid", 0);
        else
            currentStep = 0;

        revealPending = false;

        // Data already loaded is rendered immediately. A load already running just gains this
        // activity as its listener, so no second load starts. Otherwise a new load starts and
        // reports back through onStatsDataLoaded or onStatsDataError.
        if (manager.isLoaded())
            showStats(manager.getSnapshot());
        else if (manager.isLoading())
            manager.setListener(this);
        else
            manager.load(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.activityStarted(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Analytics.activityStopped(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("vlid", currentStep);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        AppUtils.animateBackward(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow finishes with RESULT_OK and plays the same backward transition as
        // the back button; the call still falls through to super.
        if (item.getItemId() == android.R.id.home)
        {
            setResult(Activity.RESULT_OK);
            finish();
            AppUtils.animateBackward(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStatsDataLoaded(StatisticsManager.StatsSnapshot data)
    {
        // Starts the staged reveal from the first section, whatever step was restored from saved
        // state.
        currentStep = 0;
        showStats(data);
    }

    @Override
    public void onStatsDataError(Exception error)
    {
        // The dialog is shown with result code 2, which onMessageDialogResult treats as a request
        // to close this screen.
        MessageDialog.show(this, MessageDialog.MessageType.MDT_ERROR,
                getString(2131624114),
                getString(2131624363),
                2);

        Analytics.logException(error, false);
    }

    @Override
    public void onMessageDialogResult(int result)
    {
        // Only code 2, used by the load-error dialog, closes the screen, and it passes 2 on as the
        // activity result; any other result is ignored.
        if (result == 2)
        {
            setResult(result);
            finish();
            AppUtils.animateBackward(this);
        }
    }

    private void requestCategory(int category)
    {
        // One category name is sent per tap. A category outside 0 to 5 leaves the list empty, and
        // requestStats is still called with that empty list.
        ArrayList<String> categories = new ArrayList<>();

        switch (category)
        {
            case 0: categories.add("today_answers");     break;
            case 1: categories.add("overall_stats");     break;
            case 2: categories.add("completed_levels");  break;
            case 3: categories.add("reviewed_words");    break;
            case 4: categories.add("skills");            break;
            case 5: categories.add("words_targets");     break;
        }

        AppGlobal.requireInstance().getColorManager().requestStats(this, categories, 202717229L);
    }

    // Reveals the next hidden section once it is scrolled into view
    private void revealNextSection()
    {
        // Only one delayed reveal may be pending at a time.
        if (revealPending)
            return;

        View nextSection = getSectionView(currentStep);

        // Skips sections that are already visible, or null, until it finds a hidden one or reaches
        // the last index, 5. Example: if sections 0 and 1 are shown and currentStep is 0, the loop
        // stops at 2.
        while (currentStep < 5 && (nextSection == null || nextSection.getVisibility() == View.VISIBLE))
        {
            currentStep++;
            nextSection = getSectionView(currentStep);
        }

        // Stops when no hidden section is left, as after a load that found data ready, where
        // bindViews hid nothing.
        if (currentStep > 5 || nextSection == null || nextSection.getVisibility() == View.VISIBLE)
            return;

        Rect scrollRect = new Rect();
        scrollView.getHitRect(scrollRect);

        // getLocalVisibleRect returns true when any part of the section is currently on screen. A
        // hidden section still below the visible area waits for the next bottom-reached callback.
        if (nextSection.getLocalVisibleRect(scrollRect))
        {
            revealPending = true;

            // After 500 ms, the same length as the fade, showStats runs again with the manager's
            // current snapshot. It fades in the section at currentStep and chains on to the next
            // one. The isFinishing check skips this update once the activity is closing.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (StatsActivity.this != null && !StatsActivity.this.isFinishing())
                    {
                        StatisticsManager manager = AppGlobal.requireInstance().getDictionary();
                        showStats(manager.getSnapshot());
                    }
                }
            }, 500);
        }
    }

    /**
     * Maps a step index to its section view in on-screen order; any index outside 0 to 5 yields
     * null, which revealNextSection skips like an already visible section.
     */
    private View getSectionView(int index)
    {
        switch (index)
        {
            case 0: return todaySection;
            case 1: return overallSection;
            case 2: return completedSection;
            case 3: return reviewedSection;
            case 4: return skillsSection;
            case 5: return wordsTargetsSection;
            default: return null;
        }
    }

    private void showStats(StatisticsManager.StatsSnapshot data)
    {
        // Swaps the loading indicator for the scroll view; later calls just set the same state
        // again.
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // Only the section at currentStep is faded in per call, and fadeIn does nothing if it is
        // already visible.
        switch (currentStep)
        {
            case 0: fadeIn(todaySection);     break;
            case 1: fadeIn(overallSection);   break;
            case 2: fadeIn(completedSection); break;
            case 3: fadeIn(reviewedSection);  break;
            case 4: fadeIn(skillsSection);    break;
            case 5: fadeIn(wordsTargetsSection); break;
        }

        // Each section is filled only once it is visible, so hidden sections stay empty until
        // revealed, while visible ones are refreshed from the snapshot on every call.
        if (todaySection.getVisibility() == View.VISIBLE)
            setTodayProgress(data.getLearnedWords(), data.getDailyWrong());

        if (overallSection.getVisibility() == View.VISIBLE)
            setTimeTexts(data.getRightRecognition(), data.getAverageTime(), data.getWordsLearnedToday(), data.getSessionTotalTime());

        // All three completed-section bars use 141 as their maximum.
        if (completedSection.getVisibility() == View.VISIBLE)
            setCompletedProgress(data.getRightWords(), data.getWrongWords(), data.getHardWords(), 141);

        if (reviewedSection.getVisibility() == View.VISIBLE)
            setReviewedTexts(data.getVocabularySize(), data.getReviewGames(), data.getReviewWords(), data.getTotalTime());

        if (skillsSection.getVisibility() == View.VISIBLE)
            setSkillProgress(data.getRightRecognition(), data.getWrongRecognition(), data.getRightListening(), data.getWrongListening(), data.getRightWriting(), data.getWrongWriting(), data.getRightAll(), data.getWrongAll());

        // getLearnedCapped decides which badges are marked reached.
        if (wordsTargetsSection.getVisibility() == View.VISIBLE)
            updateLevelBadges(data.getLearnedCapped());

        // Cleared before chaining, so the flag set for this delayed call does not block the next
        // revealNextSection.
        revealPending = false;
        revealNextSection();
    }

    private void setTodayProgress(int completedWords, int todayWrongWords)
    {
        todayCountText.setText(formatCount(completedWords));
        todayTargetText.setText(formatCount(todayWrongWords));

        todayProgressBar.setInnerLayoutType(InnerLayoutType.ILT_EMPTY);
        // The bar's maximum is the sum of both counts and its progress is the first: 30 and 10
        // give 30 of 40, a three-quarter ring.
        todayProgressBar.setMax(completedWords + todayWrongWords);
        todayProgressBar.setProgress(completedWords);
    }

    private void setTimeTexts(int rightRecognition, long totalTime, int newWords, long sessionTime)
    {
        overallAnswersText.setText(formatCount(rightRecognition));
        // Durations are cut to whole units by integer division, treating them as milliseconds:
        // 150000 shows as 2 minutes here, and 5400000 shows as 1 hour on the line below.
        overallTimeText.setText(formatDuration(totalTime / 60000));
        overallLevelsText.setText(formatCount(newWords));
        overallHoursText.setText(formatDuration(sessionTime / 3600000));
    }

    /**
     * Each bar shows its own count against the shared maxWords; the caller passes right, wrong and
     * hard word counts in that order.
     */
    private void setCompletedProgress(int completedWords, int hardWords, int totalWords, int maxWords)
    {
        completedProgress1.setInnerLayoutType(InnerLayoutType.ILT_PROGRESS_TEXT);
        completedProgress1.setMax(maxWords);
        completedProgress1.setProgress(completedWords);

        completedProgress2.setInnerLayoutType(InnerLayoutType.ILT_PROGRESS_TEXT);
        completedProgress2.setMax(maxWords);
        completedProgress2.setProgress(hardWords);

        completedProgress3.setInnerLayoutType(InnerLayoutType.ILT_PROGRESS_TEXT);
        completedProgress3.setMax(maxWords);
        completedProgress3.setProgress(totalWords);
    }

    private void setReviewedTexts(int totalWords, int reviewGames, int reviewWords, long reviewTime)
    {
        reviewedWordsText.setText(formatCount(totalWords));
        reviewedCountText.setText(formatCount(reviewGames));
        reviewedTotalText.setText(formatCount(reviewWords));
        // Whole hours by integer division, so any time under 3600000 shows as 0.
        reviewedHoursText.setText(formatDuration(reviewTime / 3600000));
    }

    /**
     * Arguments come in pairs. Each bar's maximum is the sum of its pair and its progress is the
     * first value of the pair. The caller passes right then wrong counts for recognition,
     * listening, writing and all, so 6 right and 2 wrong give 6 of 8.
     */
    private void setSkillProgress(int hearingDone, int hearingTotal, int writingDone, int writingTotal, int puzzleDone, int puzzleTotal, int sentencesDone, int sentencesTotal)
    {
        imageProgressOne.setInnerLayoutType(InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressOne.setMax(hearingTotal + hearingDone);
        imageProgressOne.setProgress(hearingDone);

        imageProgressTwo.setInnerLayoutType(InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressTwo.setMax(writingTotal + writingDone);
        imageProgressTwo.setProgress(writingDone);

        imageProgressThree.setInnerLayoutType(InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressThree.setMax(puzzleTotal + puzzleDone);
        imageProgressThree.setProgress(puzzleDone);

        imageProgressFour.setInnerLayoutType(InnerLayoutType.ILT_IMAGE_PROGRESS);
        imageProgressFour.setMax(sentencesTotal + sentencesDone);
        imageProgressFour.setProgress(sentencesDone);
    }

    private void updateLevelBadges(int completedWords)
    {
        // A badge is reached when its threshold is at most the count: 120 marks the first five (1,
        // 5, 10, 50, 100) and leaves the rest unreached. Every badge is restyled on each call, so
        // a lower count also un-marks badges.
        for (int i = 0; i < levelLabels.size(); i++)
            styleLevelBadge(levelLabels.get(i), levelIcons.get(i), LEVEL_THRESHOLDS[i] <= completedWords);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar may leave no action bar, in which case the up-arrow setup is
        // skipped.
        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void bindViews()
    {
        scrollView = (InteractiveScrollView) findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.pbLoading);

        // Before data exists, only the loading indicator is shown.
        if (!dataReady)
        {
            scrollView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // Reaching the bottom of the scroll view retries a reveal that was skipped because the
        // next section was off screen.
        scrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener()
        {
            @Override
            public void onBottomReached()
            {
                revealNextSection();
            }
        });

        tabClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each clicked view must carry an Integer tag, set by its bind*Section method.
                requestCategory((int) v.getTag());
            }
        };

        // Must be set before the bind*Section calls below, since two of them read it.
        compactLayout = AppUtils.isLargeScreen(scrollView.getContext());

        // These run after tabClickListener exists, because each one attaches it to its title.
        bindTodaySection();
        bindOverallSection();
        bindCompletedSection();
        bindReviewedSection();
        bindSkillsSection();
        bindWordsSection();

        if (!dataReady)
        {
            // Sections are made INVISIBLE rather than GONE, so they keep their size and position
            // in the layout while waiting to be revealed.
            todaySection.setVisibility(View.INVISIBLE);
            overallSection.setVisibility(View.INVISIBLE);
            completedSection.setVisibility(View.INVISIBLE);
            reviewedSection.setVisibility(View.INVISIBLE);
            skillsSection.setVisibility(View.INVISIBLE);
            wordsTargetsSection.setVisibility(View.INVISIBLE);
        }
    }

    private void bindTodaySection()
    {
        todaySection = findViewById(R.id.todaySection);
        todayTargetText = (TextView) findViewById(R.id.targetCarnLeft);
        todayCountText = (TextView) findViewById(R.id.countCarnLearned);
        todayProgressBar = (CircularProgressBar) findViewById(R.id.progressBarToday);
        todayTab = (TextView) findViewById(R.id.tvTodayAnswers);

        // Tag values 0 to 5 match the case numbers in requestCategory and the order in
        // getSectionView.
        todayTab.setTag(Integer.valueOf(0));
        todayTab.setOnClickListener(tabClickListener);
        todayProgressBar.setInnerLayoutType(InnerLayoutType.ILT_EMPTY);
    }

    private void bindOverallSection()
    {
        overallSection = findViewById(R.id.overallSection);
        overallAnswersText = (TextView) findViewById(R.id.tvCarnAnswers);
        overallTimeText = (TextView) findViewById(R.id.tvCarnMinutes);
        overallLevelsText = (TextView) findViewById(R.id.tvCarnLevels);
        overallHoursText = (TextView) findViewById(R.id.tvCarnHours);
        overallTab = (TextView) findViewById(R.id.tvOverallStats);

        overallTab.setTag(Integer.valueOf(1));
        overallTab.setOnClickListener(tabClickListener);

        if (!compactLayout)
        {
            overallAnswersText.setCompoundDrawablePadding(0);
            overallTimeText.setCompoundDrawablePadding(0);
            overallLevelsText.setCompoundDrawablePadding(0);
            overallHoursText.setCompoundDrawablePadding(0);
        }
    }

    private void bindCompletedSection()
    {
        completedSection = findViewById(R.id.completedSection);
        completedProgress1 = (CircularProgressBar) findViewById(R.id.progressBarCompleted1);
        completedProgress2 = (CircularProgressBar) findViewById(R.id.progressBarCompleted2);
        completedProgress3 = (CircularProgressBar) findViewById(R.id.progressBarCompleted3);
        completedTab = (TextView) findViewById(R.id.tvCompletedWords);

        completedTab.setTag(Integer.valueOf(2));
        completedTab.setOnClickListener(tabClickListener);

        completedProgress1.setInnerLayoutType(InnerLayoutType.ILT_EMPTY);
        completedProgress2.setInnerLayoutType(InnerLayoutType.ILT_EMPTY);
        completedProgress3.setInnerLayoutType(InnerLayoutType.ILT_EMPTY);
    }

    private void bindReviewedSection()
    {
        reviewedSection = findViewById(R.id.reviewedSection);
        reviewedWordsText = (TextView) findViewById(R.id.tvReviewWordsCarn);
        reviewedCountText = (TextView) findViewById(R.id.tvReviewCountCarn);
        reviewedTotalText = (TextView) findViewById(R.id.tvTotalReviewCarn);
        reviewedHoursText = (TextView) findViewById(R.id.tvTotalTimeCarn);
        reviewedTab = (TextView) findViewById(R.id.tvReviewedWords);

        reviewedTab.setTag(Integer.valueOf(3));
        reviewedTab.setOnClickListener(tabClickListener);

        if (!compactLayout)
        {
            reviewedWordsText.setCompoundDrawablePadding(0);
            reviewedCountText.setCompoundDrawablePadding(0);
            reviewedTotalText.setCompoundDrawablePadding(0);
            reviewedHoursText.setCompoundDrawablePadding(0);
        }
    }

    private void bindSkillsSection()
    {
        skillsSection = findViewById(R.id.skillsSection);
        imageProgressOne = (CircularProgressBar) findViewById(R.id.imgPb1);
        imageProgressTwo = (CircularProgressBar) findViewById(R.id.imgPb2);
        imageProgressThree = (CircularProgressBar) findViewById(R.id.imgPb3);
        imageProgressFour = (CircularProgressBar) findViewById(R.id.imgPb4);
        skillsTab = (TextView) findViewById(R.id.tvSkills);

        skillsTab.setTag(Integer.valueOf(4));
        skillsTab.setOnClickListener(tabClickListener);

        // The skill bars start at zero until showStats fills them.
        imageProgressOne.setProgress(0);
        imageProgressTwo.setProgress(0);
        imageProgressThree.setProgress(0);
        imageProgressFour.setProgress(0);
    }

    private void bindWordsSection()
    {
        wordsTargetsSection = findViewById(R.id.wordsTargetsSection);
        wordsTargetsTab = (TextView) findViewById(R.id.tvWordsTargets);

        wordsTargetsTab.setTag(Integer.valueOf(5));
        wordsTargetsTab.setOnClickListener(tabClickListener);

        // Sized from LEVEL_THRESHOLDS; the order of the adds below must match the threshold order.
        levelLabels = new ArrayList<>(LEVEL_THRESHOLDS.length);
        levelLabels.add((TextView) findViewById(R.id.tvStepOne));
        levelLabels.add((TextView) findViewById(R.id.tvStepTwo));
        levelLabels.add((TextView) findViewById(R.id.tvStepThree));
        levelLabels.add((TextView) findViewById(R.id.tvStepFour));
        levelLabels.add((TextView) findViewById(R.id.tvStepFive));
        levelLabels.add((TextView) findViewById(R.id.tvStepSix));
        levelLabels.add((TextView) findViewById(R.id.tvStepSeven));
        levelLabels.add((TextView) findViewById(R.id.tvStepEight));
        levelLabels.add((TextView) findViewById(R.id.tvStepNine));
        levelLabels.add((TextView) findViewById(R.id.tvStepTen));
        levelLabels.add((TextView) findViewById(R.id.tvStepEleven));
        levelLabels.add((TextView) findViewById(R.id.tvStepTwelve));
        levelLabels.add((TextView) findViewById(R.id.tvStepThirteen));
        levelLabels.add((TextView) findViewById(R.id.tvStepFourteen));
        levelLabels.add((TextView) findViewById(R.id.tvStepFifteen));
        levelLabels.add((TextView) findViewById(R.id.tvStepSixteen));

        levelIcons = new ArrayList<>(LEVEL_THRESHOLDS.length);
        // Nine stars, then seven cups, again in threshold order, so icon i belongs to label i.
        levelIcons.add((ImageView) findViewById(R.id.imgStar1));
        levelIcons.add((ImageView) findViewById(R.id.imgStar2));
        levelIcons.add((ImageView) findViewById(R.id.imgStar3));
        levelIcons.add((ImageView) findViewById(R.id.imgStar4));
        levelIcons.add((ImageView) findViewById(R.id.imgStar5));
        levelIcons.add((ImageView) findViewById(R.id.imgStar6));
        levelIcons.add((ImageView) findViewById(R.id.imgStar7));
        levelIcons.add((ImageView) findViewById(R.id.imgStar8));
        levelIcons.add((ImageView) findViewById(R.id.imgStar9));
        levelIcons.add((ImageView) findViewById(R.id.imgCup1));
        levelIcons.add((ImageView) findViewById(R.id.imgCup2));
        levelIcons.add((ImageView) findViewById(R.id.imgCup3));
        levelIcons.add((ImageView) findViewById(R.id.imgCup4));
        levelIcons.add((ImageView) findViewById(R.id.imgCup5));
        levelIcons.add((ImageView) findViewById(R.id.imgCup6));
        levelIcons.add((ImageView) findViewById(R.id.imgCup7));

        // Each label shows its threshold number and starts unreached until updateLevelBadges runs.
        for (int i = 0; i < levelLabels.size(); i++)
        {
            TextView label = levelLabels.get(i);
            label.setText(formatCount(LEVEL_THRESHOLDS[i]));
            styleLevelBadge(label, levelIcons.get(i), false);
        }
    }

    private void styleLevelBadge(TextView label, ImageView icon, boolean achieved)
    {
        // Chooses between a reached and an unreached background for the label, and between two
        // images for the icon.
        label.setBackgroundResource(achieved ? 2131165714 : 2131165715);
        icon.setImageResource(achieved ? 2131165716 : 2131165717);
    }

    private String formatCount(int count)
    {
        // Formats with the locale captured in onCreate, so the digits follow that locale's
        // conventions.
        return String.format(locale, "%d", count);
    }

    private String formatDuration(long value)
    {
        return String.format(locale, "%d", value);
    }

    private void fadeIn(View target)
    {
        // Views that are already visible are left alone, so repeated showStats calls do not replay
        // the animation.
        if (target.getVisibility() == View.VISIBLE)
            return;

        target.setVisibility(View.VISIBLE);

        Animation fade = AnimationUtils.loadAnimation(this, 2130771994);
        // The loaded animation's duration is set to 500 ms, the same delay revealNextSection waits
        // between sections.
        fade.setDuration(500);
        target.setAnimation(fade);
        fade.start();
    }
}
