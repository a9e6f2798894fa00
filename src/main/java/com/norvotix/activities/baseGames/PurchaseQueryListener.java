/*
 * Receives the product query result for the hints purchase flow started in
 * AbstractActivity.showHintsPurchase. A non-empty product list is handed to a
 * PurchaseQueryRunnable on the UI thread, which reads this object's fields to build the dialog. A
 * query error dismisses the loading dialog and shows a message instead. Both callbacks act only
 * while the weak reference still holds the activity.
 */
package com.norvotix.activities.baseGames;

import android.content.Context;

import com.norvotix.italian.R;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.SubscriptionProducts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import popups.LoadingDialog;
import popups.MessageDialog;

public class PurchaseQueryListener implements BillingManager.QueryListener
{
    /**
     * These fields are public because PurchaseQueryRunnable reads them directly.
     */
    public final AbstractActivity activity;
    public final WeakReference activityRef;
    public final LoadingDialog loadingDialog;
    public final BillingManager billing;

    public PurchaseQueryListener(AbstractActivity activity, WeakReference activityRef, LoadingDialog loadingDialog, BillingManager billing) {
        this.activity = activity;
        this.activityRef = activityRef;
        this.loadingDialog = loadingDialog;
        this.billing = billing;
    }

    @Override
    public void onQueryResult(ArrayList<SubscriptionProducts> products) {

        // A null or empty list, or a cleared reference, is ignored.
        if (products != null && !products.isEmpty() && activityRef.get() != null) {

            activity.runOnUiThread(new PurchaseQueryRunnable(this, products));

        }
    }

    @Override
    public void onQueryError(String messageError) {

        if (activityRef.get() != null) {
            loadingDialog.dismiss();

            final MessageDialog dialog = new MessageDialog();
            dialog.show((Context) activityRef.get(), activity.getResources().getString(R.string.dialog_wrong_title), activity.getResources().getString(R.string.dialog_wrong_message, messageError));
        }

        // The error text is built whether or not the activity is still reachable.
        String amsg = "onQueryError: " + messageError;
    }
}
