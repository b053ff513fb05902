/* Stand-in for Vungle's rewarded ad callbacks. */
package com.vungle.ads;

public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
