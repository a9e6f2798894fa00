/*
 * Runs on the UI thread after the product query succeeds. It replaces the loading dialog with a
 * HintsPurchaseDialog built from the products, and gives that dialog the activity's saved step. It
 * then marks the dialog state on the activity so the state survives recreation. Dismissing or
 * buying resets the step to 1 and clears the state. Buying also connects billing for the chosen
 * product.
 */
package com.norvotix.activities.baseGames;

import android.content.Context;

import com.norvotix.utils.SubscriptionProducts;

import java.util.ArrayList;

import fragments.AnalyticsTracker;

import popups.HintsPurchaseDialog;

public class PurchaseQueryRunnable implements Runnable
{
    private final PurchaseQueryListener listener;
    private final ArrayList<SubscriptionProducts> products;

    public PurchaseQueryRunnable(PurchaseQueryListener listener, ArrayList<SubscriptionProducts> products) {
        this.listener = listener;
        this.products = products;
    }

    @Override
    public void run() {

        String amsg = "onQueryInAppEnd: " + products.size();

        listener.loadingDialog.dismiss();

        // The dialog receives its own copy of the product list, and the helper is stored on the
        // activity so onSaveInstanceState can read its step.
        listener.activity.hintsByDialogHelper = new HintsPurchaseDialog((Context) listener.activityRef.get(), new ArrayList<>(products), listener.activity.getDialogSource());
        listener.activity.hintsByDialogHelper.setStep(listener.activity.hintsDialogStep);
        listener.activity.hintsByDialogHelper.setListener(new HintsPurchaseDialog.PurchaseCallback() {
            @Override
            public boolean onDismiss() {

                new AnalyticsTracker().trackDismiss(listener.activity);

                listener.activity.hintsDialogStep = 1;
                listener.activity.hintsByDialogState = false;

                return false;
            }

            @Override
            public boolean onBuy(SubscriptionProducts product) {

                listener.activity.hintsDialogStep = 1;
                listener.activity.hintsByDialogState = false;
                listener.activity.connectBilling(listener.billing, product);

                return false;
            }
        });
        // This is set only after the dialog and listener exist, so a state save before this point
        // does not record a step.
        listener.activity.hintsByDialogState = true;
    }
}
