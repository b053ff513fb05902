/*
 * Stand-in for the Amazon APS AdMob adapter: APSAdMobCustomBannerEvent, the custom event class that
 * keys the APS extras of an AdMob banner request.
 */
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;

public class APSAdMobCustomBannerEvent implements CustomEvent {
}
