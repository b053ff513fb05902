/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.mbrg.adapter.custom.interstitialadapter.MBridgeCustomAdapterInterstitial): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.mbrg.adapter.custom.interstitialadapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class MBridgeCustomAdapterInterstitial implements MediationExtrasReceiver {
}
