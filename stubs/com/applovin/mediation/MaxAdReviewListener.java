// Stand-in for the AppLovin MAX SDK: creative id of a shown ad.
package com.applovin.mediation;

public interface MaxAdReviewListener {
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
