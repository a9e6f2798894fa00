/*
 * Handles incoming push messages and token updates. q passes a message to showNotification when
 * t0() is non-null, and s stores a new token through SettingsUtils. showNotification reads the
 * data map. A "url" entry makes the notification open that URI, an "offer" entry stores an offer
 * URL, and otherwise SplashActivity opens. It then creates the "General" channel and posts the
 * notification under id 0.
 */
package com.norvotix.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.norvotix.activities.SplashActivity;
import com.norvotix.italian.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import f1.m_2;

import java.util.Map;

public class FireBaseMessageExtend extends FirebaseMessagingService
{
    @Override
    public void q(@NonNull RemoteMessage message)
    {
        super.q(message);

        // showNotification reads the title and text from t0() without its own null check, so this
        // guard must stay.
        if (message.t0() != null)
            showNotification(message);
    }

    @Override
    public void s(String newToken)
    {
        super.s(newToken);
        SettingsUtils.setFirebaseToken(FireBaseMessageExtend.this, newToken);
    }

    //method for showing notification
    public final void showNotification(RemoteMessage remoteMessage)
    {
        Intent intent = null;

        if(remoteMessage.s0().size() > 0)
        {
            //getting payload data
            Map<String, String> dataMap = remoteMessage.s0();

            // Keys are independent. A message carrying both "url" and "offer" sets the VIEW intent
            // and also stores the offer URL. Other keys are ignored.
            for (String key: dataMap.keySet())
                switch (key)
                {
                    case "url":
                        // setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK
                        // alone.
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(dataMap.get(key))).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case "offer":
                        // The stored URL appends key=value as a query string, with the payload
                        // value inserted as received.
                        SettingsUtils.setOfferUrl((Context)this, "https://www.languageapp.example/?" + key + "=" + dataMap.get(key));
                        break;
                }
        }

        // This fallback also covers an empty data map.
        if (intent == null)
        {
            intent = new Intent(this , SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // FLAG_ONE_SHOT lets the PendingIntent be sent only once, and FLAG_IMMUTABLE stops a
        // sender from altering its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0 , intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // A null title or body becomes an empty string rather than failing.
        String titel = remoteMessage.t0().c() != null? remoteMessage.t0().c() : "";
        String message = remoteMessage.t0().a() != null? remoteMessage.t0().a() : "";

        m_2.e_2 ano = new m_2.e_2(this , "General")
                .D(2131231607)
                .o(titel)
                .n(message)
                .h(true)
                .E(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .j(g1.a_2.getColor(this, R.color.orange_app_base_color))
                .k(true)
                .m(pendingIntent);


        NotificationManager notif= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing id on every message does not add a second "General"
        // channel.
        NotificationChannel channel = new NotificationChannel("General", getString(R.string.notification_channel_general_description), NotificationManager.IMPORTANCE_DEFAULT);
        notif.createNotificationChannel(channel);
        Notification notify= ano.c();
        // Because the id is always 0, each new notification replaces the previous one rather than
        // stacking.
        notif.notify(0 , notify);
    }
}
