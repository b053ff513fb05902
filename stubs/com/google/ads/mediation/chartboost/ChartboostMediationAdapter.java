/*
 * Stand-in for a Google Mobile Ads mediation adapter (com.google.ads.mediation.chartboost.ChartboostMediationAdapter): only its class serves, as the key of
 * the extras bundle AdmobManager adds to every AdRequest.
 */
package com.google.ads.mediation.chartboost;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class ChartboostMediationAdapter implements MediationExtrasReceiver {
}
