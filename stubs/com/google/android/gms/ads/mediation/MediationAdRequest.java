/*
 * Stand-in for Google Mobile Ads: MediationAdRequest, the targeting the mediation passes to an adapter
 * (no member is read by the adapters of this app).
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
