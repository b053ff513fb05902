/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.vungle.mediation.VungleInterstitialAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.vungle.mediation;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class VungleInterstitialAdapter implements MediationExtrasReceiver {
}
