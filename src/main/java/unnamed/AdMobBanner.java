/*
 * Shows one Facebook Audience Network native ad as a banner. loadAd starts a request at most once
 * at a time. onAdLoaded clears the loading flag and tells the host, which can then call createView
 * to inflate and fill the ad layout and register it for clicks. On error the ad is destroyed and
 * the host is told, so the next loadAd builds a fresh NativeAd through initAd.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.norvotix.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook native ad banner
 */
public class AdMobBanner extends AdBannerView implements AdListener {
    private NativeAd nativeAd;
    private boolean loading = false;

    public AdMobBanner(Context context) {
        super(context);
        initAd();
    }

    @Override
    protected void initAd() {
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        // This object receives the ad's load, click, impression and error callbacks.
        nativeAd.setAdListener(this);
    }

    @Override
    public void loadAd() {
        // The loading flag stops a second request while one is pending; only onAdLoaded, onError
        // and destroy clear it.
        if(loading) return;
        if(nativeAd != null && nativeAd.isAdLoaded()) return;
        // After destroy or an error nativeAd is null, so a new instance is created before loading.
        if(nativeAd == null) {
            initAd();
        }
        loading = true;
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public boolean isAdLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(Activity activity) {
        // Returns null until an ad has loaded, so callers must handle a missing view.
        if(!isAdLoaded()) return null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View adView = inflater.inflate(R.layout.facebook_adview, null, false);

        TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        ImageView adCoverImageView = (ImageView) adView.findViewById(R.id.native_ad_cover_image);
        ImageView adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);

        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), adCoverImageView);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconView);

        setTextOrHide(adTitle, nativeAd.getAdTitle());
        setTextOrHide(adBody, nativeAd.getAdBody());
        setTextOrHide(adSocialContext, nativeAd.getAdSubtitle());

        adCallToAction.setText(nativeAd.getAdCallToAction());

        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
        FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.ad_choices_container);
        adChoicesContainer.addView(adChoicesView);

        // Only the call-to-action button and the cover image are passed as clickable; the title,
        // body and icon are filled but not registered as click targets.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adCallToAction);
        clickableViews.add(adCoverImageView);

        View adContainer = adView.findViewById(R.id.ad_container);
        nativeAd.registerViewForInteraction(adContainer, clickableViews);
        return adView;
    }

    @Override
    public void destroy() {
        if(nativeAd != null) {
            nativeAd.destroy();
            nativeAd.unregisterView();
        }
        // Resetting both fields lets loadAd start over from initAd.
        loading = false;
        nativeAd = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onAdClicked(Ad ad) {
        // The host is held weakly and may be gone, so both the reference and its target are
        // checked.
        if(listener != null && listener.get() != null) {
            listener.get().onClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {}

    @Override
    public void onAdLoaded(Ad ad) {
        loading = false;
        if(listener != null && listener.get() != null) {
            listener.get().onLoaded();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        loading = false;
        // Destroying here nulls nativeAd, so isAdLoaded turns false and a later loadAd requests a
        // new ad.
        destroy();
        if(listener != null && listener.get() != null) {
            listener.get().onFailed(new Exception(error.getErrorMessage()));
        }
    }

    @Override
    public void onDimensionsChanged(int width, int height) {

    }
}
