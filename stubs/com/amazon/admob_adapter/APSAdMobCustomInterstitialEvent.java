/*
 * Stand-in for the Amazon APS AdMob adapter: APSAdMobCustomInterstitialEvent, the custom event class that
 * keys the APS extras of an AdMob interstitial request.
 */
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class APSAdMobCustomInterstitialEvent implements CustomEvent {
}
