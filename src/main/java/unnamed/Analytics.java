/*
 * Sends usage events to Google Analytics through one shared static tracker, and logs a Firebase
 * app-open event. init must run first: it builds the static GoogleAnalytics instance and the
 * Tracker from the global tracker XML config, which every other method reads. Each log method
 * builds one event hit with a fixed category plus the caller's action and label. Exception hits
 * carry text from CrashReporter.CrashFormatter, so they read like crash reports.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvotix.base.R;

public class Analytics {

    /**
     * Each constant's ordinal indexes the label array in logUserAction, so constants and labels
     * must keep the same order and count, twelve each.
     */
    public enum UserAction
    {
        EUA_CANCEL,
        EUA_REPEAT,
        EUA_BACK,
        EUA_NEXT,
        EUA_EXIT,
        EUA_RATE,
        EUA_MORE_APPS,
        EUA_REMOVE_ADS,
        EUA_PLUS_ONE,
        EUA_LIKE,
        EUA_PURCHASE,
        EUA_GAME_CENTER,
    }

    private static GoogleAnalytics analytics;
    private static Tracker tracker;

    /**
     * Each call replaces both static fields and logs another Firebase APP_OPEN event, so this
     * belongs in one-time startup code.
     */
    public static void init(Context context)
    {
        analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(R.xml.global_tracker);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        //analytics app_open custom Firebase event
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A null bundle sends the event without parameters.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    /**
     * This method and activityStopped dereference analytics without a null check, so init must
     * have run before either is called.
     */
    public static void activityStarted(Activity activity)
    {
        analytics.reportActivityStart(activity);
    }

    public static void activityStopped(Activity activity)
    {
        analytics.reportActivityStop(activity);
    }

    public static void logException(Exception e, boolean fatal)
    {
        if(tracker == null) return;
        String crashData = new CrashReporter.CrashFormatter().getDescription(Thread.currentThread().getName(), e);
        tracker.send((new HitBuilders.ExceptionBuilder()
                .setDescription(crashData)
                .setFatal(fatal).build()));
    }

    public static void logUserAction(UserAction action, String origin)
    {
        if(tracker == null) return;
        // Indexed by action.ordinal(): EUA_RATE has ordinal 5 and sends "ua-rate".
        String[] actionLabels = new String[]
                {
                        "ua-game_cancel",
                        "ua-game_repeat",
                        "ua-game_back",
                        "ua-game_next",
                        "ua-main_back",
                        "ua-rate",
                        "ua-more_apps",
                        "ua-remove_ads",
                        "ua-plus_one",
                        "ua-like",
                        "ua-purchase",
                        "ua-game_center",
                };
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-action")
                .setAction(actionLabels[action.ordinal()])
                .setLabel(origin)
                .build());
    }

    /**
     * The three dialog loggers have no tracker null check, so they also require init.
     */
    public static void logFacebookLikeDialog(String action){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Dialogs")
                .setAction("Facebook LIKE")
                .setLabel(action)
                .build());
    }

    public static void logRateDialog(String action){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Dialogs")
                .setAction("Rate us")
                .setLabel(action)
                .build());
    }

    public static void logTrialExpiredDialog(String action){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Dialogs")
                .setAction("Intermediate Trial Expired")
                .setLabel(action)
                .build());
    }

    /**
     * Sends the user-action event with an empty label.
     */
    public static void logUserActionNoLabel(UserAction action)
    {
        logUserAction(action, "");
    }

    /**
     * This and the three loggers below differ only in the fixed category string; action and label
     * pass through unchanged.
     */
    public static void logSocialEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-social")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void logProgressEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-progress")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void logPreferenceEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-preferences")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void logNotificationEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("user-notification")
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
