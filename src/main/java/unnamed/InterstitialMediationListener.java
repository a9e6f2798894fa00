/*
 * Deprecated callback reporting that a mediation interstitial adapter failed to load, along with
 * its error code.
 */
package unnamed;

import com.google.ads.mediation.MediationInterstitialAdapter;

@Deprecated
public interface InterstitialMediationListener {
	public void onInterstitialFailedToLoad(MediationInterstitialAdapter<?, ?> mediationInterstitialAdapter, AdRequestTypes.ErrorCode errorCode);
}
