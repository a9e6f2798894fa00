/*
 * Tracks whether the user owns premium and remove-ads products, reads their prices, and runs
 * purchase flows through a BillingHelper. It also manages date-based promotions that choose which
 * premium product is offered. setup must run first; queryPurchases only reaches the store after
 * onIabSetupFinished has set setupDone. Inventory and purchase results come back through the
 * BillingHelper listener methods, which update the cached states and the stored settings flags and
 * then notify weakly held listeners. The nested Skus class keeps promotions in static tables,
 * built once by initPromos, keyed by a date number and saved to settings as text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseManager implements BillingHelper.QueryInventoryListener,
        BillingHelper.PurchaseFinishedListener,
        BillingHelper.SetupFinishedListener {
    private BillingHelper helper;
    private final Context context;
    /**
     * Both states stay UNKNOWN until an inventory query or purchase result fills them in.
     */
    private PremiumState premiumState = PremiumState.IPS_UNKNOWN;
    private RemoveAdsState removeAdsState = RemoveAdsState.IRS_UNKNOWN;
    /**
     * All callback targets are weak references, so a finished screen that registered one is not
     * kept alive; each callback checks that the target still exists.
     */
    private WeakReference<PurchaseStateListener> purchaseStateListener = null;
    private WeakReference<PremiumListener> premiumListener = null;
    private WeakReference<SetupListener> setupListener = null;
    private WeakReference<RemoveAdsListener> removeAdsListener = null;

    /**
     * Filled by the last successful inventory query; the price getters return an empty string
     * until then.
     */
    private SkuDetails premiumDetails = null;
    private SkuDetails basicDetails = null;
    private SkuDetails removeAdsDetails = null;

    private boolean setupDone = false;

    public PurchaseManager(Context context) {
        this.context = context;

        // initPromos returns early once its tables exist, so only the first manager built loads
        // the stored promotions.
        Skus.initPromos();
    }

    public boolean isSetupDone() { return setupDone; }

    public PremiumState getPremiumState() { return this.premiumState; }
    public RemoveAdsState getRemoveAdsState() { return this.removeAdsState; }

    public String getPremiumPrice() {
        if (premiumDetails != null) {
            return premiumDetails.getPrice();
        }
        return "";
    }

    public String getBasicPrice() {
        if (basicDetails != null) {
            return basicDetails.getPrice();
        }
        return "";
    }

    public String getRemoveAdsPrice() {
        if (removeAdsDetails != null) {
            return removeAdsDetails.getPrice();
        }
        return "";
    }

    public boolean hasActivePromo() {
        // Users already marked premium never see a promotion. Otherwise a promotion is active when
        // today's date has an entry with a nonzero discount; an entry registered with discount 0
        // counts as inactive.
        boolean storedPremium = AppGlobal.requireInstance().getSettings().isUp();
        if (storedPremium) return false;

        return Skus.getActivePromoId() != 0;
    }

    /**
     * Returns null when no promotion is active or its discount has no matching text; otherwise the
     * discount text is put into a format resource.
     */
    public String getPromoText() {
        int promoId = Skus.getActivePromoId();
        if (promoId == 0) return null;

        String desc = Skus.getPromoString(context, promoId);
        if (desc == null) return null;

        return String.format(context.getString(2131624217), desc);
    }

    public String getPromoName() {
        return Skus.getPromoDisplay(context);
    }

    /**
     * Always saves the promotion to settings; addPromoWithSave leaves that choice to the caller.
     */
    public void addPromo(Skus.PromoDeal promoDeal, int promoDiscount, int year, int month, int day) {
        Skus.registerPromo(promoDeal, promoDiscount, year, month, day, true);
    }

    public void addPromoWithSave(Skus.PromoDeal promoDeal, int promoDiscount, int year, int month, int day, boolean persist) {
        Skus.registerPromo(promoDeal, promoDiscount, year, month, day, persist);
    }

    public void queryPurchases(PurchaseStateListener listener) {
        queryPurchases(listener, false);
    }

    /**
     * Without a listener or helper nothing happens. Before setup finishes the listener gets
     * UNKNOWN for both states at once. If both states are already known, they are returned without
     * a store call unless stateChange forces a refresh.
     */
    public void queryPurchases(PurchaseStateListener listener, boolean stateChange) {
        if (listener == null || helper == null) return;
        if (!setupDone) {
            listener.onHasPurchased(PremiumState.IPS_UNKNOWN, RemoveAdsState.IRS_UNKNOWN);
            return;
        }

        if (!stateChange &&
                premiumState != PremiumState.IPS_UNKNOWN &&
                removeAdsState != RemoveAdsState.IRS_UNKNOWN) {
            listener.onHasPurchased(premiumState, removeAdsState);
            return;
        }

        // The listener is remembered only when a store query is actually sent;
        // onQueryInventoryFinished reports to it.
        purchaseStateListener = new WeakReference<>(listener);

        List<String> skus = new ArrayList<>();
        skus.add(Skus.getCurrentPremiumSku());
        skus.add(Skus.getRemoveAdsSku());
        // During a promotion the regular-price SKU is also queried, so getBasicPrice can show the
        // price without the discount.
        if (hasActivePromo())
            skus.add(Skus.getDefaultPremiumSku());

        try {
            this.helper.queryInventoryAsync(true, skus, this);
        }
        catch (IllegalStateException ex) {
            Analytics.logException(ex, false);

            try {
                this.helper.endAsyncOperation();
                this.helper.queryInventoryAsync(true, skus, this);
            }
            catch (Exception ex2) {
                onQueryInventoryFinished(null, null);
            }
        }
    }

    /**
     * Buys the premium SKU chosen by today's promotion, with request code 1042; the result comes
     * back through onPurchaseFinished. If the helper throws IllegalStateException, it is only
     * logged and the listener gets no callback.
     */
    public void startPremiumPurchase(Activity activity, PremiumListener listener) {
        if (helper == null) {
            Log.w("iabm", "startPremiumPurchaseFlow >> helper already dismissed");
            return;
        }

        Log.i("iabm", "startPremiumPurchaseFlow >> starting purchase flow for " + Skus.getCurrentPremiumSku());
        premiumListener = new WeakReference<>(listener);

        String payload = getPayload();

        try {
            helper.launchPurchaseFlow(activity, Skus.getCurrentPremiumSku(), 1042, this, payload);
        }
        catch (IllegalStateException ex) {
            Analytics.logException(ex, false);
        }
    }

    /**
     * Same flow as the premium purchase, but for the remove-ads SKU with request code 1043.
     */
    public void startRemoveAdsPurchase(Activity activity, RemoveAdsListener listener) {
        if (helper == null) return;
        removeAdsListener = new WeakReference<>(listener);

        String payload = getPayload();

        try {
            helper.launchPurchaseFlow(activity, Skus.getRemoveAdsSku(), 1043, this, payload);
        }
        catch (IllegalStateException ex) {
            Analytics.logException(ex, false);
        }
    }

    /**
     * Returns false when there is no helper, so the caller treats the result as not handled;
     * otherwise it returns the helper's answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper == null) return false;
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void setup(Activity activity, SetupListener listener) {
        if (helper != null) {
            listener.onIABSetupFinished();
        }

        // Clearing setupDone first makes queryPurchases answer UNKNOWN, and dispose do nothing,
        // until the new helper reports success.
        setupDone = false;
        setupListener = new WeakReference<>(listener);

        // The key goes through Skus.decrypt, which shifts the letters after the first 44
        // characters, before it reaches the helper.
        String base64EncodedPublicKey = Skus.decrypt("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAfPnCHtwzugBwXENENI9CJ3SbTt/nd6pZ26a3hH6OqBkZUG+shZ9ZcpTXwC0t7wXdkKCWO/zeHwSac+cFTnNvA3iAFsfk9a9YNgVJbnZpkRfT0vFqExGagssfbBx/HUgc8qdtXfM839sdqjt9gQ5AVR2tKApG9EymYlraryDr4VVmnWdwmbZ2Vh89W/oceiAMAUNM+fpJCtIPVQI+bdnAbJVme6ZDBzMWoZBm6OymOneF/DhLzv3NfGsWm3CpUHOhCjAVe5SL9Y10LBzbHBhzv4dbzCbsO9VNflg9H5puM0HW1/glQpaTs1RCIl5OcTkbt3Xel4KJjaer9HAQSQdp4XCRYFEH");
        // The application context is given to the helper, so it holds no reference to the activity
        // passed in.
        helper = new BillingHelper(activity.getApplicationContext(), base64EncodedPublicKey);

        helper.enableDebugLogging(false, "iabm");

        helper.startSetup(this);
    }

    public void dispose() {
        // Nothing is released unless setup has succeeded; a failed setup has already dropped the
        // helper in onIabSetupFinished.
        if (!setupDone) return;

        if (helper != null) {
            helper.dispose();
            helper = null;
        }
        premiumListener = null;
        purchaseStateListener = null;
    }

    @Override
    public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory) {
        // A null result comes from the failed retry in queryPurchases and gets the generic
        // message; a failed result is passed on through its toString text.
        if (result == null || result.isFailure()) {
            if (purchaseStateListener != null && purchaseStateListener.get() != null) {
                if (result != null)
                    purchaseStateListener.get().onInventoryError(new RuntimeException(result.toString()));
                else
                    purchaseStateListener.get().onInventoryError(new RuntimeException("failed to query inventory"));
            }
            return;
        }

        premiumDetails = inventory.getSkuDetails(Skus.getCurrentPremiumSku());
        if (hasActivePromo()) {
            // Refreshed only during a promotion; otherwise basicDetails keeps its earlier value.
            basicDetails = inventory.getSkuDetails(Skus.getDefaultPremiumSku());
        }
        removeAdsDetails = inventory.getSkuDetails(Skus.getRemoveAdsSku());

        // record the premium state
        boolean hasPremium = Skus.hasAnyPremium(inventory);
        // hasAnyPremium also counts the stored flag, so a premium flag once saved as true stays
        // true on every later query; only onPurchaseFinished can write false.
        premiumState = hasPremium ? PremiumState.IPS_PURCHASED : PremiumState.IPS_NOT_YET;
        AppGlobal.requireInstance().getSettings().setUp(hasPremium);

        // record the remove-ads state
        boolean hasRemoveAds = Skus.hasRemoveAds(inventory);
        // As with premium, hasRemoveAds counts the stored flag, so a saved true survives every
        // query.
        removeAdsState = hasRemoveAds ? RemoveAdsState.IRS_PURCHASED : RemoveAdsState.IRS_NOT_YET;
        AppGlobal.requireInstance().getSettings().setUserAdRemoved(hasRemoveAds);

        if (purchaseStateListener != null && purchaseStateListener.get() != null) {
            purchaseStateListener.get().onHasPurchased(premiumState, removeAdsState);
        }
    }

    @Override
    public void onPurchaseFinished(ErrorInfo result, Purchase purchase) {
        // Expects a non-null result. On failure the error goes to the premium listener if it is
        // still alive, otherwise to the remove-ads listener; the SKU of the failed flow is not
        // checked.
        if (result.isFailure() || purchase == null) {
            if (premiumListener != null && premiumListener.get() != null)
                premiumListener.get().onPremiumPurchaseError(new RuntimeException(result.toString()));
            else if (removeAdsListener != null && removeAdsListener.get() != null)
                removeAdsListener.get().onRAPurchaseError(new RuntimeException(result.toString()));
            return;
        }
        boolean isPurchased = Skus.isPurchased(purchase);
        // Any SKU other than the remove-ads one counts as premium, so every discounted premium
        // variant takes the premium branch.
        boolean isPremium = !purchase.getSku().equals(Skus.getRemoveAdsSku());

        // A Handler made with no arguments is bound to the calling thread's Looper, so the
        // listener callbacks below run on that thread after this method returns.
        Handler mainHandler = new Handler();

        if (isPremium) {
            // Settings and the cached state change right away, before the posted callback runs, so
            // a listener that reads getPremiumState sees the new value.
            AppGlobal.requireInstance().getSettings().setUp(isPurchased);
            premiumState = isPurchased ? PremiumState.IPS_PURCHASED : PremiumState.IPS_NOT_YET;


            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The weak reference is read when the runnable runs, not when it is posted, so
                    // a listener cleared in between gets nothing.
                    if (premiumListener != null && premiumListener.get() != null)
                        premiumListener.get().onPremiumPurchaseResult(isPurchased);
                }
            });
        }
        else {
            AppGlobal.requireInstance().getSettings().setUserAdRemoved(isPurchased);
            removeAdsState = isPurchased ? RemoveAdsState.IRS_PURCHASED : RemoveAdsState.IRS_NOT_YET;


            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (removeAdsListener != null && removeAdsListener.get() != null)
                        removeAdsListener.get().onRAPurchaseResult(isPurchased);
                }
            });
        }
    }

    @Override
    public void onIabSetupFinished(ErrorInfo result) {
        // On failure the helper is dropped, so queryPurchases, both purchase starts and
        // handleActivityResult do nothing until setup runs again.
        if (!result.isSuccess()) {
            setupDone = false;
            helper = null;

            if (setupListener != null && setupListener.get() != null) {
                setupListener.get().onIABSetupError(new RuntimeException(result.toString()));
            }
        }
        else {
            setupDone = true;
            if (setupListener != null && setupListener.get() != null) {
                setupListener.get().onIABSetupFinished();
            }
        }
    }

    private String getPayload() {
        return "";
    }

    /**
     * UNKNOWN means no inventory or purchase result has been seen; queryPurchases treats it as
     * needing a store query.
     */
    public enum RemoveAdsState {
        IRS_NOT_YET,
        IRS_UNKNOWN,
        IRS_PURCHASED
    }

    public enum PremiumState {
        IPS_NOT_YET,
        IPS_UNKNOWN,
        IPS_PURCHASED
    }

    /**
     * Interface to receive IAB setup events
     */
    public interface SetupListener {
        void onIABSetupFinished();
        void onIABSetupError(Exception ex);
    }

    /**
     * Interface to receive Premium state response
     */
    public interface PurchaseStateListener {
        void onHasPurchased(PremiumState state, RemoveAdsState rsState);
        void onInventoryError(Exception ex);
    }

    /**
     * Interface to receive Premium purchase response
     */
    public interface PremiumListener {
        void onPremiumPurchaseResult(boolean success);
        void onPremiumPurchaseError(Exception ex);
    }

    /**
     * Interface to receive RemoveAds purchase response
     */
    public interface RemoveAdsListener {
        void onRAPurchaseResult(boolean success);
        void onRAPurchaseError(Exception ex);
    }

    /**
     * SKU names and promotion bookkeeping, all in static state shared by every manager; initPromos
     * must run before registerPromo, getActivePromoId or getCurrentPremiumSku, which use the
     * tables it creates.
     */
    public static class Skus {

        /**
         * The index doubles as the promotion discount: getCurrentPremiumSku indexes this array
         * with today's discount. Discount 0 picks the regular-price SKU, and discount 2 picks
         * "sku_norvotix_premium50".
         */
        private static final String[] premiumSkus = {
                "sku_norvotix_premium",         // regular price
                "sku_norvotix_premium30",       // 30% offer

                // discounts
                "sku_norvotix_premium50",       // 50% offer
                "sku_norvotix_premium70",       // 70% offer

                // default offers
                "sku_norvotix_offer30",         // 30% discount
                "sku_norvotix_offer50",         // 50% discount
                "sku_norvotix_offer70",         // 70% discount
        };

        private static final String[] removeAdsSkus = {
            "sku_norvotix_remove_ads",          // Remove ads
        };

        /**
         * Shift amounts used by decrypt in turn, cycling back to the first after the last, and
         * negated before they are applied.
         */
        private static final int[] xorKeys = {
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };

	/**
	 * Promotions are saved by ordinal, so inserting or reordering constants changes what saved
	 * entries mean.
	 */
	public enum PromoDeal {
            PD_BLACK_FRIDAY,
            PD_CHRISTMAS,
            PD_NEW_YEAR,
            PD_VALENTINE_DAY,
            PD_WOMEN_DAY,
            PD_PLUSONE,
            PD_TEST,
            PD_FIRST_LAUNCH,
            PD_LIKE,
            PD_ONE_SIGNAL,
	}
        
        /**
         * promosByDate keeps one entry per date key, the last one registered; allPromos keeps
         * every entry, duplicates included; storedPromos mirrors the list saved in settings.
         */
        private static Map<Long, PromoEntry> promosByDate = null;
        private static List<PromoEntry> allPromos = null;
        private static List<PromoEntry> storedPromos = null;

        static class PromoEntry {
            private final int discount;
            private final int year;
            private final int month;
            private final int day;
            private final PromoDeal deal;

            PromoEntry(PromoDeal deal, int discount, int year, int month, int day) {
                this.deal = deal;
                this.discount = discount;
                this.year = year;
                this.month = month;
                this.day = day;
            }

            /**
             * Parses the text that toString writes: deal ordinal, discount, year, month and day
             * joined by '-'. Malformed text throws from Integer.valueOf or from the array
             * indexing.
             */
            PromoEntry(String s) {
                String[] parts = s.split("-");

                this.deal = PromoDeal.values()[Integer.valueOf(parts[0])];
                this.discount = Integer.valueOf(parts[1]);
                this.year = Integer.valueOf(parts[2]);
                this.month = Integer.valueOf(parts[3]);
                this.day = Integer.valueOf(parts[4]);
            }

            @Override
            public String toString() {
                return "" + deal.ordinal() + "-" + discount + "-" + year + "-" + month + "-" + day;
            }

            public int getDiscount() { return discount; }

            /**
             * Strictly earlier than today, so a promotion dated today is not expired.
             */
            public boolean isExpired() { return getDateKey() < getTodayKey(); }

            public long getDateKey() {
                return makeDateKey(year, month, day);
            }

            private static long getTodayKey() {
                GregorianCalendar calendar = new GregorianCalendar();
                // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 months used by
                // callers of makeDateKey.
                return makeDateKey(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
            }

            /**
             * Packs the date as Y*10000 + M*100 + D; for example month 3 and day 7 add 307. Keys
             * then sort in calendar order for months 1 to 12 and days 1 to 31.
             */
            public static long makeDateKey(int year, int month, int day) {
                return year * 10000 + month * 100 + day;
            }
        }

        public static void initPromos() {
            if (promosByDate != null) return;

            promosByDate = new HashMap<>();
            allPromos = new ArrayList<>();

            loadStoredPromos();
        }

        /**
         * A new entry replaces any earlier one for the same date in promosByDate, but both stay in
         * allPromos.
         */
        public static void registerPromo(PromoDeal deal, int discount, int year, int month, int day, boolean persist) {
            PromoEntry entry = new PromoEntry(deal, discount, year, month, day);
            promosByDate.put(entry.getDateKey(), entry);
            allPromos.add(entry);

            if (persist)
                storePromo(entry);
        }

        private static void loadStoredPromos() {
            String s = AppGlobal.requireInstance().getSettings().getSpecialPromo();

            storedPromos = parsePromos(s);

            // Stored entries are added to both tables, expired ones included; past dates can never
            // match today's key.
            for (PromoEntry entry : storedPromos) {
                promosByDate.put(entry.getDateKey(), entry);
                allPromos.add(entry);
            }
        }

        private static void storePromo(PromoEntry entry) {
            storedPromos.add(entry);

            // The new entry is appended first, then every expired entry is dropped; the i-- after
            // a removal keeps the loop from skipping the element that moves into the freed slot.
            for (int i = 0; i < storedPromos.size(); i++) {
                if (storedPromos.get(i).isExpired()) {
                    // remove expired item..
                    storedPromos.remove(i);
                    i--;
                }
            }

            // List.toString gives the "[a, b]" form that parsePromos reads back.
            AppGlobal.requireInstance().getSettings().setSpecialPromo(storedPromos.toString());
        }

        private static List<PromoEntry> parsePromos(String s) {
            // Strips the brackets and splits on ", " to undo List.toString; empty pieces are
            // skipped, so "[]" gives an empty list.
            String[] arr = s.replace("[", "").replace("]", "").split(", ");
            List<PromoEntry> result = new ArrayList<>();
            for (String si : arr) {
                if (!si.isEmpty()) {
                    result.add(new PromoEntry(si));
                }
            }

            return result;
        }

        /**
         * Linear scan, so it returns the first entry registered for the date, whereas promosByDate
         * holds the last.
         */
        private static PromoEntry findPromo(List<PromoEntry> list, int year, int month, int day) {
            long key = PromoEntry.makeDateKey(year, month, day);
            for (PromoEntry entry : list) {
                if (entry.getDateKey() == key) return entry;
            }
            return null;
        }

        public static String decrypt(String source) {
            int startAt = 44;

            StringBuilder builder = new StringBuilder(source);
            // Characters before index 44 are kept. After that, key index k wraps after the last
            // key, so with ten keys the character at index 54 uses the first key again.
            for (int c = startAt, k = 0; c < source.length(); c++, k++) {
                if (k >= xorKeys.length) k = 0;

                char ch = source.charAt(c);
                int ofs = -xorKeys[k];
                builder.setCharAt(c, shiftChar(ch, ofs));
            }

            return builder.toString();
        }

        /**
         * Only ASCII letters change; the shift wraps within a to z and the original case is kept.
         * Example: 'y' with offset 3 gives 124, which is above 'z', so 124 - 122 + 96 = 98, 'b'.
         * 'b' with offset -3 gives 95, so 122 - (97 - 95 - 1) = 121, 'y'.
         */
        private static char shiftChar(char ch, int ofs) {
            char ch2 = Character.toLowerCase(ch);
            if (ch2 < 'a' || ch2 > 'z') return ch;

            // The % binds before +, so only the offset is reduced, to the range -25 to 25, before
            // it is added.
            int code = (int)ch2 + ofs % 26;
            if (code > 'z') {
                code -= 122;
                code += 'a' - 1;
            }
            if (code < 'a') {
                char d = (char)'a';
                code = 'z' - (d - code - 1);
            }
            char newChar = (char)code;

            if (ch2 != ch) {
                newChar = Character.toUpperCase(newChar);
            }

            return newChar;
        }

        /**
         * Returns the discount of the promotion dated today, using the last one registered for
         * that date, or 0 when there is none.
         */
        public static int getActivePromoId() {
            GregorianCalendar calendar = new GregorianCalendar();
            long today = PromoEntry.makeDateKey(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            PromoEntry entry = promosByDate.get(today);
            if (entry != null) return entry.getDiscount();
            return 0;
        }

        public static String getPromoString(Context context, int promoId) {
            if (promoId == 0) return null;

            int resId = 0;

            // Discounts 1 and 4, 2 and 5, and 3 and 6 share a text; any other value gives null.
            switch (promoId) {
                case 1:
                case 4:
                    resId = 2131624244;
                    break;
                case 2:
                case 5:
                    resId = 2131624245;
                    break;
                case 3:
                case 6:
                    resId = 2131624246;
                    break;
            }
            if (resId != 0)
                return context.getString(resId);
            return null;
        }

        public static String getPromoDisplay(Context context) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Searches allPromos, so the first entry registered for today is used.
            PromoEntry entry = findPromo(allPromos, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));

            if (entry == null) return null;

            switch (entry.deal) {
                default:
                    return null;
            }
        }

        public static String getCurrentPremiumSku() {
            // Uses today's discount as the array index, for example 0 for the regular SKU and 3
            // for "sku_norvotix_premium70".
            int activeAdId = getActivePromoId();

            return premiumSkus[activeAdId];
        }

        public static String getDefaultPremiumSku() { return premiumSkus[0]; }

        public static String getRemoveAdsSku() { return removeAdsSkus[0]; }

        /**
         * True if any premium variant has a purchase in the purchased state, or if settings
         * already record premium.
         */
        public static boolean hasAnyPremium(Inventory inventory) {
            boolean premium = false;


            for (String sku : premiumSkus) {
                Purchase p = inventory.getPurchase(sku);
                if (p != null && isPurchased(p))
                    premium = true;
            }

            boolean storedPremium = AppGlobal.requireInstance().getSettings().isUp();
            if (storedPremium) premium = true;

            return premium;
        }

        public static boolean hasRemoveAds(Inventory inventory) {
            boolean removed = false;

            Purchase p = inventory.getPurchase(removeAdsSkus[0]);
            if (p != null && isPurchased(p))
                removed = true;

            boolean removedAds = AppGlobal.requireInstance().getSettings().isUserAdRemoved();
            if (removedAds) removed = true;

            return removed;
        }

        public static boolean isPurchased(Purchase purchase) {
            if (purchase == null) return false;
            // Purchase state 0 is the only value counted as purchased.
            return purchase.getPurchaseState() == 0;
        }
    }
}
