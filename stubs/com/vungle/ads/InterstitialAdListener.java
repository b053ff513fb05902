/* Stand-in for Vungle's interstitial ad callbacks. */
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
