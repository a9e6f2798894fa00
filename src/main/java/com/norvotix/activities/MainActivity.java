/*
 * Drives the main screen: a bottom navigation bar with five handled tab ids (learn, tools, store,
 * you, more), plus overlay fragments (courses, course list, search, menu, placement, photo) placed
 * in CoursesContentContainer. Each tab builds its fragment and passes it, with a fixed container
 * and tag, to a fragment transaction. Control arrives through lifecycle callbacks, tab selections,
 * activity results and EventBus ActionEvent flags, and many methods post flags that come back into
 * onMessageEvent. The tab methods share selectedMenuId, forceRefresh and dashboardFragment to
 * decide whether to rebuild. setupBottomNavigation must run before initializeBottomNavigationBar,
 * and setupCourseButton (reached through refreshToolbar) before any path that touches
 * courseFlagImage.
 */
package com.norvotix.activities;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.activities.BaseActivity;

import challenge.ChallengeDownloader;
import challenge.ChallengeShareDialog;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.italian.R;
import com.norvotix.utils.AdsManager;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.InAppNotificationService;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.SettingsUtils;
import com.norvotix.utils.SubscriptionProducts;
import com.norvotix.utils.SupportTicketLauncher;
import com.norvotix.widgets.BottomNavigationBehavior;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import courses.CoursesFragment;
import courses.CoursesListFragment;

import dashboard.DashboardFragment;

import data.BillingHelper;
import data.ProgressTracker;

import database.CacheDatabase;
import database.DatabaseHelper;
import database.DbHelper;
import database.LanguageFlags;
import database.LocalDatabase;
import database.MainDatabase;
import database.RemoteDatabase;

import dialogs.MessageDialog;
import dialogs.PopupManager;
import dialogs.ProfileSync;
import dialogs.ProgressDialogHelper;

import events.ActionEvent;

import feedback.FeedbackReporter;

import helpers.AppLifecycle;
import helpers.ClickHandler;
import helpers.InviteTracker;
import helpers.MediaCache;
import helpers.RemoteConfigLoader;
import helpers.StartupServices;
import helpers.TrialChecker;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import keys.PrefKeys;

import learning.DashboardEvent;

import lessons.LessonsFragment;

import menu.MenuFragment;

import messaging.MessageEvent;

import more.MoreFragment;

import notifications.AnalyticsTracker;
import notifications.NotificationsFragment;

import offers.NotificationHelper;
import offers.OfferDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import performance.PhotoFragment;

import placement.PlacementFragment;

import profile.ProfileFragment;

import review.ReviewManager;

import search.SearchFragment;

import shake.ShakeDetector;

import store.StoreFragment;

import subscription.SubscriptionStatus;

import tools.ToolsFragment;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

public class MainActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, ComponentCallbacks2 {
    /**
     * Bundle key under which onSaveInstanceState stores selectedMenuId and onCreate reads it back;
     * both sides must use this key, or the restored value falls back to the Bundle default of 0.
     */
    public final String argumentKey = "main_argument_1";
    /**
     * Guards the activity result for request 55555: only the first result of 1 moves this from 0
     * to 1 and reruns continueStartup; later results find it at 1 and do nothing.
     */
    public int startupStep = 0;
    public boolean bottomNavVisible = true;
    /**
     * True from construction until the end of the first onResume. While true, each tab handler
     * rebuilds its fragment even when selectedMenuId already names that tab, showDashboardFragment
     * skips its fast path, and showPendingPopups may offer mobile verification.
     */
    public boolean forceRefresh = true;
    /**
     * Set by ActionEvent flag 38 and carried across recreation in the "applyAppearance" bundle
     * entry. While true, showPendingPopups returns at once and a restore onto the More tab takes
     * the delayed re-show path; onResume clears it.
     */
    public boolean appearancePending = false;

    /**
     * -1 means no support update is pending. fetchRequestUpdates sets it to the number of updated
     * requests; ActionEvent flag 1 then opens that ticket instead of general support and resets
     * it, and flag 0 passes it with pendingRequestId when marking the request read.
     */
    public int pendingTicketId = -1;
    public String pendingRequestId = null;
    /**
     * Last seen orientation and layout direction; onConfigurationChanged compares the new
     * configuration with both, reworks the toolbar only when one of them differs, and then stores
     * the new values.
     */
    public int lastOrientation;
    public int lastLayoutDirection;

    /**
     * Whether the current course is premium, read from BillingHelper in onCreate, onResume and
     * refreshPremiumStatus; onCreate hands it to AdsManager, and the delayed ad preload uses
     * whatever value is held when it runs.
     */
    public boolean premiumActive;
    public PopupManager popupManager;
    public BottomNavigationView bottomNavigation;
    /**
     * Kept across tab switches so showDashboardFragment can reuse the same instance instead of
     * building a new one; releaseDashboardFragment sets it to null under memory pressure.
     */
    public DashboardFragment dashboardFragment;
    /**
     * Assigned by setupCourseButton; ActionEvent flag 4 and showCoursesList change its image or
     * tag without a null check, so they rely on refreshToolbar having run first.
     */
    public ImageView courseFlagImage;

    /**
     * Registers this activity with AppLifecycle through a WeakReference, so that holder does not
     * keep a finished activity from being garbage collected.
     */
    public MainActivity() {
        AppLifecycle.setActivity(new WeakReference<>(this));
        FirebaseCrashlytics.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Performance trace covering the whole of onCreate; it is stopped only on the method's
        // last line.
        Trace trace = FirebasePerformance.startTrace("MainActivity");

        // Resets the database classes through clearInstance before super.onCreate; onDestroy and
        // TRIM_MEMORY_COMPLETE call the same list.
        clearCaches();

        super.onCreate(savedInstanceState);

        // Lets the user's rotation setting decide the orientation; onActivityResult sets the same
        // value again after every result.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        setContentView(R.layout.activity_main_layout);

        // Records the starting orientation and direction so that the first onConfigurationChanged
        // can tell whether either one changed.
        lastOrientation = getResources().getConfiguration().orientation;
        lastLayoutDirection = getResources().getConfiguration().getLayoutDirection();

        setupScreen(2);

        // Builds the menu and registers this activity as listener first;
        // initializeBottomNavigationBar then selects a tab, and that selection fires
        // onNavigationItemSelected here.
        setupBottomNavigation();

        // On recreation, restores the tab and the appearance flag saved by onSaveInstanceState and
        // reselects that tab; on a fresh start shouldOpenProfile chooses the tab.
        if (savedInstanceState != null) {
            selectedMenuId = savedInstanceState.getInt(argumentKey);
            appearancePending = savedInstanceState.getBoolean("applyAppearance", false);
            initializeBottomNavigationBar(true);
        } else {
            initializeBottomNavigationBar(false);
        }

        checkWelcomeScreen();

        SettingsUtils.setAppStarted(this, true);
        SettingsUtils.incrementLaunchCount(this);

        // Premium state is read for the current course id, and AdsManager is created with it and
        // attached to this activity before the toolbar is built.
        BillingHelper billing = BillingHelper.getInstance(this);
        premiumActive = billing.isPremium(AppUtils.getCurrentCourseId(this));
        AdsManager.getInstance(this, premiumActive).attach(this);

        // refreshToolbar also runs setupCourseButton, which assigns courseFlagImage; later event
        // handling depends on that.
        refreshToolbar();
        setupActionBar();

        // show Dialogs
        popupManager = new PopupManager();
        // PopupManager receives the first-launch flag at init, and continueStartup runs only once
        // the manager exists. A result of 1 for request 55555 later runs continueStartup a second
        // time.
        popupManager.init(this, isFirstLaunch());
        continueStartup();

        // A notification id extra in the launch intent is handled at once, while the intent's
        // action string waits for the 1.5 second block below.
        handleNotificationIntent(getIntent());

        initializeStartupServices();

        sessionStartTime = AppUtils.currentTime();

        SettingsUtils.removeFlag(this, "vocabulary_end_game_premium");

        // After 1500 ms the action of whatever getIntent returns then is mapped to an ActionEvent
        // flag; onNewIntent maps later intents without this wait.
        new Handler().postDelayed(() -> {

            if (getIntent() != null && getIntent().getAction() != null) {
                getIntent().getAction();
                FirebaseCrashlytics.getInstance().setCustomKey("evrevre", getIntent().getAction());

                handleIntentAction(getIntent());
            }

        }, 1500);

        // delayed tasks
        new Handler().postDelayed(() -> {
            if (isFinishing()) return;

            billing.refreshPurchases();

            AdsManager.getInstance(MainActivity.this, premiumActive).preload(2);

            new ReviewManager().init(MainActivity.this);

            checkAppRating();

            checkPurchaseNotifications(MainActivity.this);

            // When the app may not post notifications, AnalyticsTracker cancels all of them
            // instead of refreshing the list and badge.
            if (AppUtils.areNotificationsEnabled(this)) {
                refreshNotifications();
            } else {
                new AnalyticsTracker().cancelAll(this);
            }
        }, 3000);

        vi.q_2.e().i(premiumActive);

        if (isFirstLaunch()) {
            onFirstLaunch();
        }

        // Reminder scheduling, remote config loading and the BillingManager connection run on
        // every onCreate, first launch or not; the billing source is set before connect.
        AppUtils.scheduleReminders(this);
        new RemoteConfigLoader().load(this);
        BillingManager.getInstance(this).setSource(1);
        BillingManager.getInstance(this).connect(this);

        registerShakeDetector();

        trace.stop();
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus throws when the same subscriber registers twice, so this check lets onStart run
        // repeatedly; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AppUtils.onActivityStarted(this);
    }

    @Override
    public void onResume() {
        // isPaused is read by showNextDialog, showGamePaywall and openGameActivity, which do
        // nothing while it is true; onPause sets it again.
        isPaused = false;

        // Tells the Application which activity class is in front, when the cast application object
        // exists.
        Application application = ((Application) getApplication());
        if (application != null) application.setActivityClass(this.getClass());

        new AnalyticsTracker().clearNotifications(this);

        updateNotificationBadge();
        // The in-app notification service runs only while this activity is paused: onPause starts
        // it and onResume stops it.
        this.stopService(new Intent(this, InAppNotificationService.class));

        // Premium is read again, so a purchase completed while the activity was away is reflected.
        premiumActive = BillingHelper.getInstance(this).isPremium(AppUtils.getCurrentCourseId(this));

        fetchRequestUpdates();

        // A signed-in user whose profile still needs syncing gets ProfileSync only when
        // getNetworkType is not 0, and in this branch pending popups are skipped even when
        // offline. Otherwise popups show unless skipPendingPopups is set.
        if (AppUtils.isSignedIn(this) && SettingsUtils.isSyncRequired(this) && !SettingsUtils.isSyncCompleted(this)) {
            if (AppUtils.getNetworkType(this) != 0) {
                SettingsUtils.markSyncStarted(this);
                new ProfileSync(this).start();
            }
        } else if (!skipPendingPopups) {
            showPendingPopups(false);
        }

        updateDailyProgress();
        updateToolbar();
        updateSession();
        checkPendingTasks();

        // These resets come after every call above, so showPendingPopups in this onResume still
        // sees forceRefresh and appearancePending with their earlier values.
        AppUtils.setPremiumChecked(this, false);

        forceRefresh = false;
        appearancePending = false;

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current tab and the appearance flag under the same keys that onCreate reads
        // back.
        outState.putInt(argumentKey, selectedMenuId);
        outState.putBoolean("applyAppearance", appearancePending);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The incoming configuration is replaced by the one AppUtils.updateLocale returns for the
        // interface language id, and that one is passed to super and compared below.
        newConfig = AppUtils.updateLocale(this, AppUtils.getInterfaceLanguageId(this));
        super.onConfigurationChanged(newConfig);

        // Check if the configuration has changed in a way that affects the UI
        if (lastOrientation != newConfig.orientation || newConfig.getLayoutDirection() != lastLayoutDirection) {
            lastOrientation = newConfig.orientation;
            lastLayoutDirection = newConfig.getLayoutDirection();

            // Re-reads the toolbar height from the action_bar_dash_size dimension after the
            // change; the cast requires the toolbar's parent to give RelativeLayout params.
            ConstraintLayout toolbar = findViewById(R.id.toolbarContainerMain);

            if (toolbar != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                lp.height = getResources().getDimensionPixelOffset(R.dimen.action_bar_dash_size);
                toolbar.setLayoutParams(lp);

                if (AppUtils.isRtl(this)) {
                    toolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            // PopupManager is told only when orientation or layout direction changed, not on every
            // configuration change.
            if (popupManager != null) {
                popupManager.onConfigurationChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each onStop saves the session and schedules the three reminder kinds, each through its
        // own NotificationHelper instance.
        SettingsUtils.saveSession(this);
        new NotificationHelper().scheduleReminder(this);
        new NotificationHelper().scheduleStreakReminder(this);
        new NotificationHelper().scheduleOfferReminder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        
        // Resets the store-warning-shown flag; ActionEvent flag 21 sets it again when the banner
        // appears.
        SettingsUtils.setStoreWarningShown(this, false);
        new NotificationHelper().release(this);
        
        clearCaches();
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;

        // startService can throw here; the exception is recorded in Crashlytics instead of
        // escaping onPause.
        try {
            Intent intent = new Intent(this, InAppNotificationService.class);
            startService(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the delayed block from onCreate if it
        // is still pending, see this new intent.
        setIntent(intent);

        handleNotificationIntent(intent);
        handleIntentAction(intent);
    }

    /**
     * Maps an intent action to an ActionEvent flag handled by onMessageEvent: "chose_levels" posts
     * 5 (course list), "open_review" posts 13 with the "action" extra (Tools tab), "open_store"
     * posts 3 (Store tab) and "open_share" posts 19 (menu entry 16). A null intent, a null action
     * or an unknown action does nothing.
     */
    private void handleIntentAction(Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
            case "chose_levels":
                EventBus.getDefault().post(new ActionEvent(5));
                break;

            case "open_review":
                // getInt returns 0 when extras exist but hold no "action" key; -1 is used only
                // when the intent has no extras at all.
                int param = -1;
                if (intent.getExtras() != null) {
                    param = intent.getExtras().getInt("action");
                }

                EventBus.getDefault().post(new ActionEvent(13, param));
                break;

            case "open_store":
                EventBus.getDefault().post(new ActionEvent(3));
                break;

            case "open_share":
                EventBus.getDefault().post(new ActionEvent(19));
                break;
        }
    }
    
    /**
     * Routes results by request code. Codes not listed fall to the default branch, which looks at
     * the result code instead. Orientation is reset to the user's choice after every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        new StringBuilder().append("onActivityResult: ").append(requestCode).append(" ").append(resultCode);

        switch (requestCode) {
            case 987:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                new ReviewManager().logEvent(this, "np", SettingsUtils.getRatingSource(MainActivity.this));
                // The result code is compared with a TrialChecker threshold. For example, a
                // threshold of 3 with result 4 and subscription state 2 opens the premium screen,
                // while state 0 or 1, or a result of 2, opens nothing.
                int count = new TrialChecker().getTrialThreshold(this);

                if (resultCode >= count) {
                    SubscriptionStatus status = BillingHelper.getInstance(this).getSubscriptionStatus(AppUtils.getCurrentCourseId(this));
                    if (status.getState() != 0 && status.getState() != 1) {
                        showPremiumScreen();
                    }
                }

                break;
                
            // Only the first result of 1 while startupStep is 0 advances startup, so repeated
            // results cannot run continueStartup twice.
            case 55555:
                if (resultCode == 1) {
                    if (startupStep == 0) {
                        startupStep++;
                        continueStartup();
                    }
                }
                break;

            // The returned Uri is shown in PhotoFragment; a null data intent shows nothing.
            case 911: {
                if (data != null) {
                    showPhotoFragment(data.getData());
                }
                
                break;
            }
            
            // Schedules an offer named "offer" with the argument 30, then after 100 ms posts flag
            // 3, which switches to the Store tab.
            case 888: {
                new OfferDialog(this).scheduleOffer("offer", 30);
                new Handler().postDelayed(() -> EventBus.getDefault().post(new ActionEvent(3)), 100);
                break;
            }
            
            default:
                // For other request codes, result 88 shows the no-child-content message and result
                // 888 goes to the Store tab after 100 ms. Any other result is passed to
                // PopupManager, and when it does not handle it, the dashboard is refreshed and the
                // pending dialogs are queued.
                if (resultCode == 88) {
                    new MessageDialog().showMessageWithButton(this, getString(R.string.no_child_content_dialog_title), getString(R.string.no_child_content_dialog_message), getString(R.string.no_child_content_dialog_button));
                } else if (resultCode == 888) {
                    new Handler().postDelayed(() -> EventBus.getDefault().post(new ActionEvent(3)), 100);
                } else {
                    if (!popupManager.handleResult(this, isFirstLaunch())) {
                        refreshDashboard();
                        showPendingDialogs();
                    }
                }
                
                break;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new StringBuilder().append(requestCode).append(" ").append(grantResults.length > 0 ? grantResults[0] : -1);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 10 only: if the first permission is granted the challenge share dialog opens; a
        // denial or an empty result does nothing.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ChallengeShareDialog().showDialog(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open course list or courses fragment. Otherwise, on Learn the
        // default back handling runs. On You the dashboard returns only when
        // CoursesContentContainer is missing or empty, and back does nothing otherwise. On any
        // other tab, including -1 after search, the dashboard is shown.
        if (handleBackNavigation()) return;

        if (selectedMenuId != R.id.dash_menu_you) {
            if (selectedMenuId == R.id.dash_menu_learn) {
                super.onBackPressed();
            } else {
                showDashboardFragment();
            }
        } else {
            ViewGroup courseToolsContainer = findViewById(R.id.CoursesContentContainer);

            if (courseToolsContainer == null || courseToolsContainer.getChildCount() == 0) {
                showDashboardFragment();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // set colors with delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Menu menu = bottomNavigation.getMenu();
                View ll_item;
                TextView text;

                // Restyles every label: the chosen item is bold in text_color_1, and the others
                // use the unselected color with the default typeface.
                if (menu.size() > 0) {
                    for (int i = 0; i < menu.size(); i++) {
                        ll_item = bottomNavigation.findViewById(menu.getItem(i).getItemId());

                        if (ll_item != null) {
                            text = ll_item.findViewById(R.id.navigation_bar_item_large_label_view);

                            if (text != null) {
                                if (menuItem.getItemId() == menu.getItem(i).getItemId()) {
                                    text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.text_color_1));
                                    text.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    text.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.dash_bottom_menu_uns));
                                    text.setTypeface(Typeface.DEFAULT);
                                }
                            }
                        }
                    }
                }

                // Choosing any tab other than Learn resets the stored LAST_TAB to -1.
                if (menuItem.getItemId() != R.id.dash_menu_learn) {
                    SettingsUtils.putInt(MainActivity.this, PrefKeys.LAST_TAB, -1);
                }

                switch (menuItem.getItemId()) {
                    case R.id.dash_menu_learn: {
                        // Rebuilds only when arriving from another tab or while forceRefresh
                        // holds, so repeated taps on the current tab do nothing.
                        if (selectedMenuId != R.id.dash_menu_learn || forceRefresh) {
                            showBottomNavigation();
                            showDashboardFragment();
                            trackScreen("Learn - Dashboard");
                        }

                        break;
                    }

                    case R.id.dash_menu_tools: {
                        if (selectedMenuId != R.id.dash_menu_tools || forceRefresh) {
                            showBottomNavigation();

                            // ActionEvent flag 13 may have put an "action" extra on this item's
                            // intent. It is read once and removed, so a later plain tap opens
                            // Tools with -1.
                            int action = -1;

                            if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                                action = menuItem.getIntent().getExtras().getInt("action", -1);
                            }

                            if (menuItem.getIntent() != null) {
                                menuItem.getIntent().removeExtra("action");
                            }

                            openToolsFragment(action);
                            trackScreen("Tools - Dashboard");
                        }

                        break;
                    }

                    case R.id.dash_menu_store: {
                        if (selectedMenuId != R.id.dash_menu_store || forceRefresh) {
                            showBottomNavigation();

                            // ActionEvent flag 3 puts its action here; it is removed after
                            // reading, so the next plain tap on Store passes -1.
                            int action = -1;

                            if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                                action = menuItem.getIntent().getExtras().getInt("action", -1);
                            }

                            if (menuItem.getIntent() != null) {
                                menuItem.getIntent().removeExtra("action");
                            }

                            openStoreFragment(action);
                            trackScreen("Store - Dashboard");
                        }

                        break;
                    }

                    case R.id.dash_menu_you: {
                        if (selectedMenuId != R.id.dash_menu_you || forceRefresh) {
                            showBottomNavigation();

                            // ActionEvent flag 36 puts action 15 here; it is removed after
                            // reading, so the next plain tap on You passes -1.
                            int action = -1;

                            if (menuItem.getIntent() != null && menuItem.getIntent().getExtras() != null) {
                                action = menuItem.getIntent().getExtras().getInt("action", -1);
                            }

                            if (menuItem.getIntent() != null) {
                                menuItem.getIntent().removeExtra("action");
                            }

                            openYouTab(action);
                            trackScreen("You - Dashboard");
                        }

                        break;
                    }

                    case R.id.dash_menu_more: {
                        // A forced rebuild of More also requires the bar to exist; the custom key
                        // is set on every selection of More, rebuilt or not.
                        if (selectedMenuId != R.id.dash_menu_more || (forceRefresh && bottomNavigation != null)) {
                            openMoreFragment();
                            trackScreen("More - Dashboard");
                        }

                        FirebaseCrashlytics.getInstance().setCustomKey("dededew", "R.id.dash_menu_more");
                        break;
                    }
                }

                if (bottomNavigation != null) {
                    bottomNavigation.setClickable(true);
                }
            }
        }, 150);

        // Set synchronously, so the bar is unclickable before the delayed runnable makes it
        // clickable again.
        if (bottomNavigation != null) {
            bottomNavigation.setClickable(false);
        }

        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_COMPLETE clears every database class, BACKGROUND and MODERATE clear only the
        // cache database, UI_HIDDEN only requests collection, and RUNNING_LOW or RUNNING_CRITICAL
        // release the dashboard fragment. RUNNING_MODERATE clears the media cache, and each case
        // requests a garbage collection. Levels matching no constant exactly do nothing.
        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                clearCaches();
                System.gc();
                break;

            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
                CacheDatabase.clearInstance();
                System.gc();
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                System.gc();
                break;

            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                releaseDashboardFragment();
                System.gc();
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                Glide.c(this).b();
                MediaCache.clear();
                System.gc();
                break;
        }
    }

    /**
     * Only TYPE_UPDATE is handled: ads reload with the current premium state, and the first-launch
     * popup shows if no popup is up and Learn, or no tab, is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) return;

        if (event.getType() == MessageEvent.TYPE_UPDATE) {
            AdsManager.getInstance(MainActivity.this, BillingHelper.getInstance(this).isPremium(AppUtils.getCurrentCourseId(this))).reload();

            if (popupManager != null && !popupManager.isShowing() && (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1)) {
                popupManager.showFirstLaunch(this);
            }
        }
    }

    /**
     * Sticky subscription: an ActionEvent sent with postSticky before registration in onStart is
     * delivered when this activity registers. Flags without a case, such as 26 from
     * refreshPremiumStatus, hit the empty default.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent) {
        if (actionEvent == null) return;

        new StringBuilder().append("flag: ").append(actionEvent.getFlag());

        FirebaseCrashlytics.getInstance().setCustomKey("trgtregfgdytr", "flag: " + actionEvent.getFlag());

        switch (actionEvent.getFlag()) {

            // support ticket read
            case 0 -> {
                // Marks the pending request read using the stored id and count; does nothing when
                // the support provider or the request provider is absent.
                Support support = Support.INSTANCE;
                if (support.provider() != null) {
                    ProviderStore store = support.provider();
                    RequestProvider provider = store.requestProvider();
                    if (provider != null) {
                        provider.markRequestAsRead(pendingRequestId, pendingTicketId);
                    }
                }
            }

            // open support
            case 1 -> {
                // With a network (type not 0), a pending ticket opens that request and clears the
                // pending pair, and otherwise general support opens. Offline, an
                // internet-connection message is shown instead.
                if (AppUtils.getNetworkType(this) != 0) {
                    SupportTicketLauncher launcher = new SupportTicketLauncher(this);
                    if (pendingTicketId != -1) {
                        FirebaseCrashlytics.getInstance().setCustomKey("njrer", "open ticket");
                        launcher.openTicket(this, pendingRequestId, pendingTicketId);
                        pendingTicketId = -1;
                        pendingRequestId = null;
                    } else {
                        FirebaseCrashlytics.getInstance().setCustomKey("njrer", "openZendeskSupport");
                        launcher.openSupport(this);
                    }
                } else {
                    new MessageDialog().showMessage(this, getResources().getString(R.string.internet_connection_title), getResources().getString(R.string.internet_connection_message));
                }
            }

            // NAVIGATION
            case 3 -> {
                // Switches to Store with the event's action on the item's intent; skipped when
                // Store is already current or the bar is missing.
                if (selectedMenuId != R.id.dash_menu_store && bottomNavigation != null) {
                    Intent in = new Intent();
                    in.putExtra("action", actionEvent.getAction());

                    if (bottomNavigation.getMenu().findItem(R.id.dash_menu_store) != null) {
                        bottomNavigation.getMenu().findItem(R.id.dash_menu_store).setIntent(in);
                    }

                    bottomNavigation.setSelectedItemId(R.id.dash_menu_store);
                }
            }

            // COURSES
            case 4 -> {
                // Turns the flag image into a close button tagged "back"; this relies on
                // setupCourseButton having assigned courseFlagImage.
                courseFlagImage.setImageResource(R.drawable.course_close_btn);
                courseFlagImage.setTag("back");

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
                transaction.c(R.id.CoursesContentContainer, new CoursesFragment(), "courses_main_fragment").i();

                hideBottomNavigation();
            }

            // Flags 5, 10, 11, 30 and 31 all open the course list for the current course. They
            // differ in list type (2 or 3), the hide-navigation argument and the paywall argument,
            // and only 5, 10 and 11 also hide the bottom bar.
            case 5 -> {
                showCoursesList(AppUtils.getCurrentCourseId(this), 2, true, false);
                hideBottomNavigation();
            }

            case 6 -> hideBottomNavigation();

            // The bar comes back only when the search fragment is absent, so leaving something
            // opened over search keeps it hidden.
            case 7 -> {
                if (getSupportFragmentManager().findFragmentByTag("fav_search_frag") == null) {
                    showBottomNavigation();
                }
            }

            // Language change: the configuration is rebuilt for the interface language and run
            // through onConfigurationChanged, then the toolbar is rebuilt and the bar
            // reinitialized with restore semantics, which reselects selectedMenuId.
            case 8 -> {
                onConfigurationChanged(AppUtils.updateLocale(this, AppUtils.getInterfaceLanguageId(this)));
                FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "FLAG_CHANGE_LANGUAGE ");
                refreshToolbar();
                initializeBottomNavigationBar(true);
                updateToolbar();
            }

            case 9 -> refreshToolbar();

            case 10 -> {
                showCoursesList(AppUtils.getCurrentCourseId(this), 2, true, true);
                hideBottomNavigation();
            }

            case 11 -> {
                showCoursesList(AppUtils.getCurrentCourseId(this), 3, true, true);
                hideBottomNavigation();
            }

            case 12 -> openMenuFragment(18, actionEvent.getAction());

            case 13 -> {
                // Opens Tools with the event's action. selectedMenuId is set to Learn first so the
                // Tools handler's already-current check passes, and the fragment is rebuilt even
                // when Tools is open.
                if ((bottomNavigation = findViewById(R.id.bottom_navigation)) != null) {
                    Intent in = new Intent();
                    in.putExtra("action", actionEvent.getAction());

                    if (bottomNavigation.getMenu().findItem(R.id.dash_menu_tools) != null) {
                        bottomNavigation.getMenu().findItem(R.id.dash_menu_tools).setIntent(in);
                    }

                    selectedMenuId = R.id.dash_menu_learn;
                    bottomNavigation.setSelectedItemId(R.id.dash_menu_tools);
                }
            }

            case 17 -> showPendingPopups(false);

            // Refreshes the profile fragment if it exists. Otherwise it selects You and refreshes
            // 2 seconds later, well after the 150 ms delayed tab switch. The cast requires the You
            // tag to hold a ProfileFragment.
            case 18 -> {
                FragmentManager manager = getSupportFragmentManager();
                Fragment youFragment = manager.findFragmentByTag("dash_bottom_fragment_2131362274");

                if (youFragment != null) {
                    ((ProfileFragment) youFragment).refreshContent();
                } else {
                    bottomNavigation = findViewById(R.id.bottom_navigation);
                    if (bottomNavigation != null) {
                        bottomNavigation.setSelectedItemId(R.id.dash_menu_you);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Fragment extraFragment = manager.findFragmentByTag("dash_bottom_fragment_2131362274");
                                if (extraFragment != null) {
                                    ((ProfileFragment) extraFragment).refreshContent();
                                }
                            }
                        }, 2000);
                    }
                }
            }

            // Flags 19 and 20 open the menu fragment at entries 16 and 24 with action -1.
            case 19 -> openMenuFragmentWithoutAction(16);
            case 20 -> openMenuFragmentWithoutAction(24);

            // STORE
            case 21 -> {
                // Store warning banner, posted by showStoreWarning with the expiry time and
                // warning type. A date of 0 or less gives a null date string, and any later time
                // is formatted as dd.MM.yyyy.
                View warningView = findViewById(R.id.warningContainer);
                TextView manageBtn = findViewById(R.id.manageBtn);

                new StringBuilder().append("FLAG_SHOW_WARNING_STORE: ").append(actionEvent.getDate()).append(" ").append(actionEvent.getAction());
                FirebaseCrashlytics.getInstance().setCustomKey("reinvrilevre", "FLAG_SHOW_WARNING_STORE: " + actionEvent.getDate() + " " + actionEvent.getAction());

                if (warningView != null && manageBtn != null) {
                    warningView.setVisibility(View.VISIBLE);

                    TextView warningTxt = warningView.findViewById(R.id.storeWarningTxt);
                    String date = actionEvent.getDate() > 0L ? AppUtils.formatDate(actionEvent.getDate(), "dd.MM.yyyy") : null;
                    warningTxt.setText(AppUtils.getStoreWarningText(this, actionEvent.getAction(), date));
                    manageBtn.setText(getResources().getString(R.string.store_courses_manage_subscription));

                    View closeBtn = warningView.findViewById(R.id.closeWarningBtn);
                    // Both buttons store the current time as the warning time and hide the banner;
                    // Manage also posts flag 3, which opens the Store tab.
                    new ClickHandler(closeBtn, true).setOnClickListener(new ClickHandler.Callback() {
                        @Override
                        public boolean onClick(View view) {
                            SettingsUtils.setStoreWarningTime(MainActivity.this, AppUtils.currentTime());
                            warningView.setVisibility(View.GONE);
                            return false;
                        }
                    });

                    new ClickHandler(manageBtn, true).setOnClickListener(new ClickHandler.Callback() {
                        @Override
                        public boolean onClick(View view) {
                            SettingsUtils.setStoreWarningTime(MainActivity.this, AppUtils.currentTime());
                            warningView.setVisibility(View.GONE);
                            EventBus.getDefault().post(new ActionEvent(3));
                            return false;
                        }
                    });

                    // Marked shown only when both views were found; onDestroy resets it to false.
                    SettingsUtils.setStoreWarningShown(this, true);
                }
            }

            case 22 -> hideStoreWarning();
            case 23 -> hidePremiumOffer();
            case 24 -> pendingStoreRefresh = true;
            case 25 -> updateNotificationBadge();

            case 30 -> showCoursesList(AppUtils.getCurrentCourseId(this), 2, false, false);
            case 31 -> showCoursesList(AppUtils.getCurrentCourseId(this), 3, false, false);

            // PREMIUM
            case 32 -> showPremiumOffer();

            // challenge download
            case 34 -> {
                // Every flag-34 event builds a new downloader, progress dialog and listener; the
                // listener's callbacks drive the dialog and end in showNextDialog or an error
                // message.
                ProgressDialogHelper progressDialog = new ProgressDialogHelper();
                ChallengeDownloader downloader = new ChallengeDownloader();
                downloader.setListener(new ChallengeDownloadListener(this, progressDialog));
                downloader.download(this, AppUtils.getCurrentCourseId(this));
            }

            // Popups
            case 35 -> {
                // Mobile verification with mode 2 shows only when the check is enabled, the bar is
                // visible, Learn is current and the configured mode is 2; PopupManager is created
                // on demand.
                if (AppUtils.isMobileCheckEnabled(this) && bottomNavVisible && selectedMenuId == R.id.dash_menu_learn
                        && AppUtils.getMobileCheckMode(this) == 2) {
                    if (popupManager == null) popupManager = new PopupManager();
                    popupManager.showMobileVerify(this, 2);
                }
            }

            case 36 -> {
                // Opens You with action 15 on its intent. selectedMenuId is set to Learn first so
                // the You handler's already-current check passes and ProfileFragment is rebuilt.
                if ((bottomNavigation = findViewById(R.id.bottom_navigation)) != null) {
                    Intent in = new Intent();
                    in.putExtra("action", 15);

                    if (bottomNavigation.getMenu().findItem(R.id.dash_menu_you) != null) {
                        bottomNavigation.getMenu().findItem(R.id.dash_menu_you).setIntent(in);
                    }

                    selectedMenuId = R.id.dash_menu_learn;
                    bottomNavigation.setSelectedItemId(R.id.dash_menu_you);
                }
            }

            // FRAGMENT VIEWS
            case 37 -> {
                // Menu overlay with no arguments under the "menu_without_menu" tag, the same tag
                // openMenuFragment uses and closeCourseFragments looks for.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
                transaction.c(R.id.CoursesContentContainer, new MenuFragment(), "menu_without_menu").i();

                hideBottomNavigation();
            }

            case 38 -> appearancePending = true;
            case 39 -> updateToolbar();
            case 40 -> openMenuFragment(4, actionEvent.getAction());

            // Clears the tab fragments, then passes a new ProfileFragment and the You tag to a
            // transaction on more_ContentContainer. selectedMenuId and the bar's selection stay
            // unchanged.
            case 41 -> {
                removeDashboardFragments();
                getSupportFragmentManager()
                        .beginTransaction()
                        .c(R.id.more_ContentContainer, new ProfileFragment(), "dash_bottom_fragment_2131362274")
                        .j();
                updateToolbar();
            }

            case 42 -> checkPremiumOfferOnDashboard();

            case 43 -> {
                if (popupManager != null) {
                    popupManager.dismissPopup(this);
                }
            }

            default -> {
            }
        }
    }

    /**
     * Clears the bar's menu and gives it the dashboard menu resource again, sets tints, and makes
     * this activity the selection listener.
     */
    public final void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.dash_bottom_menu_background));

        bottomNavigation.getMenu().clear();
        bottomNavigation.e(R.menu.dashboard_bottom_navigation_menu_items);

        // ColorStateList takes the first matching entry: selected items get the selected color,
        // and the negated state_empty entry matches every other item.
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_empty}};
        int[] colors = new int[]{ContextCompat.getColor(this, R.color.dash_bottom_menu_sel), ContextCompat.getColor(MainActivity.this, R.color.dash_bottom_menu_uns)};
        ColorStateList csl = new ColorStateList(states, colors);

        bottomNavigation.setItemIconTintList(csl);
        bottomNavigation.setItemTextColor(csl);
        setupNavigationItems(bottomNavigation);

        bottomNavigation.setOnItemSelectedListener(this);
    }

    /**
     * With false, a fresh start selects You when shouldOpenProfile says so, and Learn otherwise.
     * With true, More plus a pending appearance change hides the bar and re-shows it after 300 ms
     * through BottomNavigationBehavior.restore, leaving no behavior installed. Any other saved tab
     * is reselected, which runs onNavigationItemSelected, and layout direction follows the app's
     * RTL setting in every case.
     */
    public final void initializeBottomNavigationBar(boolean savedInstanceState) {
        new StringBuilder().append("initializeBottomNavigationBar ").append(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCustomKey("viherveuihrwei", "initializeBottomNavigationBar " + savedInstanceState);

        bottomNavigation = findViewById(R.id.bottom_navigation);

        if (!savedInstanceState) {
            if (shouldOpenProfile()) {
                bottomNavigation.setSelectedItemId(R.id.dash_menu_you);
            } else {
                bottomNavigation.setSelectedItemId(R.id.dash_menu_learn);
            }
        } else {
            if (selectedMenuId == R.id.dash_menu_more && appearancePending) {
                new StringBuilder().append(" ").append(forceRefresh);

                bottomNavigation.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
                        if (params.getBehavior() == null) {
                            params.setBehavior(new BottomNavigationBehavior());
                        }

                        if (params.getBehavior() instanceof BottomNavigationBehavior) {
                            ((BottomNavigationBehavior) params.getBehavior()).restore(bottomNavigation);
                        }

                        params.setBehavior(null);
                        bottomNavigation.setLayoutParams(params);

                        bottomNavigation.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                bottomNavigation.setSelectedItemId(selectedMenuId);
            }
        }

        bottomNavigation.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    /**
     * Calls clearInstance on seven database classes; used in onCreate, onDestroy and for
     * TRIM_MEMORY_COMPLETE.
     */
    public void clearCaches() {
        DatabaseHelper.clearInstance();
        DbHelper.clearInstance();
        LanguageFlags.clearInstance();
        MainDatabase.clearInstance();
        RemoteDatabase.clearInstance();
        LocalDatabase.clearInstance();
        CacheDatabase.clearInstance();
    }

    /**
     * Returns true when back was consumed. An open course list is closed first and the courses
     * fragment under it refreshed. Only when no list is open is the courses fragment itself
     * closed, the bar shown and the tab reselected. The cast requires the courses tag to hold a
     * CoursesFragment.
     */
    public boolean handleBackNavigation() {
        Fragment coursesListFragment = getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        CoursesFragment coursesFragment = (CoursesFragment) getSupportFragmentManager().findFragmentByTag("courses_main_fragment");

        if (coursesListFragment != null) {
            AppUtils.removeFragment(this, coursesListFragment);

            if (coursesFragment != null) {
                coursesFragment.refresh();
            }

            return true;
        }

        if (coursesFragment != null) {
            AppUtils.removeFragment(this, coursesFragment);
            showBottomNavigation();
            restoreDashboardState();
            return true;
        }

        return false;
    }

    /**
     * A shake opens the FeedbackReporter prompt. Without a SensorManager a toast reports the
     * problem, yet the reporter is still started whenever the feature is enabled.
     */
    public final void registerShakeDetector() {
        if (AppUtils.isShakeFeedbackEnabled(this)) {
            FeedbackReporter feedback = FeedbackReporter.getInstance();
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                new ShakeDetector(() -> feedback.show("Write your feedback")).start(sensorManager, 2);
            } else {
                Toast.makeText(this, "Issue with shake-detector", Toast.LENGTH_LONG).show();
            }

            feedback.start();
        }
    }

    /**
     * Only hides the premium banner when no offer is active; showing it is left to
     * showPremiumOffer.
     */
    public final void checkPremiumOfferOnDashboard() {
        SubscriptionProducts.OfferInfo offer = new OfferDialog(this).getActiveOffer();

        if (offer == null) {
            hidePremiumOffer();
        }
    }

    /**
     * Unless the warning was dismissed, asks AppUtils whether the subscription status needs a
     * warning and posts flag 21 with the expiry time and warning type, which onMessageEvent turns
     * into the banner. In every other case the banner is hidden.
     */
    public final void showStoreWarning() {
        boolean isShown = SettingsUtils.isStoreWarningDismissed(this);

        if (!isShown) {
            SubscriptionStatus status = BillingHelper.getInstance(this).getSubscriptionStatus(AppUtils.getCurrentCourseId(this));

            if (AppUtils.shouldShowStoreWarning(this, status)) {
                EventBus.getDefault().post(new ActionEvent(21, status.getExpirationTime(), status.getWarningType()));
            } else {
                hideStoreWarning();
            }
        } else {
            hideStoreWarning();
        }
    }

    public final void hideStoreWarning() {
        View warningView = findViewById(R.id.warningContainer);

        if (warningView != null) {
            warningView.setVisibility(View.GONE);
        }
    }

    /**
     * For signed-in users, seeds ProgressTracker with the user id when it has no entries yet;
     * signed-out users are skipped.
     */
    public final void checkWelcomeScreen() {
        if (AppUtils.isSignedIn(this)) {
            ProgressTracker tracker = new ProgressTracker(this);

            if (tracker.getEntries().isEmpty()) {
                tracker.init(AppUtils.getUserId(this));
            }
        }
    }

    /**
     * Runs a Firestore query under the signed-in user's document only when C0 returns false. For
     * the first document with data it shows a local notification and updates the badge, then
     * writes s=true. The loop breaks after that document, so each call handles at most one.
     */
    public final void checkPurchaseNotifications(Context context) {
        FirebaseFirestore database = FirebaseFirestore.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null && !user.C0()) {
            String sessionId = AppUtils.getUserDocumentId(context, user);

            database.a("app")
                    .D("c_v1")
                    .f("u")
                    .D(sessionId)
                    .f("phf")
                    .A("type", 3)
                    .A("automatic", true)
                    .A("s", false)
                    .j()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {
                            for (DocumentSnapshot document : documentSnapshots.getDocuments()) {
                                if (document == null || document.getData() == null) continue;

                                Map<String, Object> map = document.getData();
                                if (map == null) continue;

                                // Both fields are parsed from their string form, so a missing
                                // field (the string "null") or a non-numeric value throws
                                // NumberFormatException; an amount of 5 becomes "5" in the
                                // message, next to the date as MM-dd-yyyy.
                                int amount = Integer.parseInt(String.valueOf(map.get("amount")));
                                long timeInMillis = Long.parseLong(String.valueOf(map.get("date")));
                                Date date = new Date(timeInMillis);

                                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                                String formattedDate = sdf.format(date);

                                // The message's third argument is the current course's name from
                                // AppUtils.getCourseName.
                                String currency = AppUtils.getCourseName(context, AppUtils.getCurrentCourseId(context));
                                new AnalyticsTracker().showNotification(
                                        context,
                                        11,
                                        0,
                                        context.getString(R.string.m_a_r_t),
                                        context.getString(R.string.m_a_r_m, String.valueOf(amount), formattedDate, currency)
                                );

                                new AnalyticsTracker().updateBadge(getApplicationContext());

                                Map<String, Object> updateMap = new HashMap<>();
                                // With SetOptions.merge only the s field is written and the
                                // document's other fields stay as they are.
                                updateMap.put("s", true);
                                database
                                        .a("app")
                                        .D("c_v1")
                                        .f("u")
                                        .D(sessionId)
                                        .f("phf")
                                        .D(document.getId())
                                        .set(updateMap, SetOptions.merge());

                                break;
                            }
                        }
                    });
        }
    }

    /**
     * Recomputes premium state and posts flag 26; onMessageEvent has no case for 26, so only other
     * subscribers act on it.
     */
    public void refreshPremiumStatus() {
        premiumActive = BillingHelper.getInstance(this).isPremium(AppUtils.getCurrentCourseId(this));
        EventBus.getDefault().post(new ActionEvent(26));
    }

    /**
     * Reached from the challenge download callbacks. A last challenge time of 0 leads to the game
     * paywall path, and any other time shows the challenge popup. Nothing happens while finishing
     * or paused.
     */
    public final void showNextDialog() {
        if (isFinishing() || isPaused) return;

        ChallengeDownloader downloader = new ChallengeDownloader();

        long date = downloader.getLastChallengeTime(this);

        if (date == 0L) {
            showGamePaywall();
        } else {
            if (popupManager == null) popupManager = new PopupManager();
            popupManager.showChallenge(this);
        }
    }

    /**
     * After 250 ms, the invitation, rating and first-launch popups are tried only if every visible
     * fragment is a DashboardFragment or LessonsFragment (compared by simple class name), no popup
     * is showing, and no overlay, dialog or popup view is visible.
     */
    public final void showPendingDialogs() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;

                    boolean flag = true;

                    for (Fragment child: getSupportFragmentManager().getFragments()) {
                        if (child.isVisible()) {
                            String fragmentTag = child.getClass().getSimpleName();

                            if (!fragmentTag.equals(DashboardFragment.class.getSimpleName()) && !fragmentTag.equals(LessonsFragment.class.getSimpleName())) {
                                flag = false;
                                break;
                            }
                        }
                    }

                    if (popupManager != null && !popupManager.isShowing() && flag && !isOverlayVisible() && !isDialogVisible() && !isPopupVisible()) {
                        if (popupManager != null) {
                            popupManager.showInvitation(MainActivity.this);
                            popupManager.showRating(MainActivity.this, isFirstLaunch());

                            popupManager.showFirstLaunch(MainActivity.this);
                        }
                    }
                }
            }, 250);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the rating summary only when both counters exceed the threshold. With a threshold of
     * 5, counts 6 and 7 show it and mark rating shown. Counts 6 and 5 do not, and ReviewManager
     * runs only if a rating is pending.
     */
    public final void checkAppRating() {
        int count = SettingsUtils.getCounter(this, 1);
        int countGames = SettingsUtils.getCounter(this, 2);
        int trialLimit = new TrialChecker().getRatingThreshold(this);

        if (count > trialLimit && countGames > trialLimit) {
            SettingsUtils.setRatingShown(this, true);

            new MessageDialog().showMessage(
                    this,
                    getResources().getString(R.string.e_f_h_t),
                    getResources().getString(R.string.e_f_h_m, String.valueOf(count), String.valueOf(countGames))
            );

            new ReviewManager().checkReview(this);
        } else if (SettingsUtils.isRatingPending(this)) {
            new ReviewManager().checkReview(this);
        }
    }

    /**
     * Does nothing without a PopupManager or while an appearance change is pending. Daily goal,
     * invitation, first launch, reminder and rate app are tried only on Learn or with no tab.
     * Mobile verification mode 1 follows only while forceRefresh holds, the user is not invited
     * and no rate-app popup was shown.
     */
    public void showPendingPopups(boolean justCheck) {

        if (this.popupManager == null || appearancePending) return;

        popupManager.checkPending(this, justCheck);
        popupManager.showPendingOffers(this);
        popupManager.dismissPopup(this);

        boolean rated = false;

        if (selectedMenuId == R.id.dash_menu_learn || selectedMenuId == -1) {
            popupManager.showDailyGoal(this);
            popupManager.showInvitation(this);
            popupManager.showFirstLaunch(this);

            popupManager.showReminder(this, true);

            rated = popupManager.showRateApp(this);
        }

        if (this.forceRefresh && !new InviteTracker().isInvited(this) && !rated) {
            popupManager.showMobileVerify(this, 1);
        }

    }

    public void refreshNotifications() {
        new AnalyticsTracker().refresh(this);
        updateNotificationBadge();
    }

    /**
     * Shows the count when it is above 0, and makes the badge invisible (keeping its space) at 0.
     * The notifications and search click handlers are installed again on every call, only when all
     * three badge views exist; this also restores the listener removed by
     * disableNotificationsButton.
     */
    public void updateNotificationBadge() {
        final RelativeLayout personBtn = findViewById(R.id.notificationsBtn);
        final RelativeLayout notifCont = findViewById(R.id.container_notif_count);
        final TextView notifCount = findViewById(R.id.notif_count_txt);

        if (personBtn != null && notifCont != null && notifCount != null) {
            int count = getNotificationCount();

            if (count > 0) {
                notifCont.setVisibility(View.VISIBLE);
                notifCount.setText(String.valueOf(count));
            } else {
                notifCont.setVisibility(View.INVISIBLE);
            }

            new ClickHandler(personBtn, true).setOnClickListener(new ClickHandler.Callback() {
                @Override
                public boolean onClick(View view) {
                    // Opening notifications hides the badge and the bottom bar and passes a
                    // NotificationsFragment to a transaction on popup_menu_container.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);

                    notifCont.setVisibility(View.INVISIBLE);

                    hideBottomNavigation();

                    transaction.s(R.id.popup_menu_container, new NotificationsFragment(), "dashboard_notification_fragment").i();
                    return false;
                }
            });

            ImageView searchIcon = findViewById(R.id.search_icon);
            new ClickHandler(searchIcon, true).setOnClickListener(new ClickHandler.Callback() {
                @Override
                public boolean onClick(View view) {
                    openSearchFragment();
                    return false;
                }
            });
        }
    }

    /**
     * Search overlay on CoursesContentContainer under "fav_search_frag". selectedMenuId becomes -1
     * so no tab counts as current, flag 7 keeps the bar hidden while the search fragment exists,
     * and back returns to the dashboard.
     */
    public void openSearchFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        SearchFragment fragment = new SearchFragment();
        fragment.setOpenFrom(2);
        supportFragmentManager.beginTransaction().c(R.id.CoursesContentContainer, fragment, "fav_search_frag").i();
        selectedMenuId = -1;
    }

    /**
     * Acts only when the dashboard is off screen (another tab is current or the bar is hidden). It
     * drops the reference and sets selectedMenuId to -1, so the next Learn selection builds a new
     * dashboard. Any exception is ignored.
     */
    public final void releaseDashboardFragment() {
        try {
            if (selectedMenuId != R.id.dash_menu_learn || !bottomNavVisible) {
                if (dashboardFragment != null) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .q(dashboardFragment)
                            .k();

                    dashboardFragment = null;
                    selectedMenuId = -1;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Sets the toolbar's direction from the app's RTL setting, then reassigns the course button
     * and the badge handlers; flags 8 and 9 call it.
     */
    public final void refreshToolbar() {
        View toolbar = findViewById(R.id.toolbarContainerMain);

        if (toolbar != null) {

            toolbar.setLayoutDirection(AppUtils.isRtl(this) ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

            toolbar.invalidate();
        }

        setupCourseButton();
        updateNotificationBadge();
    }

    /**
     * Fills the toolbar offer banner from getOfferTexts, where entries 0, 1 and 2 go to title,
     * text and offer text, so that array needs at least three entries. Trial offers ("freetrial"
     * or "freetrial3", any case) also show the descriptions with the price. Without an active
     * offer the banner is hidden.
     */
    public final void showPremiumOffer() {
        OfferDialog offerDialog = new OfferDialog(this);
        SubscriptionProducts.OfferInfo offer = offerDialog.getActiveOffer();

        if (offer != null) {
            new StringBuilder().append(offer.getType()).append(" ").append(offer.getDiscount());

            View offerView = findViewById(R.id.premiumToolbarOffer);
            if (offerView != null) {
                TextView titleTxt = offerView.findViewById(R.id.offerTitleTxt);
                TextView textTxt = offerView.findViewById(R.id.offerTextTxt);
                View offerBtn = offerView.findViewById(R.id.offerBtn);

                TextView offerTxt = offerView.findViewById(R.id.offerTxt);
                TextView descrTxt = offerView.findViewById(R.id.offerDescrTxt);
                TextView trialDescTxt = offerView.findViewById(R.id.trialDescTxt);

                View closeBtn = offerView.findViewById(R.id.closeOfferBtn);

                String[] texts = AppUtils.getOfferTexts(this, offer);

                titleTxt.setText(texts[0]);
                textTxt.setText(texts[1]);

                offerTxt.setText(texts[2]);

                if (!offer.getType().equalsIgnoreCase("freetrial") && !offer.getType().equalsIgnoreCase("freetrial3")) {
                    descrTxt.setVisibility(View.GONE);
                    trialDescTxt.setVisibility(View.GONE);
                } else {
                    descrTxt.setVisibility(View.VISIBLE);
                    trialDescTxt.setVisibility(View.VISIBLE);
                    trialDescTxt.setText(getResources().getString(R.string.da_off_tr_pr, offer.getPrice()));
                }

                offerView.setVisibility(View.VISIBLE);

                new ClickHandler(offerBtn, true).setOnClickListener(new ClickHandler.Callback() {
                    @Override
                    public boolean onClick(View v) {
                        BillingManager billing = BillingManager.getInstance(MainActivity.this);

                        // The listener is set before the purchase launches. On purchase the banner
                        // hides, and trial offers call onTrialPurchased. The lifetime product id
                        // goes to launchLifetimePurchase with BillingHelper's lifetime details,
                        // and every other offer goes to launchOfferPurchase.
                        BillingManager.PurchaseListener listener = new BillingManager.PurchaseListener() {
                            @Override
                            public void onPurchased(Purchase purchase) {
                                offerView.setVisibility(View.GONE);

                                try {
                                    if (offer.getType().equalsIgnoreCase("freetrial") || offer.getType().equalsIgnoreCase("freetrial3")) {
                                        MainActivity.this.onTrialPurchased();
                                    }
                                } catch (Exception e) {}
                            }

                            @Override
                            public void onFailed(com.android.billingclient.api.a_2 result) {

                            }
                        };

                        billing.setPurchaseListener(listener);

                        if (offer.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                            BillingHelper billingHelper = BillingHelper.getInstance(MainActivity.this);
                            billing.launchLifetimePurchase(MainActivity.this, billingHelper.getLifetimeProduct().getDetails());
                        } else {
                            billing.launchOfferPurchase(MainActivity.this, offer);
                        }

                        return false;
                    }
                });

                new ClickHandler(closeBtn, true).setOnClickListener(new ClickHandler.Callback() {
                    @Override
                    public boolean onClick(View v) {
                        offerView.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        } else {
            hidePremiumOffer();
        }
    }

    public final void hidePremiumOffer() {
        View offerView = findViewById(R.id.premiumToolbarOffer);

        if (offerView != null) {
            offerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current course's flag by drawable name, for example course id 7 resolves "flag_7".
     * A tap opens CoursesFragment and hides the bar; the button stays unclickable for 500 ms, so a
     * quick second tap cannot open another one.
     */
    public void setupCourseButton() {
        RelativeLayout dashboardCourseBtn = findViewById(R.id.dashboard_course_button);

        courseFlagImage = findViewById(R.id.dashboard_course_image);

        int langId = AppUtils.getCurrentCourseId(this);
        courseFlagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + langId));

        dashboardCourseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dashboardCourseBtn.setClickable(false);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);

                transaction.c(R.id.CoursesContentContainer, new CoursesFragment(), "courses_main_fragment").i();
                hideBottomNavigation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dashboardCourseBtn.setClickable(true);
                    }
                }, 500);
            }
        });
    }

    /**
     * Closes the course list, refreshes the courses fragment if it is open, may open placement,
     * and hides the bar; removeFragment receives the list fragment even when the lookup returned
     * null.
     */
    public void refreshCoursesAndLayout() {
        Fragment extraLanguageFragment = getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
        AppUtils.removeFragment(this, extraLanguageFragment);

        Fragment courseFragment = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        if (courseFragment != null) {
            CoursesFragment coursesFragment = (CoursesFragment) courseFragment;
            coursesFragment.refresh();
        }

        showPlacementIfNeeded();
        hideBottomNavigation();
    }

    /**
     * Placement opens only for a course whose id differs from the interface language id, that has
     * been added and that still needs placement; media is preloaded first. With the course and
     * interface ids equal, nothing happens.
     */
    public void showPlacementIfNeeded() {
        int currentLanguage = AppUtils.getCurrentCourseId(this);
        if (currentLanguage != AppUtils.getInterfaceLanguageId(this)) {
            boolean isAdded = SettingsUtils.isCourseAdded(this, currentLanguage);

            if (isAdded) {
                final boolean needPlacement = AppUtils.needsPlacementTest(this);

                if (needPlacement) {
                    MediaCache.getInstance(this).preload(this);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.c(R.id.CoursesContentContainer, new PlacementFragment(), "placement_main_fragment_tag").i();
                }
            }
        }
    }

    /**
     * Runs a separate transaction for each of the four tab fragments (You, Tools, Store and More
     * tags) that is currently added. The dashboard tag is not among them, so callers handle the
     * dashboard themselves.
     */
    public void removeDashboardFragments() {
        new StringBuilder().append("removeFragments: ").append(selectedMenuId).append(" ").append(forceRefresh);

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        Fragment moreFragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362274");
        if (moreFragment != null && moreFragment.isAdded()) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.q(moreFragment).j();
        }

        Fragment extraFragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362273");
        if (extraFragment != null && extraFragment.isAdded()) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.q(extraFragment).j();
        }

        moreFragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362272");
        if (moreFragment != null && moreFragment.isAdded()) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.q(moreFragment).j();
        }

        moreFragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362271");
        if (moreFragment != null && moreFragment.isAdded()) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.q(moreFragment).j();
        }
    }

    /**
     * Removes the notifications click listener and swaps the right toolbar image;
     * updateNotificationBadge installs the listener again.
     */
    public void disableNotificationsButton() {
        RelativeLayout personBtn = findViewById(R.id.notificationsBtn);

        if (personBtn != null) {
            personBtn.setOnClickListener(null);
            ImageView rightImg = findViewById(R.id.action_bar_right_image);
            rightImg.setImageResource(R.drawable.hide_menu_replace_image);
        }
    }

    /**
     * Asks Zendesk for request updates on this device. With updates, pendingTicketId becomes the
     * number of updated ids, for example 2 ids give 2. pendingRequestId takes the first id only if
     * none is stored yet, then a notification is shown and the badge refreshed. No updates, or an
     * exception inside the success path, reset both to -1 and null, and onError leaves them
     * unchanged.
     */
    public void fetchRequestUpdates() {
        try {
            if (Support.INSTANCE.provider() != null) {
                RequestProvider provider = Support.INSTANCE.provider().requestProvider();

                if (provider != null) {
                    provider.getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                        @Override
                        public void onSuccess(RequestUpdates requestUpdates) {
                            if (requestUpdates != null && requestUpdates.hasUpdatedRequests()) {
                                try {
                                    Set<String> idSet = requestUpdates.getRequestUpdates().keySet();

                                    if (idSet.size() > 0) {
                                        pendingTicketId = idSet.size();

                                        for (String s: idSet) {
                                            if (pendingRequestId == null) {
                                                pendingRequestId = s;
                                                break;
                                            }
                                        }

                                        final String msgTitle = getResources().getString(R.string.n_t_zd);
                                        final String msgText = getResources().getString(R.string.notification_message);

                                        new AnalyticsTracker().showNotification(MainActivity.this, 2, 0, msgTitle, msgText);

                                        updateNotificationBadge();
                                    }
                                } catch (Exception e) {
                                    pendingTicketId = -1;
                                    pendingRequestId = null;
                                }
                            } else {
                                pendingTicketId = -1;
                                pendingRequestId = null;
                            }
                        }

                        @Override
                        public void onError(ErrorResponse errorResponse) {}
                    });
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Only a notification id extra of 111 acts, showing the offer from the notification; 0 (the
     * default when the extra is absent) and other ids are ignored.
     */
    public final void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            int notifType = intent.getIntExtra(NotificationPublisher.notificationIdExtra, 0);

            if (notifType != 0) {
                if (notifType == 111) {
                    new OfferDialog(this).showFromNotification();
                }
            }
        }
    }

    public final void initializeStartupServices() {
        new StartupServices().start(this);
    }

    /**
     * Photo overlay for the picked image Uri, without animations, under the photo fragment tag on
     * CoursesContentContainer.
     */
    public final void showPhotoFragment(Uri imageUri) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setOpenFrom(2);
        fragment.setPhotoUri(imageUri);
        transaction.setCustomAnimations(0, 0);
        transaction.c(R.id.CoursesContentContainer, fragment, "performance_show_photo_fragment_tag").i();
    }

    // bottom navigation

    public void showBottomNavigation() {
        // Marks the bar visible and slides it up through a BottomNavigationBehavior, installing
        // one if none is set. On More the behavior is removed again afterwards, while on the other
        // tabs it stays.
        bottomNavVisible = true;
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "showBottomNavigation");
        bottomNavigation = findViewById(R.id.bottom_navigation);

        if (bottomNavigation != null) {
            bottomNavigation.setBackgroundColor(ContextCompat.getColor(this, R.color.dash_bottom_menu_background));
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            if (params.getBehavior() == null) {
                params.setBehavior(new BottomNavigationBehavior());
            }

            if (params.getBehavior() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) params.getBehavior()).slideUp(bottomNavigation);
            }

            if (selectedMenuId == R.id.dash_menu_more) {
                params.setBehavior(null);
            }

            bottomNavigation.setLayoutParams(params);
        }
    }

    /**
     * Marks the bar hidden, slides it down and always removes the behavior afterwards;
     * showBottomNavigation and showDashboardFragment install one again.
     */
    public void hideBottomNavigation() {
        bottomNavVisible = false;
        FirebaseCrashlytics.getInstance().setCustomKey("dnvskvj", "hideBottomNavigation");
        bottomNavigation = findViewById(R.id.bottom_navigation);

        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            if (params.getBehavior() == null) {
                params.setBehavior(new BottomNavigationBehavior());
            }

            if (params.getBehavior() instanceof BottomNavigationBehavior) {
                ((BottomNavigationBehavior) params.getBehavior()).slideDown(bottomNavigation);
            }

            params.setBehavior(null);
            bottomNavigation.setLayoutParams(params);
        }
    }

    /**
     * Reselects the current tab, or Learn when selectedMenuId is -1, and resets the flag image to
     * the current course.
     */
    public void restoreDashboardState() {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(selectedMenuId != -1 ? selectedMenuId : R.id.dash_menu_learn);
        }

        if (courseFlagImage != null) {
            int langId = AppUtils.getCurrentCourseId(this);
            courseFlagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + langId));
        }
    }

    /**
     * Starts the game activity for request 777 with gameTypeFlag 13, using fade animations with
     * RTL variants; on TIRAMISU and later the transition also gets the app background color.
     * Skipped when finishing or paused.
     */
    public void openGameActivity() {
        if (isFinishing() || isPaused) return;

        // 777 REQUEST CODE
        Intent intent = new Intent(this, wpActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("gameTypeFlag", 13);

        intent.putExtras(bundle);

        startActivityForResult(intent, 777);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            overridePendingTransition(!AppUtils.isRtl(this) ? R.anim.activity_fadein : R.anim.activity_fadein_rtl,
                    !AppUtils.isRtl(this) ? R.anim.activity_fadeout : R.anim.activity_fadeout_rtl,
                    ContextCompat.getColor(this, R.color.app_background));
        } else {
            overridePendingTransition(!AppUtils.isRtl(this) ? R.anim.activity_fadein : R.anim.activity_fadein_rtl,
                    !AppUtils.isRtl(this) ? R.anim.activity_fadeout : R.anim.activity_fadeout_rtl);
        }
    }

    /**
     * Does nothing while the courses fragment is open or Store is already current. Store is
     * recorded as current before setSelectedItemId, so the listener that call triggers finds Store
     * current and rebuilds nothing unless forceRefresh is set.
     */
    public final void openStoreFragment(int action) {
        if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") != null) return;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment;
        FragmentTransaction transaction;

        if (selectedMenuId != R.id.dash_menu_store) {
            fragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270");
            if (dashboardFragment != null && supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270") != null && fragment != null
                    && fragment.isAdded()) {
                transaction = supportFragmentManager.beginTransaction();
                transaction.o(fragment);
                transaction.j();
            }

            removeDashboardFragments();

            fragment = new StoreFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("action", action);

            fragment.setArguments(bundle);

            transaction = supportFragmentManager.beginTransaction();
            transaction.c(R.id.more_ContentContainer, fragment, "dash_bottom_fragment_2131362272");
            transaction.j();

            selectedMenuId = R.id.dash_menu_store;

            updateToolbar();

            bottomNavigation.setSelectedItemId(R.id.dash_menu_store);
        }
    }

    /**
     * Builds a StoreFragment with openFrom 2 and action 1 for CoursesContentContainer. The
     * transaction is created now but runs after 200 ms, and is skipped if the activity is
     * finishing by then.
     */
    public void openActionFragment() {
        StoreFragment fragment = new StoreFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("openFrom", 2);
        bundle.putInt("action", 1);

        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.more_slide_in_from_right, R.animator.more_slide_out_to_left);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                try {
                    hideBottomNavigation();

                    transaction.b(R.id.CoursesContentContainer, fragment).j();
                } catch (Exception e) {}
            }
        }, 200);
    }

    /**
     * Tools counterpart of openStoreFragment, without the courses check or the reselection: builds
     * a ToolsFragment with the action and marks Tools current.
     */
    public final void openToolsFragment(int action) {
        if (selectedMenuId != R.id.dash_menu_tools) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270");

            if (dashboardFragment != null && supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270") != null && fragment != null
                    && fragment.isAdded()) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.o(fragment);
                transaction.j();
            }

            removeDashboardFragments();

            fragment = new ToolsFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("action", action);

            fragment.setArguments(bundle);

            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.c(R.id.more_ContentContainer, fragment, "dash_bottom_fragment_2131362273");
            transaction.j();

            selectedMenuId = R.id.dash_menu_tools;

            updateToolbar();
        }
    }

    public void openMenuFragmentWithoutAction(int openedTag) {
        openMenuFragment(openedTag, -1);
    }

    /**
     * Resets the menu badge count and builds a MoreFragment with a session timestamp, openFrom 2,
     * the menu entry and the action. Its transaction on CoursesContentContainer runs after 500 ms,
     * when the bar is hidden too, and exceptions at that point are ignored.
     */
    public void openMenuFragment(int openedTag, int action) {
        SettingsUtils.setMenuBadgeCount(this, 0);

        MoreFragment fragment = new MoreFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("session", AppUtils.currentTime());
        bundle.putInt("openFrom", 2);
        bundle.putInt("MenuID", openedTag);
        bundle.putInt("action", action);

        fragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.more_slide_in_from_right, R.animator.more_slide_out_to_left);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                try {
                    hideBottomNavigation();

                    transaction.c(R.id.CoursesContentContainer, fragment, "menu_without_menu").j();
                } catch (Exception e) {}
            }
        }, 500);
    }

    /**
     * The More tab's own fragment, unlike openMenuFragment's overlay, uses MenuID 0 and openFrom 1
     * on more_ContentContainer under the More tag. Skipped while the courses fragment is open, and
     * otherwise rebuilt when More is not current or forceRefresh is set.
     */
    public void openMoreFragment() {
        if (getSupportFragmentManager().findFragmentByTag("courses_main_fragment") != null) return;

        if (selectedMenuId != R.id.dash_menu_more || forceRefresh) {
            SettingsUtils.setMenuBadgeCount(this, 0);

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction;
            Fragment fragment;

            fragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270");
            if (dashboardFragment != null && supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270") != null && fragment != null
                    && fragment.isAdded()) {
                transaction = supportFragmentManager.beginTransaction();
                transaction.o(fragment);
                transaction.j();
            }

            removeDashboardFragments();

            fragment = new MoreFragment();

            Bundle moreBundle = new Bundle();
            moreBundle.putLong("session", AppUtils.currentTime());
            moreBundle.putInt("MenuID", 0);
            moreBundle.putInt("openFrom", 1);

            fragment.setArguments(moreBundle);

            transaction = supportFragmentManager.beginTransaction();
            transaction.s(R.id.more_ContentContainer, fragment, "dash_bottom_fragment_2131362271");

            transaction.j();

            selectedMenuId = R.id.dash_menu_more;

            updateToolbar();
        }
    }

    /**
     * You-tab counterpart of openToolsFragment: a ProfileFragment with the action argument, after
     * which You is recorded as current.
     */
    public final void openYouTab(int action) {
        if (selectedMenuId != R.id.dash_menu_you) {

            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270");

            if (dashboardFragment != null && supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270") != null && fragment != null
                    && fragment.isAdded()) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.o(fragment);
                transaction.j();
            }

            removeDashboardFragments();

            fragment = new ProfileFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("action", action);

            fragment.setArguments(bundle);

            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.c(R.id.more_ContentContainer, fragment, "dash_bottom_fragment_2131362274");

            transaction.j();

            selectedMenuId = R.id.dash_menu_you;
            updateToolbar();
        }
    }

    /**
     * A fresh BottomNavigationBehavior is set on the bar's params before either path runs.
     */
    public void showDashboardFragment() {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            params.setBehavior(new BottomNavigationBehavior());
        }

        new StringBuilder().append("showDashboardFragment: ").append(selectedMenuId).append(" ").append(forceRefresh);

        // Fast path when Learn is already current and no refresh is forced: only the store
        // warning, toolbar, pending dashboard event and popup hook run, with no fragment work.
        if (selectedMenuId == R.id.dash_menu_learn && !forceRefresh) {
            showStoreWarning();
            updateToolbar();

            if (pendingDashboardEvent) {
                pendingDashboardEvent = false;
                EventBus.getDefault().post(new DashboardEvent(AppUtils.getMobileCheckMode(this), 103));
            }

            if (popupManager != null && !popupManager.isShowing()) {
                popupManager.onDashboardShown(MainActivity.this);
            }

            return;
        }

        selectedMenuId = R.id.dash_menu_learn;

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment;

        removeDashboardFragments();

        // An existing, added dashboard is reused with onResume called directly, and only the
        // offer-hiding check runs. Otherwise the stored or a new DashboardFragment is passed to
        // DashboardContentContainer, and the offer banner is filled.
        fragment = supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270");
        if (dashboardFragment != null && supportFragmentManager.findFragmentByTag("dash_bottom_fragment_2131362270") != null && fragment != null
                && fragment.isAdded()) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            transaction.y(fragment).j();
            dashboardFragment.onResume();

            checkPremiumOfferOnDashboard();
        } else {
            if (dashboardFragment == null) {
                dashboardFragment = new DashboardFragment();
            }

            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            transaction.s(R.id.DashboardContentContainer, dashboardFragment, "dash_bottom_fragment_2131362270");

            transaction.j();

            showPremiumOffer();
        }

        if (bottomNavigation != null) {
            // Marks Learn checked through the MenuItem rather than setSelectedItemId, so the
            // selection listener is not called again.
            bottomNavigation.getMenu().findItem(selectedMenuId).setChecked(true);
        }

        showStoreWarning();
        updateToolbar();

        // The pending dashboard event is posted at most once per flag setting, because the flag is
        // cleared before posting on both paths.
        if (pendingDashboardEvent) {
            pendingDashboardEvent = false;
            EventBus.getDefault().post(new DashboardEvent(AppUtils.getMobileCheckMode(this), 103));
        }

        if (popupManager != null && !popupManager.isShowing()) {
            popupManager.onDashboardShown(MainActivity.this);
        }
    }

    /**
     * Tags the flag image "add_course", opens the course list built by newInstance with the given
     * arguments, and disables the notifications button until updateNotificationBadge reinstates
     * it. Nothing happens while finishing.
     */
    public void showCoursesList(Integer courseId, Integer listType, boolean hideNavigation, boolean paywall) {
        if (!isFinishing()) {
            courseFlagImage.setTag("add_course");

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
            transaction.c(R.id.CoursesContentContainer, CoursesListFragment.newInstance(courseId, listType, hideNavigation, paywall), "courses_all_list_fragment").i();

            disableNotificationsButton();
        }
    }

    /**
     * Runs a transaction for each of the course list, courses and menu overlays that is added. It
     * then selects You and refreshes its ProfileFragment 2 seconds later, after the 150 ms delayed
     * tab switch.
     */
    public void closeCourseFragments(boolean courseChallenge) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("courses_all_list_fragment");

        FragmentTransaction transaction;

        if (fragment != null && fragment.isAdded()) {
            transaction = manager.beginTransaction();
            transaction.q(fragment).i();
        }

        fragment = manager.findFragmentByTag("courses_main_fragment");
        if (fragment != null && fragment.isAdded()) {
            transaction = manager.beginTransaction();
            transaction.q(fragment).i();
        }

        fragment = manager.findFragmentByTag("menu_without_menu");
        if (fragment != null && fragment.isAdded()) {
            transaction = manager.beginTransaction();
            transaction.q(fragment).i();
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(R.id.dash_menu_you);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment extraFragment = manager.findFragmentByTag("dash_bottom_fragment_2131362274");

                    if (extraFragment != null) {
                        ProfileFragment profileFragment = (ProfileFragment) extraFragment;

                        profileFragment.refreshContent();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Shows the game paywall through PopupManager when SettingsUtils.shouldShowPaywall with
     * argument 3 returns true, and otherwise opens the game directly. Skipped when finishing or
     * paused.
     */
    public final void showGamePaywall() {
        if (isFinishing() || isPaused) return;

        if (SettingsUtils.shouldShowPaywall(this, 3)) {
            if (popupManager == null) popupManager = new PopupManager();

            popupManager.showGamePaywall(this);
        } else {
            openGameActivity();
        }
    }
}
