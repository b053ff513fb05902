/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.mbrg.adapter.custom.rewardbetaadapter;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdmobNewRewardVideoAdapter implements MediationExtrasReceiver {
}
