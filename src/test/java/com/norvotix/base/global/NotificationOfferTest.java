/*
 * Follows a discount offer from an opened push to the store and back through the word
 * notification. Opening the push starts the hub, and the store opened afterwards shows the sale
 * price and banner. The next alarm posts notification 2 with the offer text and counts it. Handing
 * that notification's intent to the running hub starts the store with the NOTIFICATION source,
 * sets the count back to 0 and writes an analytics log line.
 */
package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;
import com.norvotix.base.StoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppGlobal;
import unnamed.GameTypes;
import unnamed.NotificationBuilder;
import unnamed.NotificationOpenResult;

@RunWith(RobolectricTestRunner.class)
public class NotificationOfferTest {

    @Test
    public void openedOfferPushPutsTheSaleInTheStoreAndItsNotificationOpensTheStore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationScheduleTest.prefs().edit().putString("uLangCode", "en").putBoolean("ivid", true).commit();
        AppGlobal.getInstance(app);

        // A push with a 50% offer is opened: the offer is recorded and the hub comes forward.
        NotificationBuilder.notificationOpened(new NotificationOpenResult(null, new JSONObject("{\"offer\":\"50\"}")));
        Intent hubIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The hub is kept as a controller so newIntent can later reach the same instance.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, hubIntent).setup();

        // The store shows the sale price under its banner, beside the regular price struck out.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u20ac5.00", ((TextView) store.findViewById(R.id.storeStartPriceText)).getText().toString());
        assertEquals(View.VISIBLE, store.findViewById(R.id.storeStartSaleBanner).getVisibility());

        // The next alarm posts the offer beside the word.
        Notification offer = NotificationScheduleTest.fire(2, 30000);
        assertEquals(app.getString(R.string.promo_offer_format, app.getString(R.string.promo_discount_50)),
                offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This firing is the first counted notification.
        assertEquals(1, NotificationScheduleTest.prefs().getInt("notificationCount", 0));

        // Tapped, it reaches the hub, which logs it, counts the notifications afresh and opens the store.
        ShadowLog.clear();
        // getSavedIntent unwraps the PendingIntent; newIntent delivers it as a tap would while the
        // hub runs.
        hub.newIntent(shadowOf(offer.contentIntent).getSavedIntent());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(GameTypes.PlaySource.NOTIFICATION, opened.getSerializableExtra("pSource"));
        // The count drops from 1 to 0 after the tap.
        assertEquals(0, NotificationScheduleTest.prefs().getInt("notificationCount", 0));
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("user-notification"));
    }
}
