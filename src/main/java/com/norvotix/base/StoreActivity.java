/*
 * Sells two in-app products, premium and ad removal, through the object returned by
 * getProgressTracker(). onCreate starts its setup. onIABSetupFinished then queries purchases, and
 * onHasPurchased fills in prices and hides whatever is already owned, falling back on the settings
 * flags. A premium purchase first goes through a media-file check, and an OK result starts the
 * store flow; ad removal starts directly. Purchase results show a message dialog, deferred through
 * showPaywallPending until fragments have resumed; this flag and purchaseStarted survive
 * recreation as "showPP" and "pip".
 */
package com.norvotix.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.AppGlobal;
import unnamed.Analytics;
import unnamed.GameTypes;
import unnamed.MediaCheckHelper;
import unnamed.MessageDialog;
import unnamed.PurchaseManager;
import unnamed.AppUtils;

/**
 * Premium purchase store screen with premium products and remove-ads option.
 */
public class StoreActivity extends AppCompatActivity implements
        PurchaseManager.PremiumListener,
        PurchaseManager.PurchaseStateListener,
        PurchaseManager.RemoveAdsListener,
        PurchaseManager.SetupListener,
        MediaCheckHelper.MediaCheckListener,
        MessageDialog.ResultHandler
{
    /**
     * Selects which flow startPurchase runs: premium, with a media check first, or ad removal
     * directly.
     */
    public enum PurchaseOption
    {
        PO_PREMIUM, PO_ADS
    }

    /**
     * Set when a result dialog could not be shown yet; onResume rebuilds the dialog from the
     * settings flags.
     */
    private boolean showPaywallPending;
    /**
     * True between onResumeFragments and onSaveInstanceState; dialogs and the automatic purchase
     * start only while it is set.
     */
    private boolean resumedFragments;
    private boolean resumed;
    /**
     * Guards the automatic purchase from the "startIAB" extra so it starts at most once, including
     * across recreation.
     */
    private boolean purchaseStarted;

    TextView priceText;
    TextView statusText;
    TextView strikethroughPrice;
    ImageView premiumBadge;
    Button premiumButton;
    Button adsButton;
    View premiumSection;
    View adsSection;
    /**
     * Taken from the "ie_send_ga" extra; when present, premium results are logged with a "-yes" or
     * "-no" suffix.
     */
    String analyticsSource;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.applyAppLocale(this);

        setContentView(2131361828);

        if (savedInstanceState != null)
        {
            showPaywallPending = savedInstanceState.getBoolean("showPP");
            purchaseStarted = savedInstanceState.getBoolean("pip");
        }
        else
        {
            showPaywallPending = false;
            purchaseStarted = false;
        }

        setupToolbar();
        bindViews();

        AppGlobal.requireInstance().getProgressTracker().setup(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The purchase helper gets the first chance at every result; only results it does not
        // consume reach the superclass.
        if (AppGlobal.requireInstance().getProgressTracker().handleActivityResult(requestCode, resultCode, data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.activityStarted(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Analytics.activityStopped(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (showPaywallPending)
        {
            // Rebuilds the deferred dialog from the stored settings. Premium gives the OK text
            // with type 1; otherwise the type is 2, with the OK text only if ads were removed.
            // Example: not premium but ads removed shows the OK text with type 2.
            boolean isPremium = AppGlobal.requireInstance().getSettings().isUp();
            boolean adsRemoved = isPremium || AppGlobal.requireInstance().getSettings().isUserAdRemoved();
            int messageCode = !isPremium ? 2 : 1;
            showMessageDialog(adsRemoved, messageCode);
        }
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        if (resumed)
            return;

        resumedFragments = true;

        boolean startIAB = getIntent().getBooleanExtra("startIAB", false);
        // Auto-start needs the "startIAB" extra, no earlier start, and finished setup. If setup is
        // not done yet, onHasPurchased makes the same check once prices arrive, so whichever of
        // the two comes last starts the purchase.
        if (!purchaseStarted && startIAB && AppGlobal.requireInstance().getProgressTracker().isSetupDone())
        {
            purchaseStarted = true;
            startPurchase(PurchaseOption.PO_PREMIUM);
        }

        // A failure while reading the extras is ignored and leaves analyticsSource unchanged.
        try
        {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("ie_send_ga"))
                analyticsSource = bundle.getString("ie_send_ga");
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Cleared before the state is saved, so results arriving afterwards are queued as pending
        // dialogs instead of being shown.
        resumedFragments = false;

        outState.putBoolean("showPP", showPaywallPending);
        outState.putBoolean("pip", purchaseStarted);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        AppUtils.animateBackward(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow closes with RESULT_OK and the backward transition, then still reaches
        // super.
        if (item.getItemId() == android.R.id.home)
        {
            setResult(Activity.RESULT_OK);
            finish();
            AppUtils.animateBackward(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessageDialogResult(int result)
    {
        // result is not handled
    }

    //region MediaCheckHelper Listener

    @Override
    public void onCheckMediafilesDialogResult(MediaCheckHelper.MediaCheckResult result)
    {
        // Only an OK check starts the premium flow. A failed check or missing connectivity shows
        // an error dialog whose result code -1 onMessageDialogResult ignores.
        switch (result)
        {
            case CMF_OK:
                AppGlobal.requireInstance().getProgressTracker().startPremiumPurchase(this, this);
                break;
            case CMF_FAILED:
                MessageDialog.show(
                        this,
                        MessageDialog.MessageType.MDT_ERROR,
                        getResources().getString(2131624114),
                        getResources().getString(2131624397),
                        -1);
                break;
            case CMF_NO_INTERNET:
                MessageDialog.show(
                        this,
                        MessageDialog.MessageType.MDT_ERROR,
                        getResources().getString(2131624114),
                        getResources().getString(2131624112),
                        -1);
                break;
            default:
                break;
        }
    }

    //endregion

    //region Purchase Manager Listeners

    @Override
    public void onPremiumPurchaseResult(boolean isMaxAttempt)
    {
        // A successful purchase is logged under the play source and the premium controls are
        // hidden; the dialog below is shown either way, with type 1.
        if (isMaxAttempt)
        {
            // pSource is a PlaySource and defaults to SETTINGS.
            String source = String.valueOf(getIntent().hasExtra("pSource") ? getIntent().getSerializableExtra("pSource") : GameTypes.PlaySource.SETTINGS);
            Analytics.logUserAction(Analytics.UserAction.EUA_PURCHASE, source);
            showPremiumState();
        }

        showMessageDialog(isMaxAttempt, 1);

        // Appends the outcome to the stored source, so "x" becomes "x-yes" or "x-no", before
        // logging it.
        if (analyticsSource != null)
        {
            if (isMaxAttempt)
                analyticsSource += "-yes";
            else
                analyticsSource += "-no";

            Analytics.logTrialExpiredDialog(analyticsSource);
        }
    }

    @Override
    public void onPremiumPurchaseError(Exception error)
    {
        // An error counts as a declined outcome: the source gets "-no", the purchase action logs
        // "no", and a failure dialog of type 1 is shown.
        if (analyticsSource != null)
        {
            analyticsSource += "-no";
            Analytics.logTrialExpiredDialog(analyticsSource);
        }

        Analytics.logException(error, false);
        Analytics.logUserAction(Analytics.UserAction.EUA_PURCHASE, "no");
        showMessageDialog(false, 1);
    }

    @Override
    public void onRAPurchaseResult(boolean isMaxAttempt)
    {
        // A successful ad removal hides only the ads controls; its dialogs use type 2.
        if (isMaxAttempt)
        {
            String source = String.valueOf(getIntent().hasExtra("pSource") ? getIntent().getSerializableExtra("pSource") : GameTypes.PlaySource.SETTINGS);
            Analytics.logUserAction(Analytics.UserAction.EUA_PURCHASE, source);
            hideAdsSection();
        }
        showMessageDialog(isMaxAttempt, 2);
    }

    @Override
    public void onRAPurchaseError(Exception e)
    {
        Analytics.logException(e, false);
        Analytics.logUserAction(Analytics.UserAction.EUA_PURCHASE, "no");
        showMessageDialog(false, 2);
    }

    @Override
    public void onIABSetupFinished()
    {
        AppGlobal.requireInstance().getProgressTracker().queryPurchases(this, true);
    }

    @Override
    public void onHasPurchased(PurchaseManager.PremiumState premiumState, PurchaseManager.RemoveAdsState removeAdsState)
    {
        // Prices are shown only for a product not yet bought; the struck-through text gets the
        // basic price.
        if (premiumState != PurchaseManager.PremiumState.IPS_PURCHASED)
        {
            String price = AppGlobal.requireInstance().getProgressTracker().getPremiumPrice();
            String standardPrice = AppGlobal.requireInstance().getProgressTracker().getBasicPrice();

            showPrice(price, standardPrice);

            // Second path for the automatic purchase, taken when setup finishes after fragments
            // have resumed; purchaseStarted keeps it from repeating.
            boolean startIAB = getIntent().getBooleanExtra("startIAB", false);
            if (startIAB && !purchaseStarted && resumedFragments)
            {
                purchaseStarted = true;
                startPurchase(PurchaseOption.PO_PREMIUM);
            }
        }

        if (removeAdsState != PurchaseManager.RemoveAdsState.IRS_PURCHASED)
        {
            String status = AppGlobal.requireInstance().getProgressTracker().getRemoveAdsPrice();
            showStatus(status);
        }

        // Either the store state or the stored settings flag can mark premium. Premium also hides
        // the ads option, so the ad-removal check only matters without premium.
        if (premiumState == PurchaseManager.PremiumState.IPS_PURCHASED || AppGlobal.requireInstance().getSettings().isUp())
        {
            showPremiumState();
        }
        else if (removeAdsState == PurchaseManager.RemoveAdsState.IRS_PURCHASED || AppGlobal.requireInstance().getSettings().isUserAdRemoved())
        {
            hideAdsSection();
        }
    }

    @Override
    public void onIABSetupError(Exception error)
    {
        Analytics.logException(error, false);
    }

    @Override
    public void onInventoryError(Exception error)
    {
        Analytics.logException(error, false);

        // Without inventory data, the stored settings flags decide which controls to hide.
        if (AppGlobal.requireInstance().getSettings().isUp())
            showPremiumState();
        else if (AppGlobal.requireInstance().getSettings().isUserAdRemoved())
            hideAdsSection();
    }

    //endregion

    void startPurchase(PurchaseOption option)
    {
        switch (option)
        {
            case PO_PREMIUM:
                // Set here as well, so a button tap also blocks a later automatic start.
                purchaseStarted = true;
                // The premium purchase waits for the media check; onCheckMediafilesDialogResult
                // starts it on CMF_OK.
                MediaCheckHelper.checkMediaFiles(this);
                break;
            case PO_ADS:
                AppGlobal.requireInstance().getProgressTracker().startRemoveAdsPurchase(this, this);
                break;
        }
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() == null)
            return;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void showMessageDialog(boolean isOk, int messageType)
    {
        // Dialogs are shown only while fragments are resumed; otherwise the request is remembered
        // and onResume shows it later. The title is empty, and isOk picks between two message
        // texts.
        if (resumedFragments)
        {
            showPaywallPending = false;
            int messageText = isOk ? 2131624090 : 2131624089;
            MessageDialog.show(this,
                    MessageDialog.MessageType.MDT_MESSAGE, "",
                    getString(messageText),
                    messageType);
        }
        else
        {
            showPaywallPending = true;
        }
    }

    private void bindViews()
    {
        priceText = (TextView) findViewById(R.id.storeStartPriceText);
        strikethroughPrice = (TextView) findViewById(R.id.storeStartUppreddedText);
        premiumBadge = (ImageView) findViewById(R.id.storeStartSaleBanner);
        premiumButton = (Button) findViewById(R.id.storeStartBuyPremium);
        statusText = (TextView) findViewById(R.id.storeStartSubstatusText);
        adsButton = (Button) findViewById(R.id.storeStartBuyRemoveads);
        premiumSection = findViewById(R.id.storeStartPremiumSection);
        adsSection = findViewById(R.id.storeStartRemoveAdsSection);

        // ORs in the strike-through flag, so the existing paint flags are kept.
        strikethroughPrice.setPaintFlags(strikethroughPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Without an active promotion, the sale banner and the struck-through price are removed
        // from the layout with GONE.
        if (!AppGlobal.requireInstance().getProgressTracker().hasActivePromo())
        {
            premiumBadge.setVisibility(View.GONE);
            strikethroughPrice.setVisibility(View.GONE);
        }

        premiumButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startPurchase(PurchaseOption.PO_PREMIUM);
            }
        });

        adsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startPurchase(PurchaseOption.PO_ADS);
            }
        });
    }

    private void showPrice(String amount, String uppredAmount)
    {
        priceText.setText(amount);
        // The second price goes through AppUtils.formatPrice; the first is shown as given.
        strikethroughPrice.setText(AppUtils.formatPrice(uppredAmount));
    }

    private void showStatus(String status)
    {
        statusText.setText(status);
    }

    private void showPremiumState()
    {
        hideAdsSection();
        // INVISIBLE rather than GONE keeps the hidden controls' space, so the layout does not
        // shift.
        premiumButton.setVisibility(View.INVISIBLE);
        strikethroughPrice.setVisibility(View.INVISIBLE);
        priceText.setVisibility(View.INVISIBLE);
        premiumBadge.setVisibility(View.INVISIBLE);
    }

    private void hideAdsSection()
    {
        adsButton.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
    }
}
