/*
 * Deprecated callbacks reporting that a mediation banner adapter either loaded an ad or failed
 * with an error code.
 */
package unnamed;

import com.google.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerMediationListener {
	public void onAdLoaded(MediationBannerAdapter<?, ?> mediationAdapter);
	public void onAdFailedToLoad(MediationBannerAdapter<?, ?> mediationAdapter, AdRequestTypes.ErrorCode errorCode);
}
