// Stand-in for Google Mobile Ads' AdRequest: the extras an ad request would carry.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    private final Map<String, Bundle> networkExtras;

    private AdRequest(Map<String, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    @Override
    public String toString() { return "AdRequest" + networkExtras; }

    public static final class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();

        /**
         * Any class is accepted here, whereas the real builder accepts only mediation adapter
         * classes.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() { return new AdRequest(new HashMap<>(networkExtras)); }
    }
}
