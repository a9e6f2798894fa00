// Stand-in for Google Mobile Ads' banner AdView: an empty view; no ad is ever loaded into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    /**
     * Only writes a log line here, whereas the real AdView requests an ad over the network and
     * shows it in the view.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("ad size and ad unit id must be set before loadAd");
        Log.i("Ads", "no ad loaded for " + adUnitId + " (" + adSize + "): no ad service here");
    }

    public void pause() { }

    public void resume() { }

    public void destroy() {
        removeAllViews();
    }
}
