/*
 * Exercises the store's two purchases against the billing helper's test purchases and a local
 * media server. open() builds the store with a play-source extra and drains the main looper;
 * takeMessage reads and dismisses the message dialog. One test clicks both buttons and expects
 * refusals with nothing granted; the other records an owned premium purchase before opening and
 * expects both buttons hidden. tearDown stops the server and clears the media.server property and
 * the recorded purchases, so neither carries into the next test.
 */
package com.norvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.Analytics;
import unnamed.AppGlobal;
import unnamed.BillingHelper;
import unnamed.GameTypes;
import unnamed.MediaCheckHelperTest;
import unnamed.PurchaseManager;
import unnamed.TestUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaCheckHelperTest.DisabledDownloadManager.class)
public class StoreActivityTest {
    /**
     * Only the premium test creates a server; in the other it stays null, hence the check in
     * tearDown.
     */
    MediaCheckHelperTest.MediaServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("media.server");
        BillingHelper.clearTestPurchases();
    }

    /** Opens the store as the hub does; it asks PurchaseManager for the inventory. */
    static StoreActivity open() {
        // Creates the global the store reads its settings and progress tracker from.
        AppGlobal.getInstance(RuntimeEnvironment.getApplication());
        Analytics.init(RuntimeEnvironment.getApplication());   // done by the hub at launch
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class)
                .putExtra("pSource", GameTypes.PlaySource.VOCAB_OUR_AD);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // Idling runs the work posted to the main looper, so the price fields are filled before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    /** The text of the message dialog on screen, which is then closed; null when none is shown. */
    static String takeMessage(StoreActivity store) {
        // The dialog is found by its tag; null means no message yet, which lets waitFor poll this
        // method.
        DialogFragment dialog = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("MDFragment");
        if (dialog == null) return null;
        dialog.dismiss();
        // Finishing the dismissal now means the next call returns null rather than the same
        // dialog.
        store.getSupportFragmentManager().executePendingTransactions();
        return dialog.getArguments().getString("dMessage");
    }

    @Test
    public void showsThePricesPurchaseManagerGotAndPurchasesEndUnpaid() throws Exception {
        StoreActivity store = open();
        AppGlobal app = AppGlobal.requireInstance();
        // Both labels must show what the progress tracker holds; the emptiness check stops two
        // empty strings from passing.
        assertEquals(app.getProgressTracker().getPremiumPrice(), store.priceText.getText().toString());
        assertEquals(app.getProgressTracker().getRemoveAdsPrice(), store.statusText.getText().toString());
        assertFalse(store.priceText.getText().toString().isEmpty());

        // Remove ads: the billing stand-in refuses.
        store.adsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store.getString(R.string.store_purchase_failed), takeMessage(store));
        assertFalse(app.getSettings().isUserAdRemoved());
        assertEquals(View.VISIBLE, store.adsButton.getVisibility());

        // Premium: the media check passes against the local server, then the purchase is refused.
        MediaCheckHelperTest.clearMedia(app.getFileDownload().getContext());
        server = new MediaCheckHelperTest.MediaServer(app.getFileDownload().getContext());
        store.premiumButton.performClick();
        final String[] message = new String[1];
        // The premium click does not post its message within one idle, so the message is polled
        // until it appears.
        TestUtil.waitFor(() -> (message[0] = takeMessage(store)) != null);
        assertEquals(store.getString(R.string.store_purchase_failed), message[0]);
        assertFalse(app.getSettings().isUp());
        assertEquals(View.VISIBLE, store.premiumButton.getVisibility());
    }

    @Test
    public void ownedPremiumHidesBothPurchases() {
        // Recorded before open(), so the first inventory answer already contains the purchase.
        BillingHelper.addTestPurchase(PurchaseManager.Skus.getCurrentPremiumSku());
        StoreActivity store = open();
        assertEquals(PurchaseManager.PremiumState.IPS_PURCHASED, AppGlobal.requireInstance().getProgressTracker().getPremiumState());
        assertTrue(AppGlobal.requireInstance().getSettings().isUp());
        assertEquals(View.INVISIBLE, store.premiumButton.getVisibility());
        assertEquals(View.INVISIBLE, store.adsButton.getVisibility());
    }
}
