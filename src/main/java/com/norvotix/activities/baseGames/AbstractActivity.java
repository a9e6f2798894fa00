/*
 * Base activity for the game screens. onCreate reads the game parameters from the launching
 * intent, and when recreated it also restores the counters, title and dialog state. After that the
 * activity keeps a toolbar, an earnings counter (bees or flowers) and a progress bar in step with
 * the running game. Every toolbar change goes through showToolbar, which slides the old toolbar up
 * and posts a ToolbarUpdater to inflate the new layout. The ToolbarUpdater then calls back into
 * refreshEarnings, setTitleText and the progress setters. All hint playback shares one lazily
 * created HintsManager. onPause cancels hints unless hands-free mode is on, and onDestroy always
 * cancels them. The hints purchase flow configures the BillingManager singleton with a
 * PurchaseQueryListener, and hintsByDialogState and hintsDialogStep are saved so that flow can be
 * reopened after recreation.
 */
package com.norvotix.activities.baseGames;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.Application;
import com.norvotix.activities.BaseActivity;
import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SettingsUtils;
import com.norvotix.utils.SubscriptionProducts;
import com.norvotix.widgets.StarProgressView;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import animations.ProgressAnimation;

import database.DatabaseHelper;

import dialogs.PermissionDialog;

import effects.AnimationHelper;

import events.PermissionEvent;

import fragments.AnalyticsTracker;
import fragments.ClosableFragment;
import fragments.InGameMenuFragment;
import fragments.RapportFragment;

import helpers.HintsManager;
import helpers.TrialChecker;

import interpolators.CountInterpolator;

import logging.ProgressLogger;

import models.KeyEventMessage;
import models.VisibilityEvent;
import models.WordEntry;
import models.WordListParcel;
import models.WpDescription;

import popups.ConfirmDialog;
import popups.HintsPurchaseDialog;
import popups.LoadingDialog;
import popups.MessageDialog;

import rules.RulesData;

import settings.ActionEvent;
import settings.UserSettings;

import subscription.SubscriptionStatus;

import tracking.BillingHelper;
import tracking.ProgressTracker;
import tracking.StatisticsTracker;

public class AbstractActivity extends BaseActivity
{
    /**
     * toolbarContainer is looked up once in onCreate. toolbarView is reassigned by ToolbarUpdater
     * on every rebuild, and because that inflation attaches to the container, it refers to the
     * container that holds the new layout.
     */
    public LinearLayout toolbarContainer, toolbarView = null;
    public Fragment currentFragment = null;

    public String lastTitle = "";
    /**
     * Chooses the progress bar drawable in getProgressDrawableRes. Values 2 to 6 pick a themed
     * drawable, and any other value falls back to the first one.
     */
    public int colorTheme = 1;
    /**
     * Stays -1 when the intent has no "reviewAppID". It is passed as the appId when the toolbar is
     * restored or the purchase dialog is reopened, and addBeesIfAllowed compares it with 1.
     */
    public int reviewAppId = -1;
    public int gameId;
    public int circleGameId;
    public String topicTitle = "";
    public String subtopicTitle = "";
    public TextViewCustom titleView;

    /**
     * Earnings counters shown in the toolbar. addBees and addFlowers clamp them at zero, and they
     * are saved across recreation under localBees and localFlowers.
     */
    public int bees = 0;
    public int flowers = 0;

    /**
     * Only set when restoring saved state, where it holds the time at which onSaveInstanceState
     * ran. onResume compares it with AppUtils.now().
     */
    public long onPauseTime;
    public ProgressBar gameProgressBar;
    public UserSettings userSettings = null;

    public boolean vocabularyPlaying;
    public boolean vocabularyPaused;
    public boolean hintsShowing = false;
    /**
     * Starts at 0.5 and is replaced in onCreate by the loaded initial progress. When a hint is for
     * a rule, this value is passed to HintsManager in place of the voice volume or speed.
     */
    public float progressTarget = 0.5f;
    /**
     * True between onPause and onResume. While it is set, hint sessions start only in hands-free
     * mode.
     */
    public boolean paused = false;

    public boolean adShowing = false;
    public boolean handsFreeMode = false;

    /**
     * Current value of the game progress bar as a fraction. setProgressAnimated scales it by 1000
     * for the animation, and the choose-game bar uses a scale of 100.
     */
    public float progress = 0;
    /**
     * Set by PurchaseQueryRunnable once the purchase dialog exists, and cleared when it is
     * dismissed or a product is bought. While it is true, showHintsPurchase does nothing.
     */
    public boolean hintsByDialogState = false;
    public HintsPurchaseDialog hintsByDialogHelper;
    /**
     * Step handed to a newly built purchase dialog. It is restored from saved state and reset to 1
     * after a dismiss or a buy.
     */
    public int hintsDialogStep = 1;
    public HintsManager hintsManager;
    /**
     * Index into the id list that startHints plays one id after another.
     */
    public int hintsCounter = 0;
    public ArrayList<WordEntry> wordList;
    public int languageId;
    public ProgressTracker progressTracker;
    public int gameType;
    public int orientation;
    /**
     * Value shown on the choose-game bar. ToolbarUpdater re-applies it when it rebuilds the
     * toolbar for gameId 23.
     */
    public float pendingProgress = 0;

    public int topicId;
    public int subtopicId;
    public StatisticsTracker statisticsTracker;
    public String reviewTitle;
    public boolean premiumFlag;
    public int reviewType;
    public boolean firstRule;
    public int favoriteType;
    public int favoriteParent;
    public String favoriteTable;
    /**
     * Remembers the last flag given to refreshEarningsViews, so that plain refreshEarnings calls
     * keep choosing the same icon.
     */
    public boolean showBeesForced = false;

    public float getProgress()
    {
        return progress;
    }

    public int getBees()
    {
        return bees;
    }

    public int getFlowers()
    {
        return flowers;
    }

    public boolean isHintsShowing()
    {
        return hintsShowing;
    }

    /**
     * Maps colorTheme to one of six progress drawables; for example, colorTheme 4 gives
     * dash_progress_bg_rule_4, and 0 or 7 give dash_progress_bg_rule_1.
     */
    public final int getProgressDrawableRes()
    {
        switch (colorTheme) {
            case 2:
                return R.drawable.dash_progress_bg_rule_2;
            case 3:
                return R.drawable.dash_progress_bg_rule_3;
            case 4:
                return R.drawable.dash_progress_bg_rule_4;
            case 5:
                return R.drawable.dash_progress_bg_rule_5;
            case 6:
                return R.drawable.dash_progress_bg_rule_6;
            default:
                return R.drawable.dash_progress_bg_rule_1;
        }
    }

    public float getProgressTarget()
    {
        return progressTarget;
    }

    public boolean isVocabularyPaused()
    {
        return vocabularyPaused;
    }

    public boolean isVocabularyPlaying()
    {
        return vocabularyPlaying;
    }

    /**
     * Replaces the toolbar for a game. If animation applies, the current toolbar slides up by its
     * measured height, and the title is changed on the current titleView. The rebuild is then
     * posted to a ToolbarUpdater after a short delay.
     */
    public void showToolbar(final int appId, final int gameId, String title, boolean animate)
    {
        boolean needAnimate = SettingsUtils.isAnimationsEnabled(AbstractActivity.this) && animate;

        // For example, an animated call waits 160 ms and a plain call waits 10 ms before the
        // rebuild.
        long delayAnimate = animate ? 160L : 10L;

        // An empty container has nothing to slide away, so the rebuild is posted with no delay.
        if (toolbarContainer != null && toolbarContainer.getChildCount() == 0)
        {
            delayAnimate = 0;
        }

        String amsg = "" + gameId + " " + title;

        if (needAnimate && toolbarContainer != null) {
            TranslateAnimation slideUp = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, -toolbarContainer.getMeasuredHeight()
            );
            slideUp.setDuration(260);
            // With fill-after off, the container returns to its normal position when the animation
            // ends.
            slideUp.setFillAfter(false);
            toolbarContainer.startAnimation(slideUp);
        }

        // The title only animates when both titles are non-null, they differ ignoring case, and
        // animation is enabled.
        boolean needAnimateTitle = (title != null) && (lastTitle != null) && !lastTitle.equalsIgnoreCase(title) && needAnimate;

        setTitleText(title, needAnimateTitle);

        // This is set even when titleView is null. As a result, when ToolbarUpdater compares the
        // two titles they are equal, and it sets the text without animating.
        lastTitle = title;

        // The toolbar layout is rebuilt once the slide-up animation had time to run
        new Handler().postDelayed(new ToolbarUpdater(this, gameId, title, appId, needAnimate), delayAnimate);
    }

    /**
     * Opens the in-game menu fragment with a bundle describing the current game: ids, progress,
     * bees and titles. KeyEventMessage(appId, 3) is posted on the EventBus before the fragment
     * transaction. Any exception from posting or from the transaction is printed and swallowed.
     */
    public final void openInGameMenu(int appId)
    {
        Bundle data = new Bundle();

        data.putInt("AppID", appId);
        data.putBoolean("animated", true);

        data.putInt("gameTypeFlag", gameType);
        data.putInt("GameID", gameId);
        data.putFloat("progress", progress);
        data.putInt("bees", bees);

        data.putString("TopicTitleGame", topicTitle);

        // For gameType 2, the subtopic title is read from the first row of the Media table, column
        // InfoS1, for subtopicId, and it overwrites subtopicTitle. If no row matches, the bundle
        // gets no SubtopicTitleGame at all.
        if (gameType == 2) {
            Cursor gameCursor = DatabaseHelper.getInstance(AbstractActivity.this).rawQuery("Select InfoS1 from Media where MediaID = " + subtopicId);

            if (gameCursor != null) {

                if (gameCursor.getCount() > 0) {
                    gameCursor.moveToFirst();
                    subtopicTitle = gameCursor.getString(0);
                    data.putString("SubtopicTitleGame", subtopicTitle);
                }

                // The cursor is closed whether or not it held a row.
                gameCursor.close();
            }

            String amsg = subtopicId + " " + subtopicTitle;
        }
        else {
            data.putString("SubtopicTitleGame", subtopicTitle);
        }

        try{
            EventBus.getDefault().post(new KeyEventMessage(appId, 3));

            Fragment inGMenu = new InGameMenuFragment();
            inGMenu.setArguments(data);

            getSupportFragmentManager().n()
                    .s(R.id.popup_menu_container, inGMenu, "menuingame")
                    .i();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showRules(int appId, RulesData rulesData)
    {
        showRapport(appId, rulesData, null);
    }

    /**
     * Shows rules or a word description in a RapportFragment; the callers pass exactly one of
     * rulesData and wpDescription, leaving the other null. If the user is not logged in, a login
     * prompt is shown instead.
     */
    public final void showRapport(int appId, RulesData rulesData, WpDescription wpDescription)
    {

        if (AppUtils.isLoggedIn(this)) {

            try {

                Bundle data = new Bundle();

                data.putInt("AppID", appId);
                data.putSerializable("rulesData", rulesData);
                data.putParcelable("wpDescription", wpDescription);

                Fragment rapportFragment = new RapportFragment();
                rapportFragment.setArguments(data);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().n();

                // The slide direction is mirrored for right-to-left layouts, so the fragment
                // always enters from the reading-end side.
                if (AppUtils.isRtl(this)) {
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_to_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left);
                }

                fragmentTransaction.s(R.id.popup_menu_container, rapportFragment, "rapportFragment").i();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            final ConfirmDialog dialog = new ConfirmDialog(AbstractActivity.this);
            dialog.setup(getResources().getString(R.string.go_to_login_button), getResources().getString(R.string.dialog_login_for_report_message), getResources().getString(R.string.dialog_store_login_later), getResources().getString(R.string.dialog_store_login_go_to), true);

            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public boolean onFirstAction() {
                    return false;
                }

                // The second action finishes this activity first. It then posts ActionEvent(18)
                // one second later from a Handler tied to the calling thread's looper.
                @Override
                public boolean onSecondAction() {
                    finishWithAnimation();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            EventBus.getDefault().post(new ActionEvent(18));

                        }
                    }, 1000);

                    return false;
                }
            });

        }
    }

    public void showWpDescription(int appId, WpDescription wpDescription)
    {
        showRapport(appId, null, wpDescription);
    }

    /**
     * Plays a lesson hint session with dictionary type 1 and the "l_" prefix. The analytics start
     * is only tracked when startTime is 0.
     */
    public HintsManager startLessonHints(int wordId, long startTime)
    {
        if (startTime == 0) new AnalyticsTracker().trackStart(this);

        return startHintsSession(1, "l_", wordId, false, startTime);
    }

    /**
     * Plays the hints for ids one after another, and ids must hold at least one element. The first
     * id starts at once, and each onFinished advances hintsCounter and starts the next id. For
     * example, with ids [5, 8], 5 plays, then 8, and after the second finish the counter reaches 2
     * and playback stops. Type 1 uses start with the current language and the "l_" prefix, while
     * other types use startNext. The numeric argument is progressTarget for rules, otherwise 1 for
     * type 1, the voice volume for type 2, and the voice speed for any other type.
     */
    public void startHints(final int type, final ArrayList<Integer> ids, final boolean isRule)
    {
        if (hintsManager == null) hintsManager = new HintsManager(this);

        hintsCounter = 0;

        if (type == 1)
            hintsManager.start(AppUtils.getCurrentLanguage(AbstractActivity.this),type, "l_", ids.get(0), isRule ? getProgressTarget() : 1, 0);
        else
            hintsManager.startNext(type, ids.get(0), isRule ? getProgressTarget() : (type == 2) ? userSettings.getVoiceVolume() : userSettings.getVoiceSpeed());

        // This listener replaces any earlier one and does not update hintsShowing.
        hintsManager.setListener(new HintsManager.HintsListener(){

            @Override
            public boolean onStarted(int id) {
                return false;
            }

            @Override
            public boolean onFinished(int id) {
                hintsCounter++;

                if (hintsCounter < ids.size()) {
                    if (type == 1)
                        hintsManager.start(AppUtils.getCurrentLanguage(AbstractActivity.this),type, "l_", ids.get(hintsCounter), isRule ? getProgressTarget() : 1, 0);
                    else
                        hintsManager.startNext(type, ids.get(hintsCounter), isRule ? getProgressTarget() : (type == 2) ? userSettings.getVoiceVolume() : userSettings.getVoiceSpeed());
                }

                return false;
            }

            @Override
            public boolean onError(int id) {
                return false;
            }

        });
    }

    /**
     * Installs a listener that mirrors playback into hintsShowing, then starts playback. The
     * listener is installed even when the start is skipped while paused. The manager is returned
     * in every case. For a non-rule call, userSettings must be loaded, because it supplies the
     * voice volume for dicType 2 and the voice speed otherwise.
     */
    public HintsManager startHintsSession(int dicType, String start, int start_id, boolean isRule, long timeDiff)
    {
        if (hintsManager == null) hintsManager = new HintsManager(this);

        hintsManager.setListener(new HintsManager.HintsListener() {
            @Override
            public boolean onStarted(int id) {
                setHintsShowing(true);
                return false;
            }

            @Override
            public boolean onFinished(int id) {
                setHintsShowing(false);
                return false;
            }

            @Override
            public boolean onError(int id) {
                setHintsShowing(false);
                return false;
            }

        });

        if (!paused || handsFreeMode)
            hintsManager.start(AppUtils.getCurrentLanguage(this), dicType, start, start_id, isRule ? getProgressTarget() : (dicType == 2) ? userSettings.getVoiceVolume() : userSettings.getVoiceSpeed(), timeDiff);

        return hintsManager;
    }

    /**
     * Works like startHintsSession, but takes the language from the caller and passes no prefix.
     * It also returns nothing.
     */
    public void startHintsWithCount(int dicType, int languageId, int count_id, boolean isRule, long timeDiff)
    {
        if (hintsManager == null) hintsManager = new HintsManager(this);

        hintsManager.setListener(new HintsManager.HintsListener() {
            @Override
            public boolean onStarted(int id) {
                setHintsShowing(true);
                return false;
            }

            @Override
            public boolean onFinished(int id) {
                setHintsShowing(false);
                return false;
            }

            @Override
            public boolean onError(int id) {
                setHintsShowing(false);
                return false;
            }

        });

        if (!paused || handsFreeMode)
        {
            // In hands-free mode the caller's timeDiff is ignored, and playback uses the last
            // played time plus one instead.
            if (handsFreeMode) timeDiff = AppUtils.getLastPlayedTime(AbstractActivity.this) + 1;

            hintsManager.start(languageId, dicType, null, count_id, isRule ? getProgressTarget() : (dicType == 2) ? userSettings.getVoiceVolume() : userSettings.getVoiceSpeed(), timeDiff);
        }
    }

    /**
     * Only acts when the user settings mode is 1. The manager is created if needed, so that
     * cancelAt always has a target.
     */
    public void stopHintsAt(int level)
    {
        if (userSettings.getMode() == 1) {

            if (hintsManager == null) hintsManager = new HintsManager(this);

            hintsManager.cancelAt(level);
        }
    }

    /**
     * The analytics start is tracked only for a fresh non-rule session, that is, when timeDiff is
     * 0.
     */
    public HintsManager startHintsWithParams(int dicType, int start_id, boolean isRule, long timeDiff)
    {
        if(!isRule && timeDiff == 0) new AnalyticsTracker().trackStart(this);

        return startHintsSession(dicType, null, start_id, isRule, timeDiff);
    }

    /**
     * Word hints use dictionary type 1 with the "w_" prefix.
     */
    public HintsManager startWordHints(int wordId, long startTime)
    {
        if(startTime == 0) new AnalyticsTracker().trackStart(this);

        return startHintsSession(1, "w_", wordId, false, startTime);
    }

    /**
     * Reading hints use dictionary type 1 with the "r_" prefix, and the analytics rule is the same
     * as in startHintsWithParams.
     */
    public HintsManager startReadHints(int wordId, boolean isRule, long timeDiff)
    {
        if(!isRule && timeDiff == 0) new AnalyticsTracker().trackStart(this);

        return startHintsSession(1, "r_", wordId, isRule, timeDiff);
    }

    public void resetBees()
    {
        flowers = 0;
        bees = 0;
    }

    public void exitGame()
    {
        finishWithAnimation();
    }

    /**
     * Finishes the activity and replaces the exit transition with fade animations, using the
     * right-to-left variants when the layout is RTL. On TIRAMISU and newer, the overload that also
     * takes the app_background color is used.
     */
    public void finishWithAnimation()
    {
        finish();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            overridePendingTransition(AppUtils.isRtl(AbstractActivity.this) ? R.anim.activity_fadein_rtl : R.anim.activity_fadein_finish, AppUtils.isRtl(AbstractActivity.this) ? R.anim.activity_fadeout_rtl : R.anim.activity_fadeout_finish, ContextCompat.getColor(AbstractActivity.this, R.color.app_background));
        } else overridePendingTransition(AppUtils.isRtl(AbstractActivity.this) ? R.anim.activity_fadein_rtl : R.anim.activity_fadein_finish, AppUtils.isRtl(AbstractActivity.this) ? R.anim.activity_fadeout_rtl : R.anim.activity_fadeout_finish);
    }

    /**
     * Closes every ClosableFragment that is added, not hidden, visible and not being removed, so
     * one back press can close several fragments. It returns true if at least one was closed, and
     * onBackPressed then skips the default back handling.
     */
    public final boolean handleFragmentBack()
    {
        List<Fragment> fl = getSupportFragmentManager().getFragments();

        boolean fragmentClosed = false;

        if (!fl.isEmpty()) {
            for (Fragment fragment : fl) {

                String amsg = (fragment instanceof RapportFragment) + " " + fragment.isAdded() + " " + fragment.isHidden() + " "  + fragment.isVisible() + " " + fragment.isRemoving();

                if (fragment instanceof ClosableFragment && fragment.isAdded() && !fragment.isHidden() && fragment.isVisible() && !fragment.isRemoving()) {
                    ((ClosableFragment) fragment).close();
                    fragmentClosed = true;
                }
            }
        }

        return  fragmentClosed;
    }

    public void setHandsFree(boolean handsFree)
    {
        handsFreeMode = handsFree;
    }

    public void setHintsShowing(boolean hintsShowing)
    {
        this.hintsShowing = hintsShowing;
    }

    /**
     * Besides updating the field, this saves the value through userSettings, which must be loaded.
     * It also logs the value rounded to two decimals under "sr".
     */
    public void setProgressTarget(float progressTarget)
    {
        this.progressTarget = progressTarget;
        userSettings.saveProgress(AbstractActivity.this, progressTarget);
        new ProgressLogger().log(this, "sr", AppUtils.roundTo(progressTarget, 2));
    }

    /**
     * Chooses the bee Lottie file from the flower count. When animating, the bee, counter and game
     * icon fade in one after another. Otherwise everything appears at once and the bee rests on a
     * fixed frame. countIcon must be non-null on both paths, and gameIcon must be non-null on the
     * animated path.
     */
    public void setupBeeAnimation(LottieAnimationView bee, float flowers, boolean needAnimate, StarProgressView beeProgress, View countIcon, View countView, View gameIcon)
    {
        if (bee != null) {

            String beeName = AppUtils.getBeeAnimationName(flowers);

            bee.setAnimation(beeName);

            if (needAnimate && SettingsUtils.isAnimationsEnabled(this)) {
                bee.setVisibility(View.VISIBLE);
                bee.w();

                if (beeProgress != null) beeProgress.showWithAnimation(true);

                countIcon.setVisibility(View.VISIBLE);
                if (countView != null) countView.setVisibility(View.VISIBLE);
                gameIcon.setVisibility(View.VISIBLE);

                // The fades run from 0 to 350 ms for countIcon, 375 to 725 ms for countView and
                // 750 to 1100 ms for gameIcon.
                int animationDuration = 350;

                new AnimationHelper().fadeIn(countIcon, animationDuration, 0);
                if (countView != null) new AnimationHelper().fadeIn(countView, animationDuration, 375);
                new AnimationHelper().fadeIn(gameIcon, animationDuration, 750);

            } else {
                countIcon.setVisibility(View.VISIBLE);
                if (countView != null) countView.setVisibility(View.VISIBLE);
                if (gameIcon != null) gameIcon.setVisibility(View.VISIBLE);
                bee.setVisibility(View.VISIBLE);
                bee.v();

                // Static frame shown for each bee animation
                switch (beeName) {
                    case "bee_1v2.json":
                        bee.setFrame(30);
                        break;
                    case "bee_2v2.json":
                        bee.setFrame(60);
                        break;
                    case "bee_3v2.json":
                        bee.setFrame(84);
                        break;

                    case "bee_4v2.json":
                    case "bee_5v2.json":
                        bee.setFrame(68);
                        break;
                }

            }
        }
    }

    /**
     * The view's layout params must be ConstraintLayout params, or the cast throws. The earnings
     * code uses this once a count exceeds 99.
     */
    public final void matchParentWidth(TextView view) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    public void setVocabularyPaused(boolean vocabularyPaused)
    {
        this.vocabularyPaused = vocabularyPaused;
    }

    public void refreshEarnings(int appId, int gameId, boolean needAnimate)
    {
        refreshEarningsViews(appId, gameId, needAnimate, showBeesForced);
    }

    /**
     * Updates the earnings container inside the current toolbar. It does nothing when the
     * container, count or icon cannot be found.
     */
    public void refreshEarningsViews(int appId, int gameId, boolean needAnimate, boolean showBeesForced)
    {
        this.showBeesForced = showBeesForced;
        String amsg = "AppID: " + appId + ", gameID: " + gameId + ", CircleGameID: " + circleGameId + ", GameType: " + gameType + ", showBeesForced: " + showBeesForced;

        if (toolbarContainer != null) {
            ConstraintLayout earningsContainer = toolbarContainer.findViewById(R.id.earningsContainer);

            if (earningsContainer != null) {

                TextViewCustom earningsCount = earningsContainer.findViewById(R.id.earningsCount);
                ImageView earningsIcon = earningsContainer.findViewById(R.id.earningsIcon);

                if (earningsCount != null && earningsIcon != null) {

                    // Games that show no earnings counter
                    int hide_game_ids[] = {110, 101, 201, 301, 32, 29, 28, 35, 30, 31, 33};


                    // For a listed gameId, the container is hidden and the method returns without
                    // touching the label.
                    for (int id : hide_game_ids) {
                        if (gameId == id) {
                            earningsContainer.setVisibility(View.GONE);
                            return;
                        }

                    }

                    earningsContainer.setVisibility(View.VISIBLE);

                    // Bees are shown when forced, for gameType 3 or 10, or for gameId 3, 4 or 5.
                    // Every other game shows flowers.
                    if (showBeesForced || ((gameType == 3) || (gameType == 10)) || (gameId == 3) || (gameId == 4) || (gameId == 5)) {
                        earningsIcon.setImageResource(R.drawable.ingame_bees);

                        if (bees > 99) matchParentWidth(earningsCount);

                        // The number currently on the label is the start of the count animation,
                        // so the label must contain plain integer text or parseInt throws. For
                        // example, a label of "4" with bees at 7 and animation on counts 4 to 7
                        // and pulses the icon. Equal values, or no animation, just set the text.
                        int beesFromLabel = Integer.parseInt(earningsCount.getText().toString());

                        if (needAnimate && beesFromLabel != bees) {
                            animateCount(earningsCount, beesFromLabel, bees);
                            animateBeeCounter(earningsIcon);
                        } else {
                            earningsCount.setText(String.valueOf(bees));
                        }

                    } else {
                        earningsIcon.setImageResource(R.drawable.ingame_flower);

                        if (flowers > 99) matchParentWidth(earningsCount);

                        int flowersFromLabel = Integer.parseInt(earningsCount.getText().toString());

                        if (needAnimate && flowersFromLabel != flowers) {
                            animateCount(earningsCount, flowersFromLabel, flowers);
                            animateBeeCounter(earningsIcon);
                        } else {
                            earningsCount.setText(String.valueOf(flowers));
                        }
                    }
                }

            }
        }
    }

    /**
     * Counts the label from from_value to to_value over 700 ms, with CountInterpolator shaping the
     * pace. Because the values are Integers, each animated value is an Integer, and each update
     * writes it as text.
     */
    public void animateCount(final TextViewCustom textView, int from_value, int to_value)
    {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new CountInterpolator());
        valueAnimator.setObjectValues(from_value, to_value);
        valueAnimator.setDuration(700);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (Integer) animation.getAnimatedValue();
                textView.setText(String.valueOf(value));
            }
        });

        valueAnimator.start();
    }

    public final void animateBeeCounter(ImageView beeView)
    {
        // Scales the icon to 1.2 about its center in 250 ms. A single reversed repeat brings it
        // back, so the pulse lasts 500 ms in total.
        ScaleAnimation animation = new ScaleAnimation (1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);

        beeView.startAnimation(animation);
    }

    public void setVocabularyPlaying(boolean vocabularyPlaying)
    {
        // Also saves the flag through SettingsUtils, so code outside this activity can read it.
        this.vocabularyPlaying = vocabularyPlaying;
        SettingsUtils.setVocabularyPlaying(AbstractActivity.this, vocabularyPlaying);
    }

    /**
     * Starts the hints purchase flow, but only when no purchase dialog state is already set and a
     * connection is reported. It shows a loading dialog and sets the five product ids and both
     * listeners on the shared BillingManager. These listeners replace those from any earlier call.
     * Showing the product dialog is left to PurchaseQueryListener.
     */
    public void showHintsPurchase(final int appId)
    {
        if (!hintsByDialogState) {

            if (AppUtils.getConnectionType(this) != 0) {

                final LoadingDialog loadingDialog = new LoadingDialog();

                loadingDialog.show(AbstractActivity.this);

                // The error callbacks and the query callbacks check this reference, and show
                // dialogs only while it still resolves.
                final WeakReference<Context> activityRef = new WeakReference<>(AbstractActivity.this);
                final BillingManager billing = BillingManager.getInstance(this);

                ArrayList<String> idList = new ArrayList<>();
                idList.add("com.fel.all.gamepackage");
                idList.add("com.fel.all.gamepackage1");
                idList.add("com.fel.all.gamepackage2");
                idList.add("com.fel.all.gamepackage3");
                idList.add("com.fel.all.gamepackage4");

                billing.setProductIds(idList);
                billing.setQueryListener(new PurchaseQueryListener(AbstractActivity.this, activityRef, loadingDialog, billing));
                billing.setPurchaseListener(new BillingManager.PurchaseListener() {
                    @Override
                    public void onPurchaseSuccess(Purchase purchase)
                    {

                        // Holds two pending hint counts. The success message is shown only if
                        // either count is positive, and the counts are cleared first so they are
                        // reported once.
                        final int[] pendingHints = SettingsUtils.getPendingHints(AbstractActivity.this);

                        if (pendingHints[0] > 0 || pendingHints[1] > 0) {

                            SettingsUtils.clearPendingHints(AbstractActivity.this);

                            // runOnUiThread is used so the dialog is shown on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    final MessageDialog dialog = new MessageDialog();

                                    dialog.show(AbstractActivity.this, getString(R.string.store_hints_by_dialog_success_title), getString(R.string.store_hints_by_dialog_success_message_buy, String.valueOf(pendingHints[0]), String.valueOf(pendingHints[1])));
                                }
                            });
                        }

                        // This runs for every successful purchase, whether or not hints were
                        // pending, and it animates the counter.
                        refreshEarnings(appId, gameId, true);

                        String amsg = "onPurchaseSuccess: " + purchase.d().get(0);
                    }

                    @Override
                    public void onPurchaseError(BillingResult error)
                    {
                        // Response code 1: the user cancelled the purchase
                        if (error.getResponseCode() != 1 && activityRef.get() != null) {
                            final MessageDialog dialog = new MessageDialog();
                            dialog.show(activityRef.get(), getResources().getString(R.string.dialog_wrong_title), getResources().getString(R.string.dialog_wrong_message, error.getDebugMessage()));

                            String amsg = "onPurchaseError: " + error.getDebugMessage();
                        }
                    }
                });

            } else {
                final MessageDialog dialog = new MessageDialog();
                dialog.show(this, getResources().getString(R.string.internet_connection_title), getResources().getString(R.string.internet_connection_message));
            }

        }
    }

    public final void connectBilling(BillingManager billing, SubscriptionProducts selectedProduct) {
        billing.connect(AbstractActivity.this, selectedProduct);
    }

    /**
     * hintsShowing is cleared even when no manager exists yet.
     */
    public void cancelHints()
    {
        if (hintsManager != null)
        {
            hintsManager.cancel();
        }

        setHintsShowing(false);
    }

    /**
     * Replaces the title, with an optional 200 ms animated text change. lastTitle is updated only
     * when a title view exists.
     */
    public void setTitleText(String title, boolean animate)
    {
        if (titleView != null) {

            if (animate) {
                AppUtils.animateTextChange(titleView, title, 200);
            } else {
                titleView.setText(title);
            }

            lastTitle = title;
        }
    }

    @Override
    public void onPause()
    {
        // In hands-free mode hints keep playing while the activity is paused.
        if (!handsFreeMode) {
            cancelHints();
        }

        paused = true;

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // onPauseTime comes only from saved state, so this cancels hints when the activity resumes
        // less than 300 AppUtils.now units after its state was saved.
        if (!handsFreeMode && AppUtils.now() - onPauseTime < 300) cancelHints();

        paused = false;

        Application app = (Application) getApplication();

        // Records this activity's class on the Application whenever it resumes.
        if (app != null) app.setActivityClass(this.getClass());

        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        if (!handleFragmentBack()) super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("lastTitle", lastTitle);
        outState.putInt("localBees", bees);
        outState.putInt("localFlowers", flowers);

        outState.putFloat("lastProgress", progress);

        outState.putBoolean("hintsByDialogState", hintsByDialogState);
        if (hintsByDialogState && hintsByDialogHelper != null) outState.putInt("hintsByDialogStateInt", hintsByDialogHelper.getStep());

        outState.putInt("GameID", gameId);
        outState.putInt("CircleGameID", circleGameId);

        outState.putLong("onPauseTime", AppUtils.now());

        outState.putBoolean("adIsShowing", adShowing);

        outState.putBoolean("VocabularPlayngState", vocabularyPlaying);
        outState.putBoolean("VocabularPause", vocabularyPaused);

        outState.putBoolean("HandsFreeMode", handsFreeMode);
    }

    /**
     * gameType is read before the theme is applied and the layout is set, because it decides the
     * theme, and a theme has to be applied before setContentView to take effect. The remaining
     * extras are read after the content view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent() != null && getIntent().getExtras() != null) {
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
        }

        if (gameType == 13) {
            AppUtils.applyTheme(this, 1);
        } else {
            AppUtils.applyDefaultTheme(this);
        }

        setContentView(R.layout.activity_games);

        applyScreenMode(5);

        toolbarContainer = findViewById(R.id.toolbarContainer);

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
            reviewAppId = getIntent().getExtras().getInt("reviewAppID", -1);

            topicId = getIntent().getExtras().getInt("TopicID");
            subtopicId = getIntent().getExtras().getInt("SubtopicID");

            topicTitle = getIntent().getExtras().getString("TopicTitleGame");
            subtopicTitle = getIntent().getExtras().getString("SubtopicTitleGame");

            firstRule = getIntent().getExtras().getBoolean("firstRule");

            // When the extra is missing, a color resource id is used as the default theme value.
            // getProgressDrawableRes then treats it like any other value outside 2 to 6.
            colorTheme = getIntent().getExtras().getInt("colorTheme", R.color.dash_card_color_1);

            WordListParcel parcel = getIntent().getExtras().getParcelable("listWordsID");

            if (parcel != null)
            {
                wordList = parcel.getWords();
            }

            if (gameType == 9) {
                reviewType = getIntent().getExtras().getInt("reviewType");
            } else  if (gameType == 10) {
                favoriteType = getIntent().getExtras().getInt("favoriteType", favoriteType);
                favoriteParent = getIntent().getExtras().getInt("favoriteParent", 0);
                favoriteTable = getIntent().getExtras().getString("favoriteTable");
            }

        }

        // For gameType 11, the user may rotate the screen unless the layout mode is 1.
        if (gameType == 11 && SettingsUtils.getSettings(AbstractActivity.this).getLayoutMode() != 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        languageId = AppUtils.getCurrentLanguage(this);
        reviewTitle = AppUtils.getReviewTitle(AbstractActivity.this, reviewAppId);
        premiumFlag = BillingHelper.getInstance(this).hasFullAccess(languageId);
        orientation = AppUtils.getOrientation(AbstractActivity.this);
        statisticsTracker = new StatisticsTracker(AbstractActivity.this);

        userSettings = SettingsUtils.loadUserSettings(AbstractActivity.this, languageId);

        // progressTarget keeps its 0.5 default when no settings load.
        if (userSettings != null) {
            progressTarget = userSettings.getInitialProgress();
        }

        progressTracker = new ProgressTracker();

        if (savedInstanceState != null)
        {
            gameId = savedInstanceState.getInt("GameID");
            bees = savedInstanceState.getInt("localBees");
            flowers = savedInstanceState.getInt("localFlowers");
            lastTitle = savedInstanceState.getString("lastTitle");
            progress = savedInstanceState.getFloat("lastProgress", 0);

            // The toolbar is rebuilt without animation from the restored game id and title, using
            // reviewAppId as the appId.
            showToolbar(reviewAppId, gameId, lastTitle, false);

            hintsByDialogState = savedInstanceState.getBoolean("hintsByDialogState");

            if (hintsByDialogState) {
                // The flag is cleared before calling showHintsPurchase, because that method does
                // nothing while the flag is set. The dialog sets the flag again once it has been
                // rebuilt.
                hintsByDialogState = false;
                hintsDialogStep = savedInstanceState.getInt("hintsByDialogStateInt");
                showHintsPurchase(reviewAppId);
            }

            circleGameId = savedInstanceState.getInt("CircleGameID");

            onPauseTime = savedInstanceState.getLong("onPauseTime");

            adShowing = savedInstanceState.getBoolean("adIsShowing", false);

            vocabularyPlaying = savedInstanceState.getBoolean("VocabularPlayngState");
            vocabularyPaused = savedInstanceState.getBoolean("VocabularPause");

            handsFreeMode = savedInstanceState.getBoolean("HandsFreeMode", false);

        }

        if (hintsByDialogState) {
            showHintsPurchase(reviewAppId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String amsg = newConfig.orientation + " ";
        // Stores the current orientation in AppUtils whenever the configuration changes.
        AppUtils.setOrientation(AbstractActivity.this, AppUtils.getOrientation(AbstractActivity.this));
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Request codes fall into three ranges. Code 10 shows PermissionDialog when permission is
     * granted. Codes from 1000 up post PermissionEvent with the code minus 1000, so 1003 becomes
     * 3. Any other code posts VisibilityEvent on a grant, or goes through the denial handling
     * below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        String amsg = (requestCode + " ");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionDialog allowNDialog = new PermissionDialog();
                allowNDialog.show(getSupportFragmentManager());
            }
        } else if (requestCode >= 1000) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new PermissionEvent(1, requestCode - 1000));
            }

        } else {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new VisibilityEvent(4, requestCode));
            } else {

                // The rationale is checked for RECORD_AUDIO whatever permission was requested.
                // When no rationale is due, the app settings open directly if the permission was
                // not asked before, and otherwise the confirm dialog is prepared.
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

                    if (!SettingsUtils.hasAskedPermission(this)) {
                        SettingsUtils.openAppSettings(this);
                    } else {
                        final ConfirmDialog dialog = new ConfirmDialog(AbstractActivity.this);
                        dialog.setup(getResources().getString(R.string.a_d_d_t), getResources().getString(R.string.a_d_d_m), getResources().getString(R.string.a_d_d_b1), getResources().getString(R.string.a_d_d_b2), false);
                        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public boolean onFirstAction() {

                                // The first action opens the system details page for this app's
                                // package.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", AbstractActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                AbstractActivity.this.startActivity(intent);

                                return false;
                            }

                            @Override
                            public boolean onSecondAction() {
                                return false;
                            }
                        });
                    }

                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        cancelHints();
        super.onDestroy();
    }

    /**
     * Records the target, resets progress to 0 and paints the choose-game bar at progress times
     * 100; for example, 0.42 gives 42. The celebration event is posted only on an exact 1.
     */
    public void setPendingProgress(float progress)
    {
        this.pendingProgress = progress;

        this.progress = 0;

        ProgressBar progressBar = findViewById(R.id.progressChooseGame);

        String amsg = (gameId + " " + progress + "  " + this.progress);

        if (progressBar != null) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(this, getProgressDrawableRes()));
            progressBar.setProgress((int) (progress * 100));
        }

        if (progress == 1 && SettingsUtils.isCelebrationEnabled(this)) {
            EventBus.getDefault().post(new ActionEvent(24));
        }
    }

    /**
     * Animates game_progress from progress times 1000 to target times 1000; for example, 0.25 to
     * 0.5 animates 250 to 500 over 500 ms. A target outside 0 to 1, or animated false, jumps with
     * zero duration. progress takes the target even when the bar is missing.
     */
    public void setProgressAnimated(boolean animated, float target)
    {
        gameProgressBar = findViewById(R.id.game_progress);

        String amsg = (gameId + " " + progress + "  " + target);

        if (gameProgressBar != null) {

            int themeDrawable = getProgressDrawableRes();

            gameProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, themeDrawable));

            ProgressAnimation progressAnimation = new ProgressAnimation(gameProgressBar, progress * 1000, target * 1000);

            if (target >= 0 && target <= 1 && animated) {
                progressAnimation.setDuration(500);
            } else {
                progressAnimation.setDuration(0);
            }

            progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            gameProgressBar.startAnimation(progressAnimation);
        }

        this.progress = target;

        // The celebration uses exact float equality, so only a target of exactly 1 triggers
        // ActionEvent(24).
        if (target == 1 && SettingsUtils.isCelebrationEnabled(this)) {
            EventBus.getDefault().post(new ActionEvent(24));
        }

    }

    public void resetSessionAndExit() {
        SettingsUtils.resetSession(AbstractActivity.this);
        finishWithAnimation();
    }

    public void addBees(int i)
    {
        // The counter clamps at zero; for example, 3 bees plus -5 leaves 0.
        bees = bees + i;

        if (bees < 0)
            bees = 0;
    }

    public void addBeesIfAllowed(int i)
    {
        // In review mode only reviewAppId 1 earns bees, and outside review mode every call adds
        // them.
        if (AppUtils.isReviewMode(AbstractActivity.this) && reviewAppId != 1) {

        } else {
            addBees(i);
        }
    }

    public void addFlowers(int i)
    {
        flowers = flowers + i;

        if (flowers < 0)
            flowers = 0;
    }

    /**
     * Returns 2 only when all of these hold: preference "ch" is 0, the subscription state is none
     * of 0, 1 and 3, the platform type is 4, and the "premium_ad" trial check passes. Any other
     * case returns 0.
     */
    public final int getHintsAdType() {

        if (SettingsUtils.getPreferenceInt(AbstractActivity.this, 0, "ch") == 0) {

            SubscriptionStatus status = BillingHelper.getInstance(AbstractActivity.this).getSubscriptionStatus(AppUtils.getCurrentLanguage(AbstractActivity.this));

            if (status.getState() != 0 && status.getState() != 1 && status.getState() != 3
                    && SettingsUtils.getPlatformType(AbstractActivity.this) == 4
                    && new TrialChecker().isAvailable(AbstractActivity.this, "premium_ad")) {
                return 2;
            }
        }

        return 0;
    }

    public boolean canShowHintsAd() {

        String amsg = gameId + " ";

        // Only these game ids can show a hints ad, and for them ads must be enabled and
        // getHintsAdType must be non-zero.
        int[] gameTypeFlag = {24, 117, 109, 34, 23};

        for (int id: gameTypeFlag) {

            if (gameId == id) {

                if (BillingHelper.getInstance(AbstractActivity.this).isAdsEnabled() && getHintsAdType() != 0)
                    return true;

                break;
            }
        }

        return false;
    }
}
