/*
 * Stand-in for Google Mobile Ads: CustomEvent, the base of a custom-event adapter of the mediation.
 */
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
}
