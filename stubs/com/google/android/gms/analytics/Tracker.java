// Stand-in for Google Analytics' Tracker: hits are written to the log, nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String name;
    private boolean autoActivityTracking;
    private ExceptionReporter exceptionReporter;

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        Log.d("Analytics", name + " " + hit);
    }

    // On: uncaught exceptions are logged as fatal exception hits before the previous handler runs.
    public void enableExceptionReporting(boolean enable) {
        if (enable && exceptionReporter == null) {
            exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enable && exceptionReporter != null) {
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.getDefaultHandler());
            exceptionReporter = null;
        }
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        // no advertising id is read or sent here
    }

    void activityStarted(Activity activity) {
        if (!autoActivityTracking) return;
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screenview");
        hit.put("screen", activity.getClass().getName());
        send(hit);
    }
}
