/*
 * Sets up app-wide services when a process starts. It turns the analytics tracker on or off from a
 * stored setting, runs the bootstrap, component registry and service initializers, configures
 * FileDownloader, and applies the saved language as the locale. On Android 9 and later it gives
 * WebView a per-process data directory suffix, and it runs AppInitializer only in the process
 * named after the package. onCreate is timed by a performance trace started before super.onCreate
 * and stopped at the end. The enabled flag and activityClass are plain settable state read through
 * isEnabled and getActivityClass.
 */
package com.norvotix.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import analytics.TrackerProvider;

import bootstrap.Bootstrapper;

import com.norvotix.italian.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;
import com.google.firebase.perf.metrics.Trace;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.database.NoDatabaseImpl;

import factory.ComponentFactory;

import lifecycle.AppInitializer;
import lifecycle.AppLifecycle;

import logging.AnalyticsLogger;

import performance.PerformanceMonitor;

import registry.ComponentRegistry;

import services.ServiceInitializer;

public class Application extends android.app.Application {
    /**
     * Starts false as a Java field default, and only enable and disable change it.
     */
    public boolean enabled;
    public Class<?> activityClass;
    public Class<?> getActivityClass() {
        // Falls back to MainActivity when no class has been set.
        return activityClass == null
                ? MainActivity.class
                : activityClass;
    }
    /**
     * Finds this process's name by matching the current pid against the running app processes.
     * Returns an empty string when no entry matches, when the service is missing, or when the
     * lookup throws; a throw is also recorded to analytics.
     */
    public String getCurrentProcessName() {
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                    if (process.pid == android.os.Process.myPid()) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            AnalyticsLogger.getInstance().recordException(e);
        }
        return "";
    }
    public boolean isEnabled() {
        return enabled;
    }

    public void setActivityClass(Class<?> activityClass) {
        // Calling getName dereferences the argument, so passing null throws NullPointerException
        // before the field changes.
        activityClass.getName();
        this.activityClass = activityClass;
    }

    public void disable() {
        this.enabled = false;
    }

    public void enable() {
        this.enabled = true;
    }

    @Override
    public void onCreate() {
        Trace traceSetup = PerformanceMonitor.startTrace("Application");
        super.onCreate();

        try
        {
            AppUtils.initialize(getApplicationContext());

            final int settingsNPS = SettingsUtils.getNpsSetting(this);

            // The tracker is enabled only when the stored NPS setting is at least 18: a value of
            // 17 disables it and 18 enables it.
            TrackerProvider.getInstance(this)
                    .newTracker(R.xml.global_tracker)
                    .setEnabled(settingsNPS >= 18);
        }
        catch (Exception e)
        {

        }

        // Bootstrap, component registry and service setup share one handler, so a failure in an
        // earlier step skips the later ones and is recorded to analytics.
        try {
            Bootstrapper.start(this);
            ComponentRegistry.getInstance().install(ComponentFactory.getInstance());
            new ServiceInitializer().initialize(this);
        } catch (Exception e) {
            AnalyticsLogger.getInstance().recordException(e);
        }

        FileDownloader.n(this).a(NoDatabaseImpl.r()).b(5);

        if (!SettingsUtils.isDownloadServiceEnabled(this))
        {
            if (FileDownloader.e().k())
            {
                FileDownloader.e().c();
            }
        }

        // Resolves the stored language id to a language code, then to a Locale, and hands that to
        // AppLifecycle.
        AppLifecycle.setLocale(AppUtils.toLocale(AppUtils.getLanguageCode(this, AppUtils.getLanguageId(this))));

        String processName = getCurrentProcessName();

        // From Android 9 on, several processes cannot share one WebView data directory, so any
        // process other than the main one, which is named after the package, gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // AppInitializer runs only in the main process; other processes, and a failed name lookup,
        // skip it.
        if (getPackageName().equals(processName)) {
            new AppInitializer(this);
        }

        traceSetup.stop();
    }
}
