/*
 * Stand-in for Google Mobile Ads: MediationBannerAdapter, a third-party banner adapter of the mediation.
 * The mediation asks it for a banner (requestBannerAd) and takes its view once the adapter reports it loaded.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public interface MediationBannerAdapter extends MediationExtrasReceiver {
    void requestBannerAd(Context context, MediationBannerListener listener, Bundle serverParameters, AdSize adSize,
                         MediationAdRequest mediationAdRequest, Bundle mediationExtras);

    View getBannerView();
}
