/*
 * Stand-in for Google Mobile Ads: gets the AdValue of an ad when it makes an impression.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
