package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Static wrapper over the analytics tracker; init must run first, or the logging methods return
 * early or fail.
 */
public class Analytics {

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

    public static void init(Context context)
    {
        // Tracker built from the global_tracker XML config; flags are set on it before any hit is
        // sent.
        analytics = GoogleAnalytics.a(context);
        tracker = analytics.a(R.xml.global_tracker);
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);

        //analytics app_open custom Firebase event
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Firebase app-open event logged once per init.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    public static void activityStarted(Activity activity)
    {
        // Both lifecycle calls dereference analytics without a check, so init must precede them.
        analytics.a(activity);
    }

    public static void activityStopped(Activity activity)
    {
        analytics.c(activity);
    }

    /**
     * Sends the shortened crash text built by CrashFormatter as an exception hit.
     */
    public static void logException(Exception e, boolean fatal)
    {
        if(tracker == null) return;
        String crashData = new CrashReporter.CrashFormatter().format(Thread.currentThread().getName(), e);
        tracker.a((new HitBuilders.ExceptionBuilder()
                .a(crashData)
                .a(fatal).a()));
    }

    public static void logUserAction(UserAction action, String origin)
    {
        if(tracker == null) return;
        // Indexed by UserAction ordinal, so entries must stay in enum order and count.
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
        tracker.a(new HitBuilders.EventBuilder()
                .a("user-action")
                .b(actionLabels[action.ordinal()])
                .c(origin)
                .a());
    }

    /**
     * The three dialog loggers have no tracker null check, unlike the others.
     */
    public static void logFacebookLikeDialog(String action){
        tracker.a(new HitBuilders.EventBuilder()
                .a("Dialogs")
                .b("Facebook LIKE")
                .c(action)
                .a());
    }

    public static void logRateDialog(String action){
        tracker.a(new HitBuilders.EventBuilder()
                .a("Dialogs")
                .b("Rate us")
                .c(action)
                .a());
    }

    public static void logTrialExpiredDialog(String action){
        tracker.a(new HitBuilders.EventBuilder()
                .a("Dialogs")
                .b("Intermediate Trial Expired")
                .c(action)
                .a());
    }

    public static void logUserActionNoLabel(UserAction action)
    {
        logUserAction(action, "");
    }

    public static void logSocialEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.a(new HitBuilders.EventBuilder()
                .a("user-social")
                .b(action)
                .c(label)
                .a());
    }

    public static void logProgressEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.a(new HitBuilders.EventBuilder()
                .a("user-progress")
                .b(action)
                .c(label)
                .a());
    }

    public static void logPreferenceEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.a(new HitBuilders.EventBuilder()
                .a("user-preferences")
                .b(action)
                .c(label)
                .a());
    }

    public static void logNotificationEvent(String action, String label)
    {
        if(tracker == null) return;
        tracker.a(new HitBuilders.EventBuilder()
                .a("user-notification")
                .b(action)
                .c(label)
                .a());
    }

}
