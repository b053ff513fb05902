/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.reklamup.ads.admob.AdmobCustomEventBanner): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.reklamup.ads.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobCustomEventBanner implements MediationExtrasReceiver {
}
