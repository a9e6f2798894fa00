/*
 * Relays rewarded-ad lifecycle events to an AbstractAdViewAdapter. Each callback gets an object
 * through the adapter's static zza accessor and calls one of its methods with the adapter, adding
 * the error code or the reward where the event has one.
 */
package unnamed;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdViewEventForwarder implements RewardedAdListener {
    private final AbstractAdViewAdapter adapter;

    public AdViewEventForwarder(AbstractAdViewAdapter adapter2) {
        this.adapter = adapter2;
    }

    @Override
    public final void onAdLoaded() {
        AbstractAdViewAdapter.zza(this.adapter).b(this.adapter);
    }

    @Override
    public final void onAdOpened() {
        AbstractAdViewAdapter.zza(this.adapter).c(this.adapter);
    }

    @Override
    public final void onAdStarted() {
        AbstractAdViewAdapter.zza(this.adapter).d(this.adapter);
    }

    @Override
    public final void onAdClosed() {
        AbstractAdViewAdapter.zza(this.adapter).e(this.adapter);
        // Closing is the one event with a second step: after the close is relayed, the adapter is
        // also passed with null to the two-argument zza.
        AbstractAdViewAdapter.zza(this.adapter, null);
    }

    @Override
    public final void onAdLeftApplication() {
        AbstractAdViewAdapter.zza(this.adapter).f(this.adapter);
    }

    @Override
    public final void onAdCompleted() {
        AbstractAdViewAdapter.zza(this.adapter).g(this.adapter);
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        // A load failure passes its numeric error code through unchanged.
        AbstractAdViewAdapter.zza(this.adapter).a(this.adapter, i);
    }

    @Override
    public final void onRewarded(AdReward reward) {
        AbstractAdViewAdapter.zza(this.adapter).a(this.adapter, reward);
    }
}
