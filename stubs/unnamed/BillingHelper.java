// Stand-in for the in-app billing helper (IabHelper style). There is no store here: setup succeeds,
// the inventory holds no purchase (only a test's addTestPurchase puts one in) and every purchase
// fails. Every answer is posted to the main thread, as the real helper delivers it.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    public interface SetupFinishedListener {
        void onIabSetupFinished(ErrorInfo result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    // Filled only by tests, through addTestPurchase.
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;
    private String tag = "BillingHelper";
    private boolean setupDone = false;
    private boolean disposed = false;
    private String asyncOperation = null;

    /**
     * The key is ignored here. The real helper keeps it to check purchase signatures.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next inventory query reports this SKU as purchased. */
    public static void addTestPurchase(String sku) {
        synchronized (testPurchases) {
            testPurchases.add(new Purchase(sku, 0));
        }
    }

    /** For tests only: forget the purchases added by addTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public void enableDebugLogging(boolean enable, String tag) {
        this.debug = enable;
        this.tag = tag;
    }

    public void startSetup(final SetupFinishedListener listener) {
        if (disposed) throw new IllegalStateException("billing helper was disposed");
        if (setupDone) throw new IllegalStateException("billing helper is already set up");
        setupDone = true;
        log("setup done (stand-in, no store)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new ErrorInfo(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryListener listener) {
        checkSetupDone("queryInventory");
        startAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        synchronized (testPurchases) {
            for (Purchase p : testPurchases) inventory.addPurchase(p);
        }
        if (querySkuDetails && skus != null) {
            // Prices come from priceOf here, where the real helper asks the store: premium30 gives
            // 9.99 × 70 / 100 = 6.993, shown as €6.99.
            for (String sku : skus) inventory.addSkuDetails(new SkuDetails(sku, priceOf(sku)));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsyncOperation();
                listener.onQueryInventoryFinished(new ErrorInfo(RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        // The real helper also flags an async operation here. This stub does not, so nothing
        // blocks a second call.
        checkSetupDone("launchPurchaseFlow");
        log("purchase of " + sku + " refused: no store");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new ErrorInfo(RESULT_BILLING_UNAVAILABLE,
                        "No store available: " + sku + " cannot be bought"), null);
            }
        });
    }

    /** No purchase screen is ever opened, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void endAsyncOperation() {
        asyncOperation = null;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    // Regular price 9.99; an SKU ending in a percentage (premium30, offer50 ...) is that much off.
    private static String priceOf(String sku) {
        if (sku.contains("remove_ads")) return "\u20ac2.99";
        int i = sku.length();
        while (i > 0 && Character.isDigit(sku.charAt(i - 1))) i--;
        int off = i < sku.length() ? Integer.parseInt(sku.substring(i)) : 0;
        return String.format(java.util.Locale.US, "\u20ac%.2f", 9.99 * (100 - off) / 100);
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("billing helper is not set up, cannot " + operation);
    }

    private void startAsync(String operation) {
        if (asyncOperation != null)
            throw new IllegalStateException("cannot " + operation + " while " + asyncOperation + " is in progress");
        asyncOperation = operation;
    }

    private void log(String msg) {
        if (debug) Log.d(tag, msg);
    }
}
