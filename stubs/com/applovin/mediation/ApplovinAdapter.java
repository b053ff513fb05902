/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.applovin.mediation.ApplovinAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.applovin.mediation;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class ApplovinAdapter implements MediationExtrasReceiver {
}
