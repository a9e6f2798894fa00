package com.norvotix.base.global;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.norvotix.base.MainActivity;
import com.norvotix.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import unnamed.AppGlobal;
import unnamed.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationOfferTest {

    @Test
    public void offerOfTheDayIsPostedBesideTheWord() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationScheduleTest.prefs().edit().putString("uLangCode", "en").commit();
        Calendar today = Calendar.getInstance();
        AppGlobal.getInstance(app).getProgressTracker().addPromo(PurchaseManager.Skus.PromoDeal.PD_TEST, 5,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

        Notification offer = NotificationScheduleTest.fire(2, 30000);
        assertEquals(app.getString(R.string.promo_offer_format, app.getString(R.string.promo_discount_50)),
                offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(9, shadowOf(offer.contentIntent).getSavedIntent().getIntExtra("rid", 0));
    }
}
