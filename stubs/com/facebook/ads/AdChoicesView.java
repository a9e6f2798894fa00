// Stand-in for Facebook Audience Network's AdChoicesView: the small "AdChoices" badge of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        // The ad and expandable are ignored, and no badge is drawn, unlike the SDK.
        super(context);
    }
}
