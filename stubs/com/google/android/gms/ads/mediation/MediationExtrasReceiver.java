/*
 * Stand-in for Google Mobile Ads: MediationExtrasReceiver, marks a mediation adapter that takes extras.
 */
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
