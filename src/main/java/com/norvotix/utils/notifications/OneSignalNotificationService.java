/*
 * Decides whether an incoming OneSignal push is displayed or suppressed. Offer keys are read from
 * the push's additional data, and the matching subscription or lifetime offer is looked up through
 * BillingHelper and checked with SettingsUtils. The event is completed with its notification to
 * show it, or with null to suppress it. A push with no offer keys is shown unless the upgrade
 * check at the end suppresses it. Nothing is done when the event carries no notification.
 */
package com.norvotix.utils.notifications;

import android.content.Context;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SettingsUtils;
import com.norvotix.utils.SubscriptionProducts;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import sg.AnalyticsLogger;
import wa.BillingHelper;

public class OneSignalNotificationService implements OneSignal.OSRemoteNotificationReceivedHandler {

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        if (notificationReceivedEvent.getNotification() != null) {

            boolean hasUplgradeInEnable = false;
            boolean fromPushIsTrialOffer = false;
            boolean fromPushIsAll = false;
            boolean fromPushIsOne = false;
            int fromPushPeriodOne = 0;
            int fromPushPeriodAll = 0;
            int lifetime1 = 0;
            // Shown unless an offer in the push says otherwise
            boolean showNotification = true;

            // The upgrade state is only read when offers are enabled for the device's country
            // code; otherwise the flag stays false and cannot suppress the push.
            if (BillingHelper.getInstance(context).isOfferEnabled(AppUtils.getCountryCode(context))) {
                hasUplgradeInEnable = BillingHelper.getInstance(context).getStatus(true).getOffers().getUpgradeInfo().getState() == 1;
            }

            JSONObject pushData = notificationReceivedEvent.getNotification().getAdditionalData();
            if (pushData != null) {
                AnalyticsLogger.getInstance().logEvent("vrevevrevre", "" + pushData.toString());
                // optString returns an empty string for a missing key, so each isEmpty test
                // doubles as a presence check.
                fromPushIsTrialOffer = !pushData.optString("offer").isEmpty() && pushData.optString("offer").equalsIgnoreCase("trial");
                // Any non-empty value other than "offer" sets this, including "trial", so a trial
                // push sets both flags; the trial branch below is tested first and wins.
                fromPushIsAll = !pushData.optString("offer").isEmpty() && !pushData.optString("offer").equalsIgnoreCase("offer");
                fromPushIsOne = !pushData.optString("offer_one").isEmpty();
                // Used here only as a 0/1 presence flag for offer6month; the branches below
                // overwrite it with the parsed offer value.
                fromPushPeriodAll = pushData.optString("offer6month").isEmpty() ? 0 : 1;
                lifetime1 = pushData.optString("offer_lifetime_one").isEmpty() && pushData.optString("offer_lifetime").isEmpty() ? 0 : 1;
            }

            // fromPushIsOne is not part of this test, so offer_one is only acted on when another
            // key also lets the block run.
            if (fromPushIsTrialOffer || fromPushIsAll || fromPushPeriodAll == 1 || lifetime1 == 1) {

                if (fromPushIsTrialOffer) {
                    showNotification = SettingsUtils.isProductPurchased(context, BillingHelper.getInstance(context).getSubscription("com.fel.all.subscription").getOffers().getTrialOffer());
                } else if (fromPushIsAll || fromPushIsOne) {
                    // The offer value is parsed as an integer; a value that is not 30 or 50, or
                    // not numeric (giving 0), falls to the else and hides the push.
                    fromPushPeriodAll = pushData.optInt(fromPushIsAll ? "offer" : "offer_one", 0);
                    if (fromPushPeriodAll == 30) {
                        SubscriptionProducts.OfferInfo oi = BillingHelper.getInstance(context).getSubscription(fromPushIsOne ? "com.fel.one.subscription" : "com.fel.all.subscription").getOffers().getOffer30();
                        // For the all-subscription the offer is always checked; for the
                        // one-subscription it is checked only when that offer is inactive,
                        // otherwise the push stays visible.
                        if (fromPushIsAll || !oi.isActive()) {
                            showNotification = SettingsUtils.isProductPurchased(context, oi);
                        }
                    } else if (fromPushPeriodAll == 50) {
                        showNotification = SettingsUtils.isProductPurchased(context, BillingHelper.getInstance(context).getSubscription(fromPushIsOne ? "com.fel.one.subscription" : "com.fel.all.subscription").getOffers().getOffer50());
                    } else {
                        showNotification = false;
                    }
                } else if (fromPushPeriodAll == 1) {
                    showNotification = SettingsUtils.isProductPurchased(context, BillingHelper.getInstance(context).getSubscription("com.fel.all.subscription").getOffers().getSixMonthOffer());
                } else {
                    // Reached only through lifetime1, so at least one lifetime key is present.
                    fromPushPeriodOne = pushData.optInt("offer_lifetime_one", 0);
                    fromPushPeriodAll = pushData.optInt("offer_lifetime", 0);
                    if (fromPushPeriodOne > 0) {
                        // Only a value of 30 is accepted for the one-product lifetime; for example
                        // offer_lifetime_one=50 hides the push.
                        showNotification = fromPushPeriodOne == 30 && SettingsUtils.isLifetimeAllowed(context, BillingHelper.getInstance(context).getLifetimeOne());

                    } else {
                        // Used when offer_lifetime_one is absent, zero or negative; 30 and 50 are
                        // both accepted here.
                        showNotification = (fromPushPeriodAll == 30 || fromPushPeriodAll == 50) && SettingsUtils.isLifetimeAllowed(context, BillingHelper.getInstance(context).getLifetime());
                    }
                }
            }

            // An active upgrade suppresses the push even when the offer checks passed.
            if (showNotification && !hasUplgradeInEnable) {
                notificationReceivedEvent.complete(notificationReceivedEvent.getNotification());
            } else {
                notificationReceivedEvent.complete(null);
            }
        }
    }
}
