/*
 * Shows a word notification, and an offer notification when a promo is active, then re-arms itself
 * through AlarmManager. Each alarm fires NotificationAlarm, which gets the shared Notifications
 * instance and runs scheduleNotifications: it asks WordPicker for a word (the result returns
 * through onWordPicked or onException), counts the notification, shows any promo, sets the next
 * alarm and records the time. Alarms are daily for the first seven notifications and weekly after;
 * once fourteen are counted the opt-out flag is set and scheduling stops. Count, stats and times
 * live in AppPreferences and persist.
 */
package com.norvotix.base.global;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.norvotix.base.MainActivity;

import java.util.Random;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.Word;
import unnamed.WordPicker;

@SuppressWarnings("unused")
public class Notifications implements WordPicker.PickListener {

    private final Context context;
    private final AppPreferences settings;
    private WordPicker.WeightedSelector wordLoader;
    /**
     * Mirrors the persisted count; incrementCount and resetCount update both together.
     */
    private int notificationCount;

    public Notifications(Context ctx) {
        this.context = ctx;
        settings = AppGlobal.requireInstance().getSettings();
        notificationCount = settings.getNotificationCount();
        wordLoader = null;
    }

    /**
     * Only re-arms the alarm; it shows nothing.
     */
    public void refresh() {
        rescheduleNext();
    }

    /**
     * Must build the same intent as setAlarm (same component, request code 0, no flags) for
     * AlarmManager to match and cancel it.
     */
    public void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateServiceIntent = new Intent(context, NotificationAlarm.class);
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateServiceIntent, 0);
        alarm.cancel(pendingUpdateIntent);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onWordPicked(Word picked, int language) {
        // Selector stats are saved before showing, so the weighting carries over to the next pick.
        settings.setNotificationStats(wordLoader.serialize());
        showWordNotification(picked, language);
    }

    @Override
    public void onException(Exception e) {
        // Nothing re-arms the alarm here; notifications resume only after refresh or another
        // scheduling call.
        cancelAlarm();
        Analytics.logException(new RuntimeException("Failed to load notification word"), false);
    }

    private void scheduleNotifications() {
        if (settings.isNotificationOptout()) {
            cancelAlarm();
            return;
        }
        if (wordLoader == null) {
            wordLoader = new WordPicker.WeightedSelector(settings.getNotificationStats());
        }
        // The word may arrive later through onWordPicked; the steps below do not wait for it.
        WordPicker.pickWord(this, wordLoader);
        incrementCount();

        if (AppGlobal.requireInstance().getProgressTracker().hasActivePromo()) {
            showOfferNotification(AppGlobal.requireInstance().getProgressTracker().getPromoName(),
                    AppGlobal.requireInstance().getProgressTracker().getPromoText());
        }
        // The time is saved only after scheduleNextAlarm, which reads the old value: on the first
        // run it is 0, so the alarm is set one step from now, and this time is then stored.
        long next = System.currentTimeMillis();
        scheduleNextAlarm();
        settings.setLastNotifyTime(next);
    }


    private void scheduleNextAlarm() {
        if (settings.isNotificationOptout()) {
            return;
        }

        // daily for the first 7 notifications, then weekly, and no more after 14
        boolean weekly = notificationCount >= 7;
        // should we continue scheduling?
        if (notificationCount < 14) {
            // E.g. count 6 sets a daily alarm, 7 to 13 set weekly ones, and 14 sets the opt-out
            // flag instead, after which the check above returns early.
            setAlarm(weekly);
        } else {
            settings.setNotificationOptout(true);
        }
    }

    private void rescheduleNext() {
        scheduleNextAlarm();
    }

    /**
     * Does not clear the opt-out flag, so scheduling stays off until that is reset too.
     */
    public void resetCount() {
        settings.resetNotificationCount();
        notificationCount = 0;
    }

    private void incrementCount() {
        // Stops the counter at Integer.MAX_VALUE rather than letting it wrap.
        if (notificationCount < Integer.MAX_VALUE) {
            settings.incrementNotificationCount();
            notificationCount += 1;
        }
    }

    private void showWordNotification(Word w, int language) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "FEL_WORDS");
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(
             Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // Extras carry the word id, its parent id, the language and 8, which is also the request
        // code; FLAG_UPDATE_CURRENT makes a newer word's extras replace those of the existing
        // PendingIntent.
        resultIntent.putExtra("wid", w.wordId);
        resultIntent.putExtra("sid", w.parentId);
        resultIntent.putExtra("cid", language);
        resultIntent.putExtra("rid", 8);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                8,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);

        buildWordNotification(builder, w, resultPendingIntent);

        NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NOTE: setting up a notification channel for API 26+
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // The channel is created on each call before notify; errors are ignored.
                man.createNotificationChannel(new NotificationChannel("FEL_WORDS", "Daily Words", NotificationManager.IMPORTANCE_DEFAULT));
            } catch (Exception x) {
            }
        }
        // Id 1 makes each word notification replace the previous one; offers use id 2.
        man.notify(1, builder.build());
    }

    private void setAlarm(boolean onWeekly) {

        cancelAlarm();

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent updateServiceIntent = new Intent(context, NotificationAlarm.class);
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, updateServiceIntent, 0);

        // Get the alarm manager service and schedule it to use the pending intent
        long millis = computeTriggerTime(onWeekly);
        if (millis > 0) {
            // RTC does not wake the device; the alarm is delivered when it next wakes.
            alarm.set(AlarmManager.RTC, millis, pendingUpdateIntent);
        }
    }

    private long computeTriggerTime(boolean onWeekly) {
        long created = settings.getLastNotifyTime();
        long next;
        long current = System.currentTimeMillis();

        // With no last notify time recorded, the trigger is one step from now.
        if (created == 0) {
            next = current + (onWeekly ? DateUtils.WEEK_IN_MILLIS : DateUtils.DAY_IN_MILLIS);
        } else {
            next = computeNextTrigger(onWeekly);
        }
        return next;
    }

    /**
     * Starts from the last notify update, or the last notify time if that is 0, adds one step,
     * then whole steps until it is not in the past. E.g. daily, base 10:00 three days ago, now
     * 09:00: two days ago, yesterday, then today 10:00, which is returned.
     */
    private long computeNextTrigger(boolean onWeekly) {
        long future;
        long step = onWeekly ? DateUtils.WEEK_IN_MILLIS : DateUtils.DAY_IN_MILLIS;

        future = settings.getLastNotifyUpdate();
        if (future == 0) {
            future = settings.getLastNotifyTime();
        }

        future += step;
        // advance by whole steps until the trigger lies in the future
        long current = System.currentTimeMillis();
        while (future < current ) {
            future += step;
        }
        return future;
    }

    private void buildWordNotification(NotificationCompat.Builder builder, Word w, PendingIntent pi) {

        NotificationCompat.BigPictureStyle style;

        BitmapDrawable badge = (BitmapDrawable) AppUtils.getDrawableCompat(context, 2131165639);
        style = new NotificationCompat.BigPictureStyle()
                .bigPicture(badge.getBitmap());

        // Randomly shows the word itself or its translation.
        boolean first = new Random().nextBoolean();
        String text;
        if (first) {
            text = stripMethodDescriptor(w.text);
        } else {
            text = stripMethodDescriptor(w.translation);
        }

        builder.setContentTitle(
            String.format(context.getString(2131624218), text)
        );
        String small = "\"" + text + "\"";

        builder.setContentText(
            String.format(context.getString(2131624216), small)
        );

        builder.setLargeIcon(decodeBitmap(2131492864, context));
        builder.setSmallIcon(2131165647);
        builder.setAutoCancel(true);
        builder.setStyle(style);
        builder.setGroup("fun_easy_learn");
        // Add the play action
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                // Play reuses the content intent, so it opens the same word.
                builder.addAction(0, "Play", pi);
            } catch (Exception ignored) {}
        }
    }

    private void showOfferNotification(String title, String body) {

        NotificationCompat.BigPictureStyle style;

        BitmapDrawable badge = (BitmapDrawable) AppUtils.getDrawableCompat(context, 2131165639);
        style = new NotificationCompat.BigPictureStyle()
                .bigPicture(badge.getBitmap());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "FEL_WORDS");

        builder.setContentTitle(title);
        builder.setContentText(body);

        builder.setLargeIcon(decodeBitmap(2131492864, context));
        builder.setSmallIcon(2131165647);
        builder.setAutoCancel(true);
        builder.setStyle(style);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // Request code 9 keeps this PendingIntent apart from the word one, which uses 8.
        resultIntent.putExtra("rid", 9);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                9,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.setContentIntent(resultPendingIntent);
        // Add the offer action
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                builder.addAction(0, "Get Offer", resultPendingIntent);
            } catch (Exception ignored) {}
        }


        NotificationManager man = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NOTE: setting up a notification channel for API 26+
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                man.createNotificationChannel(new NotificationChannel("FEL_WORDS", "Daily Words", NotificationManager.IMPORTANCE_DEFAULT));
            } catch (Exception x) {
            }
        }
        man.notify(2, builder.build());
    }


    // Removes the first group like "(I)", "(V)" or "(IV)" and one space next to it
    private static String stripMethodDescriptor(String text) {
        int length = 0;
        int start;
        int end;

        for (start = 0; start >= 0; start = end) {
            int loc = text.indexOf("(I", start);
            if (loc < 0) {
                start = text.indexOf("(V", start);
            } else {
                start = loc;
            }
            if (start < 0) {
                break;
            }
            end = start + 1;
            while (end < text.length() &&
                    (text.charAt(end) == 'I' || text.charAt(end) == 'V')) {
                end += 1;
            }
            if (end < text.length() && text.charAt(end) == ')') {
                length = end - start + 1;
                break;
            }
        }

        // check if we found a descriptor ...
        if (length > 0) {
            StringBuilder out = new StringBuilder(text);
            out.delete(start, start + length);
            // A space after the group is removed first, else one before it, so "run  fast" becomes
            // "run fast".
            if (start < out.length() && out.charAt(start) == ' ') {
                out.deleteCharAt(start);
            } else if (start > 0 && start - 1 < out.length() && out.charAt(start - 1) == ' ') {
                out.deleteCharAt(start - 1);
            }
            return out.toString();
        } else {
            return text;
        }
    }

    private static Bitmap decodeBitmap(int resId, Context context) {
        Resources r = context.getResources();
        // Decodes the resource into a bitmap; the drawable only wraps it.
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(r, resId));
        return drawable.getBitmap();
    }


    /**
     * Fired by AlarmManager, also in a fresh process where the app's global instance is set up
     * first.
     */
    public static class NotificationAlarm extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the application context, so the shared instance is never tied to the receiver's
            // short-lived context.
            AppGlobal.getInstance(context.getApplicationContext()).getNotifications().scheduleNotifications();
        }
    }
}
