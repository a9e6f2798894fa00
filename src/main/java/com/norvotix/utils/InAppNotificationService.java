/*
 * Decides, after a short delay, whether to run AnalyticsTracker.checkNotifications on a background
 * thread. The scheduled check reads the activity class registered with the Application. If that
 * class is not watched, startWorker runs the tracker; otherwise the service marks itself finished
 * and stops. If the task is removed before finished is set, a broadcast to
 * InAppNotificationRestarter starts the service again. stopWorker cancels the pending check and
 * interrupts the worker, on task removal and on destroy.
 */
package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norvotix.activities.Application;
import com.norvotix.activities.SplashActivity;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.YoutubePlayerActivity;
import com.norvotix.activities.baseGames.wpActivity;

import tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class InAppNotificationService extends Service
{
    public Thread workerThread;
    /**
     * Set once the worker completes or the check declines to run. onTaskRemoved reads it to decide
     * whether to request a restart.
     */
    public boolean finished = false;
    public Handler handler;
    public Runnable stopCheckRunnable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean fromBroadcast = intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("fromBroadcast", false);
        // A restart from InAppNotificationRestarter checks at once, while any other start waits
        // 1000 ms.
        long delay = fromBroadcast ? 0 : 1000;
        // Handler() binds to the main looper here, so the check runs on the main thread and only
        // startWorker moves work off it.
        handler = new Handler();
        stopCheckRunnable = new Runnable() {
            @Override
            public void run() {
                Application application = (Application) getApplication();
                // The comparison uses fully qualified class names, matching
                // getWatchedActivityNames.
                if (application != null && !getWatchedActivityNames().contains(application.getActivityClass().getName())) {
                    startWorker();
                } else {
                    // This branch is also taken when the Application is null.
                    finished = true;
                    stopSelf();
                }
            }
        };
        handler.postDelayed(stopCheckRunnable, delay);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);

        stopWorker();
        stopSelf();

        // No restart is requested once the check has run to completion or has chosen to stop.
        if (!finished) {
            Intent intent = new Intent();
            intent.setClass(this, InAppNotificationRestarter.class);
            this.sendBroadcast(intent);
        }
    }

    public final void startWorker() {
        // A live worker blocks a second one, so repeated checks never run two trackers at once.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    new AnalyticsTracker().checkNotifications(getApplicationContext());
                    // Reached only if checkNotifications returns normally. If it throws, finished
                    // stays false and task removal still asks for a restart.
                    finished = true;
                }
            });
            workerThread.start();
        }
    }

    public final void stopWorker() {
        if (handler != null && stopCheckRunnable != null) {
            handler.removeCallbacks(stopCheckRunnable);
        }
        // Clearing these makes a second call, such as onDestroy after onTaskRemoved, skip the
        // cancel step.
        handler = null;
        stopCheckRunnable = null;

        if (workerThread != null && workerThread.isAlive()) {
            // interrupt only sets the thread's flag. checkNotifications keeps running unless it
            // checks for interruption.
            workerThread.interrupt();
        }
        workerThread = null;
    }

    /**
     * Rebuilt on every call. These five activities suppress the notification check while one of
     * them is registered as current.
     */
    public final List<String> getWatchedActivityNames() {

        List<String> activities = new ArrayList<>();

        activities.add(AbcActivity.class.getName());
        activities.add(RulesActivity.class.getName());
        activities.add(wpActivity.class.getName());
        activities.add(YoutubePlayerActivity.class.getName());
        activities.add(SplashActivity.class.getName());

        return activities;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorker();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service supports starting only and returns null to binders.
        return null;
    }
}
