// Stand-in for AdMob's mediation interstitial adapter interface; callers only name it in listener signatures.
package com.google.ads.mediation;

public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
