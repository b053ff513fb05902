/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.google.ads.mediation.ironsource.IronSourceMediationAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.google.ads.mediation.ironsource;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class IronSourceMediationAdapter implements MediationExtrasReceiver {
}
