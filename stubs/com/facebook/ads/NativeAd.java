// Stand-in for Facebook Audience Network's NativeAd: no ad service here, so every load ends in
// onError (posted to the main thread) and the ad never has content.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag { ALL }

    public static class Image {
    }

    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public boolean isAdLoaded() { return false; }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(NativeAd.this, new AdError("no fill for " + placementId + ": no ad service here"));
            }
        });
    }

    /**
     * Shows nothing here, unlike the real SDK, which downloads the image and sets it on the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView view) { }

    public Image getAdCoverImage() { return null; }

    public Image getAdIcon() { return null; }

    public String getAdTitle() { return null; }

    public String getAdBody() { return null; }

    public String getAdSubtitle() { return null; }

    public String getAdCallToAction() { return null; }

    /**
     * Registers nothing, so taps on the views never reach onAdClicked, unlike the real SDK.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) { }

    public void unregisterView() { }

    public void destroy() {
        listener = null;
    }
}
