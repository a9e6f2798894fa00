// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers that only write hits to the log.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context);
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // The tracker XML is not read, unlike the real call.
        Tracker tracker = new Tracker(context.getResources().getResourceEntryName(configResId));
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        for (Tracker t : trackers) t.activityStarted(activity);
    }

    public void reportActivityStop(Activity activity) {
        // hits are logged as they are sent, so nothing is left to flush
    }
}
