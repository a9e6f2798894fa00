// Stand-in for AdMob's mediation banner adapter interface; callers only name it in listener signatures.
package com.google.ads.mediation;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
