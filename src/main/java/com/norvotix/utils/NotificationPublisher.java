/*
 * Posts the Notification carried in the broadcast's "notification" extra under the id in
 * "notification-id", which is 0 if absent. Id 111 is gated: it is posted only if the product from
 * AppUtils.getProductId is not purchased and SettingsUtils.shouldShowPriceNotification accepts the
 * current subscription price.
 */
package com.norvotix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import billing.BillingHelper;

public class NotificationPublisher extends BroadcastReceiver
{
    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);

        boolean shoeNotification = true;

        // Id 111 is the only id checked; every other id is posted without conditions.
        if (notificationId == 111)
        {
            try
            {
                boolean isPro = BillingHelper.getInstance(context).isPurchased(AppUtils.getProductId(context));
                if (!isPro)
                {
                    String proPrise = BillingHelper.getInstance(context).getProduct("com.fel.all.subscription").b().c();
                    shoeNotification = SettingsUtils.shouldShowPriceNotification(context, proPrise);
                }
                else
                {
                    // Purchasers never get this notification.
                    shoeNotification = false;
                }
            }
            catch (Exception ignored) {}
        }

        if (shoeNotification)
        {
            if (notificationManager != null)
                notificationManager.notify(notificationId, notification);
        }
    }
}
