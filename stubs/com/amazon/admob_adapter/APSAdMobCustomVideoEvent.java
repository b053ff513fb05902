/*
 * Stand-in for the Amazon APS AdMob adapter: APSAdMobCustomVideoEvent, the adapter class that keys
 * the APS extras of an AdMob rewarded request.
 */
package com.amazon.admob_adapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class APSAdMobCustomVideoEvent implements MediationExtrasReceiver {
}
