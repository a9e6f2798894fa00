/*
 * The hub activity: a drawer menu over the level picker, plus the chain that loads the word data
 * before any level can be chosen. The shared storage gets this activity as its language and update
 * listener, and each loading step's callback starts the next one. The order is language, stats
 * update, media scan, media index, then the stage's loader, and it ends in onLoadingDataFinished,
 * which refreshes the picker. Any failed step shows a dialog with MSG_FATAL, and its result closes
 * the hub. A chosen game starts GameActivity with the ids it reads, and the drawer positions and
 * dialog results lead to the store, settings and other screens.
 */
package com.norvotix.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.ContentIndexer;
import unnamed.DataSyncController;
import unnamed.DifficultyFragment;
import unnamed.FeedbackFragment;
import unnamed.GameListManager;
import unnamed.GamePager;
import unnamed.GameTypes;
import unnamed.ISGroupFragment;
import unnamed.LanguageDialog;
import unnamed.LikeDialog;
import unnamed.MediaLibrary;
import unnamed.MessageDialog;
import unnamed.NavDrawerController;
import unnamed.NavigationMenu;
import unnamed.PromoCodeDialog;
import unnamed.RateDialog;
import unnamed.SavedGamesManager;
import unnamed.TrialDialog;
import unnamed.Tutorial;
import unnamed.UnlockDialogFragment;
import unnamed.Word;

/**
 * The hub: the level picker (category, word set, game type) under a drawer menu. It loads the
 * word data through DataSyncController and GameSession's stage, and answers the dialogs it opens.
 */
public class MainActivity extends AppCompatActivity implements ISGroupFragment.GroupListener,
        NavDrawerController.NavDrawerListener, DataSyncController.LangListener,
        DataSyncController.UpdateListener, MediaLibrary.DownloadListener, ContentIndexer.IndexListener,
        GamePager.LoadingCallback, MessageDialog.ResultHandler,
        LikeDialog.LikeListener, RateDialog.RateResultHandler, TrialDialog.TrialResultHandler,
        PromoCodeDialog.PromoCodeResultHandler, UnlockDialogFragment.UnlockResultListener,
        LanguageDialog.OnLanguageSelectedListener, DifficultyFragment.OnDifficultySelectedListener,
        Tutorial.TutorialListener
{

    /** MessageDialog code of an error after which the hub cannot go on. */
    private static final int MSG_FATAL = 1;
    /**
     * Code for dialogs the user can simply dismiss: onMessageDialogResult ignores it, so the hub
     * stays open.
     */
    private static final int MSG_INFO = 2;
    /**
     * Request code passed when the saved-games screen is opened from drawer position 2.
     */
    private static final int RC_ACHIEVEMENTS = 5;
    /**
     * Indexed by level - 1 for the levels 1 to 3 that drawer positions 19 to 21 map to, so the
     * order must follow the levels.
     */
    private static final int[] LEVEL_BADGES = {
            R.drawable.level_badge_beginner, R.drawable.level_badge_intermediate, R.drawable.level_badge_advanced };

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavigationMenu navigationMenu;
    /**
     * Set only when the fragment reports itself attached and null until then, which is why every
     * use checks for null first.
     */
    private ISGroupFragment groupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Before super: restored fragments read AppGlobal in their onCreate.
        AppGlobal.getInstance(getApplicationContext());
        // Also done before super, next to the AppGlobal call above it.
        Analytics.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        // Taps on the home button reach onOptionsItemSelected, which offers them to the drawer
        // menu first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationMenu = new NavigationMenu(this, this);
        navigationMenu.setupToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        navigationMenu.attachDrawer(drawerLayout);
        navigationMenu.setupListView(drawerList);
        navigationMenu.restoreState(savedInstanceState);

        // On recreation the fragment manager brings back the existing picker fragment, so a new
        // one is added only on a fresh start.
        if (savedInstanceState == null)
        {
            // Levels are loaded once the word data is there (onLoadingDataFinished).
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, ISGroupFragment.newInstance(0, false, true))
                    .commit();
        }

        // Registering here routes the loading chain's language and update results to this
        // activity's callbacks below.
        DataSyncController storage = AppGlobal.requireInstance().getStorage();
        storage.setLangListener(this);
        storage.setUpdateListener(this);
        storage.connectBilling(this);

        if (savedInstanceState == null)
        {
            // A recreated activity still holds its old intent, so handling it only on a fresh
            // start keeps a notification from being acted on twice; later taps arrive through
            // onNewIntent.
            openFromNotification(getIntent());
        }
        AppGlobal.requireInstance().getNotifications().refresh();
        // The intro video opens on a fresh start for as long as the settings report it unseen.
        if (savedInstanceState == null && !AppGlobal.requireInstance().getSettings().isIntroVideoSeen())
            startActivity(new Intent(this, VideoActivity.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Called after state is restored, so the toggle icon matches whether the drawer is open.
        navigationMenu.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        navigationMenu.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        navigationMenu.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer menu gets the item first; the base class handles it only when the menu
        // returns false.
        return navigationMenu.onMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer instead of leaving the hub.
        if (navigationMenu.isDrawerOpen())
            navigationMenu.closeDrawer();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        navigationMenu.release();
    }

    /** ConfirmDialog's yes: the drawer is built again from the current settings. */
    public void refreshNavDrawer()
    {
        navigationMenu.resetListView(drawerList);
    }

    private void showMessage(MessageDialog.MessageType type, int textId, int code)
    {
        // Error dialogs take the error title and all others the app name; the code comes back
        // through onMessageDialogResult.
        MessageDialog.show(this, type, getString(type == MessageDialog.MessageType.MDT_ERROR
                ? R.string.error_title : R.string.app_name), getString(textId), code);
    }

    private void startStore(GameTypes.PlaySource source)
    {
        Intent intent = new Intent(this, StoreActivity.class);
        // The source rides in the intent as a Serializable enum, so the store can tell which path
        // opened it.
        intent.putExtra("pSource", source);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        openFromNotification(intent);
    }

    /** A tapped notification (Notifications): "rid" 8 is the word of the day, 9 the offer (opens the store). */
    private void openFromNotification(Intent intent)
    {
        // Intents without the extra read 0, so ordinary launches return at once.
        int rid = intent.getIntExtra("rid", 0);
        if (rid != 8 && rid != 9)
        {
            return;
        }
        // For example, rid 9 logs "offer", resets the count and opens the store, while rid 8 logs
        // "word", resets the count and leaves the hub as it is.
        Analytics.logNotificationEvent("open", rid == 9 ? "offer" : "word");
        AppGlobal.requireInstance().getNotifications().resetCount();
        if (rid == 9)
        {
            startStore(GameTypes.PlaySource.NOTIFICATION);
        }
    }

    // Loading: languages (inventory) -> native language -> stats -> media packs -> level tree

    @Override
    public void onLangLResult(Exception error)
    {
        if (error != null)
        {
            // A language-loading failure ends the hub through the MSG_FATAL dialog.
            showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_load_error, MSG_FATAL);
        }
        else if (AppGlobal.requireInstance().getSettings().getLangCode() == null)
        {
            // No language is stored yet, so the user is asked for one; onLangSelected picks the
            // chain up again.
            LanguageDialog.show(this, null, true);
        }
        else
        {
            // With the language known, the next step is the stats update, whose result arrives in
            // onUProgressLResult.
            AppGlobal.requireInstance().getStorage().requestUpdate();
        }
    }

    @Override
    public void onLangLProgress(int progress, int total)
    {
    }

    @Override
    public void onUProgressLResult(Exception error)
    {
        if (error != null)
        {
            showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_load_error, MSG_FATAL);
            return;
        }
        // When a stage already exists and its loader has finished, the scan and indexing steps are
        // skipped and the picker is refreshed straight away.
        GameListManager stage = AppGlobal.requireInstance().getGameSession().getCurrentStage();
        if (stage != null && stage.getLoader().isLoaded())
        {
            onLoadingDataFinished();
        }
        else
        {
            // The scan answers through onFilesToDownloadFound or onFilesToDownloadException.
            AppGlobal.requireInstance().getServerClient().startScan(3, this);
        }
    }

    /** The shipped packs, and the level packs found complete on this device, are indexed. */
    private void indexMedia(int plan, MediaLibrary.DownloadResult files)
    {
        // The hub listens to the indexer so that onISPIndexFinished can start the stage load.
        ContentIndexer indexer = AppGlobal.requireInstance().getResourceLoader();
        indexer.addListener(this);
        indexer.startIndexing(plan, files);
    }

    @Override
    public void onFilesToDownloadFound(MediaLibrary.DownloadResult result)
    {
        // The plan passed on is the number of unlocked levels as AppUtils counts them.
        indexMedia(AppUtils.countUnlockedLevels(3, false), result);
    }

    @Override
    public void onFilesToDownloadException(Exception exception)
    {
        // A failed scan does not stop loading: indexing still runs with plan 1 and no download
        // result.
        indexMedia(1, null);
    }

    @Override
    public void onISPIndexProgress(int progress, int total)
    {
    }

    @Override
    public void onISPIndexFinished()
    {
        // Stage 0 is created and loaded, and its loader reports back through this activity's
        // LoadingCallback methods.
        AppGlobal.requireInstance().getGameSession().createStage(this, 0).getLoader().load(this);
    }

    @Override
    public void onISPIndexException(Exception error)
    {
        showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_load_error, MSG_FATAL);
    }

    @Override
    public void onUProgress(int progress, int total)
    {
    }

    @Override
    public void onLoadingDataProgress(int current, int count)
    {
    }

    @Override
    public void onLoadingDataFinished()
    {
        // If the picker has not attached yet, no refresh happens here.
        if (groupFragment != null)
            groupFragment.updateLevels(false);
    }

    @Override
    public void onLoadingDataException(Exception e)
    {
        showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_load_error, MSG_FATAL);
    }

    // Level picker

    @Override
    public void onISGroupFragmentAttached(ISGroupFragment fragment)
    {
        groupFragment = fragment;
    }

    @Override
    public void onISGroupGameSelected(Word level3Word, Word level2Word)
    {
        // The extras come from both words, so a selection missing either one is ignored.
        if (level3Word == null || level2Word == null)
            return;
        // The extras GameSession.startGame needs: type (L3 word id), word set and its category.
        Intent intent = new Intent(this, GameActivity.class);
        // GameActivity uses this as an index into GameType.values(); for example, wordId 2 gives
        // values()[2].
        intent.putExtra("gameType", level3Word.wordId);
        intent.putExtra("levelId", level2Word.wordId);
        intent.putExtra("stageId", level2Word.parentId);
        startActivity(intent);
    }

    @Override
    public void onTutorialFinished(Tutorial.ActivityType area)
    {
        if (groupFragment != null)
            groupFragment.hideHint();
    }

    // Drawer

    @Override
    public void onNavDrawerOpened()
    {
        // Invalidating makes the action bar rebuild its menu for the drawer's new state.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onNavDrawerClosed()
    {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onNavDrawerListOptionSelected(int position)
    {
        // Positions are the drawer's item ids, not row indexes.
        SavedGamesManager savedGames = AppGlobal.requireInstance().getSavedGames();
        switch (position)
        {
            case 19:
            case 20:
            case 21:
                // Position minus 18 gives the level, for example position 20 gives level 2. A
                // level at or below the score tracker's ad level is selected directly.
                int level = position - 18;
                if (level <= AppGlobal.requireInstance().getScoreTracker().getAdLevel())
                {
                    onCurrentDiffSelected(level, false);
                }
                else
                {
                    // Otherwise the unlock dialog opens. For level 3 it gets the tracker's count
                    // for level 2, the target 500 and LEVEL_BADGES[2]; level 2 gets the target
                    // 1000.
                    UnlockDialogFragment.show(this,
                            AppGlobal.requireInstance().getScoreTracker().getCount(level - 1),
                            level == 2 ? 1000 : 500, LEVEL_BADGES[level - 1], level,
                            UnlockDialogFragment.UnlockType.UDT_INTER);
                }
                break;
            case 2:
                savedGames.showSavedGamesIntent(this, RC_ACHIEVEMENTS);
                // The drawer is redrawn with whatever status the manager reports after the screen
                // is launched.
                navigationMenu.updateSignInState(savedGames.getStatus());
                break;
            case 37:
                startStore(GameTypes.PlaySource.MENU);
                break;
            case 1:
                startActivity(new Intent(this, StatsActivity.class));
                AppUtils.animateForward(this);
                break;
            case 40:
                startActivity(new Intent(this, VideoActivity.class));
                break;
            case 4:
                LanguageDialog.show(this, AppGlobal.requireInstance().getSettings().getLangCode(), false);
                break;
            case 3:
                PromoCodeDialog.show(this);
                break;
            case 12:
                RateDialog.show(this);
                break;
            case 6:
                AppUtils.openFacebookPage(this);
                break;
            case 7:
                LikeDialog.show(this);
                break;
            case 8:
                AppUtils.openPublisherPage(this);
                break;
            case 9:
                FeedbackFragment.show(this);
                break;
            case 30:
                // The same item signs in when signed out and signs out in any other state.
                if (savedGames.getStatus() == SavedGamesManager.GpsStatus.GPS_SIGNED_OUT)
                    savedGames.signIn(this);
                else
                    savedGames.signOut();
                navigationMenu.updateSignInState(savedGames.getStatus());
                break;
            case 31:
            case 32:
            case 38:
                // All three positions start the stats update, whose result comes back to
                // onUProgressLResult and refreshes the levels.
                AppGlobal.requireInstance().getStorage().requestUpdate();
                break;
            case 39:
                // Shown with the error style but with MSG_INFO, so dismissing it keeps the hub
                // open.
                showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.error_no_internet, MSG_INFO);
                break;
        }
    }

    @Override
    public void onCurrentDiffSelected(int diff, boolean programmatic)
    {
        // The difficulty is stored before the drawer is rebuilt and the levels refreshed, since
        // both read it from the settings; the programmatic flag is not used.
        AppGlobal.requireInstance().getSettings().setDifficulty(diff);
        refreshNavDrawer();
        if (groupFragment != null)
            groupFragment.updateLevels(false);
    }

    // Dialog results

    @Override
    public void onMessageDialogResult(int button)
    {
        // Only MSG_FATAL closes the hub; MSG_INFO and code 0 leave it open.
        if (button == MSG_FATAL)
            finish();
    }

    @Override
    public void onLikeButtonPressed(boolean yesResponse, String extra)
    {
        AppPreferences settings = AppGlobal.requireInstance().getSettings();
        // The like prompt is turned off whichever answer was given.
        settings.disableLikePrompt();
        if (yesResponse)
            AppUtils.openFacebookPage(this);
    }

    @Override
    public void onRateDialogResult(RateDialog.RateChoice result, String version)
    {
        switch (result)
        {
            case EP_OK:
                // The rating is marked as under way before the store page opens.
                AppGlobal.requireInstance().getSettings().setUserRateDoing();
                AppUtils.rateApp(this);
                break;
            case EP_FEEDBACK:
                FeedbackFragment.show(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTrialDialogOfferAccepted(String variantId)
    {
        // The offer variant is not used; every accepted offer opens the store.
        startStore(GameTypes.PlaySource.DIALOG);
    }

    @Override
    public void onTrialDialogOfferRenounced(String variantId)
    {
        // The offer is declined: the hub stays as it is.
    }

    @Override
    public void onPromoCodeDialogResult(PromoCodeDialog.PromoCodeResult result)
    {
        AppPreferences settings = AppGlobal.requireInstance().getSettings();
        switch (result)
        {
            case PCR_UNLOCK_LEVELS:
                // The unlock is saved first, so the rebuilt drawer shows the levels as unlocked.
                settings.setUserLevelUnlocked(true);
                refreshNavDrawer();
                showMessage(MessageDialog.MessageType.MDT_MESSAGE, R.string.hub_promo_levels, MSG_INFO);
                break;
            case PCR_REMOVE_ADS:
                settings.setUserAdRemoved(true);
                showMessage(MessageDialog.MessageType.MDT_MESSAGE, R.string.hub_promo_ads, MSG_INFO);
                break;
            case PCR_INVALID:
                showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_promo_invalid, MSG_INFO);
                break;
            case PCR_ALREADY_USED:
                showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_promo_used, MSG_INFO);
                break;
            case PCR_NO_INTERNET:
                showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.error_no_internet, MSG_INFO);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnlockDialogResult(UnlockDialogFragment.UnlockResult result, int resultCode)
    {
        // Other results, and the result code, have no effect here.
        if (result == UnlockDialogFragment.UnlockResult.UD_STORE)
            startStore(GameTypes.PlaySource.UNLOCK_DIALOG);
    }

    @Override
    public void onLangSelected(String code)
    {
        AppPreferences settings = AppGlobal.requireInstance().getSettings();
        // A null code means the dialog was cancelled.
        if (code == null)
        {
            // Cancelled: without a language nothing can be shown.
            if (settings.getLangCode() == null)
                finish();
            return;
        }
        // A first choice carries the loading chain on with the stats update instead of restarting.
        if (settings.getLangCode() == null)
        {
            settings.setLangCode(code);
            AppGlobal.requireInstance().getStorage().requestUpdate();
        }
        else if (!code.equals(settings.getLangCode()))
        {
            // Changing an existing language restarts the app so that its data loads again; picking
            // the current code does nothing.
            settings.setLangCode(code);
            AppUtils.restartApp(this, null);
        }
    }

    @Override
    public void onLangActive(String code)
    {
    }

    @Override
    public void onLangError()
    {
        // A language error is fatal in the same way as a failed load.
        showMessage(MessageDialog.MessageType.MDT_ERROR, R.string.hub_load_error, MSG_FATAL);
    }
}
