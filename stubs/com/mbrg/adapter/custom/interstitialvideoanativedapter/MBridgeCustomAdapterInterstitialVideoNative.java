/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MBridgeCustomAdapterInterstitialVideoNative implements MediationExtrasReceiver {
}
