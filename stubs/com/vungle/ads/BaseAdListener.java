/* Stand-in for Vungle's ad event callbacks, shared by every ad kind. */
package com.vungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd baseAd);

    void onAdStart(BaseAd baseAd);

    void onAdEnd(BaseAd baseAd);

    void onAdClicked(BaseAd baseAd);

    void onAdLeftApplication(BaseAd baseAd);

    void onAdImpression(BaseAd baseAd);

    void onAdFailedToLoad(BaseAd baseAd, VungleError vungleError);

    void onAdFailedToPlay(BaseAd baseAd, VungleError vungleError);
}
