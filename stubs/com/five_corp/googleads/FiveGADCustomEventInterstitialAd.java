/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.five_corp.googleads.FiveGADCustomEventInterstitialAd): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.five_corp.googleads;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class FiveGADCustomEventInterstitialAd implements MediationExtrasReceiver {
}
