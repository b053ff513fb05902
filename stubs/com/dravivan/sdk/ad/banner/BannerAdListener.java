// Stand-in for the Dravivan ads SDK: banner events.
package com.dravivan.sdk.ad.banner;

import android.view.View;

import com.dravivan.sdk.ad.utils.error.Error;

public interface BannerAdListener {
    void onBannerAdReady(String placementId, View view);

    void onBannerAdFailed(String placementId, Error error);

    void onBannerAdShow(String placementId);

    void onBannerAdShowFailed(String placementId, Error error);

    void onBannerAdClicked(String placementId);

    void onBannerAdClosed(String placementId);
}
