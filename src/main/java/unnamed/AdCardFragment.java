/*
 * Shows a banner ad in a card as one page of the paged player, with the same previous, next and
 * skip buttons as the other control pages. createView picks one of two layouts from the
 * BannerAdManager's isCustomBanner flag, wires the buttons through a click handler that holds the
 * fragment weakly, and calls loadAd, which moves the manager's banner view into the card. adLoaded
 * makes loadAd do nothing once a banner is in place; onResume calls it again, and onPause and
 * onResume pass pausing and resuming on to the manager. Clicks reach the inherited PageListener
 * through the integer tag on each button.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotix.base.R;

import java.lang.ref.WeakReference;

public class AdCardFragment extends ControlFragment
{
    private TextView bodyText;
    private TextView titleText;
    private TextView subtitleText;
    private Button actionButton;
    private ImageView iconImage;

    private View nextButton;
    private View prevButton;

    private ImageView logoImage;
    private View adContainer;
    private FrameLayout adFrame;
    private View panelLeft;
    private View panelRight;

    private CardView cardView;
    private View adView;
    private AdClickHandler clickHandler;
    private boolean adLoaded = false;

    public AdCardFragment()
    {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
    {
        // Starts as true, so if the global instance or the manager call throws, the first layout
        // is used.
        Boolean iconAd = true;
        try
        {
            iconAd = AppGlobal.requireInstance().getSoundManager().isCustomBanner();
        }
        catch (Exception e)
        {
            //ignore
        }

        // Both layouts must contain player_main_panel and the three pc_ buttons, because they are
        // looked up below without null checks.
        final View view = iconAd
                ? inflater.inflate(2131361911, container, false)
                : inflater.inflate(2131361912, container, false);

        // The handler holds the fragment through a weak reference and is released in
        // onDestroyView, after which clicks are ignored.
        clickHandler = new AdClickHandler(this);
        adView = null;
        cardView = (CardView) view.findViewById(R.id.player_main_panel);
        // loadAd needs cardView to be set first, because it clears the card and adds the banner to
        // it.
        loadAd();

        prevButton = view.findViewById(R.id.pc_prev_button);
        // Tags 0, 1 and 2 choose the branch in onControlClick and must match its case values.
        prevButton.setTag(0);
        prevButton.setOnClickListener(clickHandler);
        nextButton = view.findViewById(R.id.pc_next_button);
        nextButton.setTag(1);
        nextButton.setOnClickListener(clickHandler);

        // touchListener is built in ControlFragment.onCreate, which runs before onCreateView calls
        // createView, so it is already set here.
        prevButton.setOnTouchListener(touchListener);
        nextButton.setOnTouchListener(touchListener);

        View btnNext = view.findViewById(R.id.pc_skip_button);
        btnNext.setTag(2);
        btnNext.setOnClickListener(clickHandler);

        // The skip button is still wired above but removed from layout (GONE) when skipping is
        // disabled.
        if (!AppUtils.isSkipEnabled((Context) getActivity()))
            btnNext.setVisibility(View.GONE);

        return view;
    }

    /**
     * Finds the ad's text, image and panel views inside the given view, which loadAd passes as the
     * banner view from the manager, not the fragment layout. It resets adLoaded, and loadAd sets
     * it again after adding the banner.
     */
    private void bindViews(View view)
    {
        adLoaded = false;

        adContainer = view.findViewById(R.id.ad_appcontent);
        adFrame = (FrameLayout) view.findViewById(R.id.ad_appcontent_frame);

        panelLeft = view.findViewById(R.id.ad_appcontent_panel_left);
        panelRight = view.findViewById(R.id.ad_appcontent_panel_right);
        logoImage = (ImageView) view.findViewById(R.id.ad_appcontent_logo_image);

        titleText = (TextView) view.findViewById(R.id.ad_appcontent_headline);
        subtitleText = (TextView) view.findViewById(R.id.ad_appcontent_subtitle);
        bodyText = (TextView) view.findViewById(R.id.ad_appcontent_body);
        actionButton = (Button) view.findViewById(R.id.ad_appcontent_cta_image);

        iconImage = (ImageView) view.findViewById(R.id.ad_appcontent_icon_image);
    }

    /**
     * Returns at once if a banner was already added. Otherwise it asks the shared manager for a
     * banner view and puts it as the only child of the card; adLoaded ends true only when a view
     * was added.
     */
    private void loadAd()
    {
        if (adLoaded)
            return;

        BannerAdManager sm = AppGlobal.requireInstance().getSoundManager();

        // When the manager is not ready, the ad container is hidden if it was bound earlier, and
        // adLoaded stays false so the next onResume tries again.
        if (!sm.isReady())
        {
            if (adContainer != null)
                adContainer.setVisibility(View.INVISIBLE);

            adLoaded = false;
            return;
        }

        adView = sm.getBannerView(getActivity());
        // The text restyling runs only when the manager reports an error, and it reads its views
        // from the banner view that was just fetched.
        if (sm.hasError())
            applyTextColors();

        // The card is cleared even when no banner comes back, so a failed load leaves it empty.
        cardView.removeAllViews();

        if (adView != null)
        {
            cardView.addView(adView);
            adLoaded = true;
            cardView.invalidate();
        }
        else
            adLoaded = false;
    }

    /**
     * Gives the headline, subtitle and body one color resource and sizes from dimension resources.
     * getDimension already returns pixels, which is why the unit is COMPLEX_UNIT_PX.
     */
    private void applyTextColors()
    {
        bindViews(adView);

        int size = getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        final int textColor = AppUtils.getResourceColor(getResources(), 2131034277);

            titleText.setTextColor(textColor);
            subtitleText.setTextColor(textColor);
            bodyText.setTextColor(textColor);

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099932));
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099934));
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099934));
    }

    /**
     * Tag 0 calls onPageChanged, tag 1 showNextPage (both with this page's position, -1 if
     * setPosition was never called), and tag 2 onNext. Any other tag does nothing.
     */
    private void onControlClick(final View v)
    {
        int tag = (Integer) v.getTag();

        switch (tag)
        {
            case 0:
                listener.get().onPageChanged(position);
                break;

            case 1:
                listener.get().showNextPage(position);
                break;

            case 2:
                listener.get().onNext();
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppGlobal.requireInstance().getSoundManager().pauseBanner();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A retry for the case where the manager was not ready when the view was created.
        loadAd();

        if (adLoaded)
        {
            BannerAdManager sm = AppGlobal.requireInstance().getSoundManager();
            // The paused mark is set only when a banner is in the card, and always before
            // resumeIfPaused below.
            sm.markPaused();
        }

        AppGlobal.requireInstance().getSoundManager().resumeIfPaused();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (clickHandler != null)
        {
            // After release, clicks that arrive for the old views do nothing.
            clickHandler.release();
            clickHandler = null;
        }

        // Cleared so that a recreated view loads a banner again.
        adLoaded = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        adLoaded = false;

        // adContainer is only set by bindViews, from the ad_appcontent view of the banner, and is
        // cast to RelativeLayout here to remove its children.
        if(adContainer != null)
            ((RelativeLayout)adContainer).removeAllViews();
        logoImage = null;
        iconImage = null;

        adContainer = null;
        adFrame = null;
        actionButton = null;
        titleText = null;
        subtitleText = null;
        bodyText = null;

        prevButton = null;
        nextButton = null;
    }

    /**
     * Forwards clicks to the fragment only while the weak reference still points to it.
     */
    static final class AdClickHandler implements View.OnClickListener
    {
        private final WeakReference<AdCardFragment> viewRef;

        public AdClickHandler(AdCardFragment viewComponent)
        {
            viewRef = new WeakReference<>(viewComponent);
        }

        @Override
        public void onClick(View v)
        {
            if (viewRef.get() != null)
                viewRef.get().onControlClick(v);
        }

        /**
         * Clears the reference, so onClick finds null and ignores later clicks.
         */
        public void release()
        {
            viewRef.clear();
        }
    }
}
