/*
 * Stand-in for Mintegral's AdMob custom-event banner adapter (com.mbrg.adapter.custom.banneradapter.MBridgeCustomAdapterBanner):
 * its class is the key of the extras bundle AdmobManager adds to every AdRequest, and as a mediation banner
 * adapter it starts the MBridge SDK with the custom event's "appId,appKey,unitId" (server parameter
 * "parameter"), loads an MBBannerView for the unit and reports through MintegralBannerAdListener to the
 * mediation, with the parent AdMob unit ("admobUnionId" extra) as the report source.
 */
package com.mbrg.adapter.custom.banneradapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;

import ads.mintegral.banner.MintegralBannerAdListener;

public class MBridgeCustomAdapterBanner implements MediationBannerAdapter {
    /** The mediation's error code of a request it cannot serve (bad parameters). */
    private static final int ERROR_INVALID_REQUEST = 1;
    private MBBannerView bannerView;

    @Override
    public void requestBannerAd(final Context context, final MediationBannerListener listener, Bundle serverParameters,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle mediationExtras) {
        String parameter = serverParameters != null ? serverParameters.getString("parameter", "") : "";
        final String[] ids = parameter.split(",");
        if (ids.length < 3 || TextUtils.isEmpty(ids[0]) || TextUtils.isEmpty(ids[2])) {
            listener.onAdFailedToLoad(this, ERROR_INVALID_REQUEST);
            return;
        }
        final String sourceId = mediationExtras != null ? mediationExtras.getString("admobUnionId") : null;
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        sdk.init(sdk.getMBConfigurationMap(ids[0], ids[1]), context, new SDKInitStatusListener() {
            @Override
            public void onInitSuccess() {
                bannerView = new MBBannerView(context);
                bannerView.init(new BannerSize(4, 320, 50), "", ids[2]);
                bannerView.setAllowShowCloseBtn(false);
                bannerView.setRefreshTime(0);
                bannerView.setBannerAdListener(new MintegralBannerAdListener(listener, bannerView,
                        MBridgeCustomAdapterBanner.this, ids[2], sourceId));
                bannerView.load();
            }

            @Override
            public void onInitFail(String errorMsg) {
                listener.onAdFailedToLoad(MBridgeCustomAdapterBanner.this, ERROR_INVALID_REQUEST);
            }
        });
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }
}
