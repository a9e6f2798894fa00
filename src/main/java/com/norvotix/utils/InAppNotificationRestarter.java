/*
 * On any broadcast, starts InAppNotificationService with "fromBroadcast" set, so its check runs
 * without the 1000 ms delay. A failure to start is passed to sg.g_2.a().d.
 */
package com.norvotix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InAppNotificationRestarter extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Intent serviceIntent = new Intent(context, InAppNotificationService.class);
            serviceIntent.putExtra("fromBroadcast", true);
            context.startService(serviceIntent);
        }
        catch (Exception e) {sg.g_2.a().d(e);}
    }
}
