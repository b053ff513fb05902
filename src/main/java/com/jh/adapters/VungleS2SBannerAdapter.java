/*
 * Runs a Vungle banner through server-to-server bidding, so calls must come in a set order.
 * preLoadBid needs an initialized SDK. It reads placementId from the "appId,placementId" ids and
 * returns bid info carrying the SDK bidding token. onBidResult keeps the parsed response, stores
 * its payload as adMarkup and reports the CPM. receiveBidResult forwards the win or loss URLs from
 * that response. startRequestAd then loads a BannerAd for placementId with that markup, and
 * startShowBannerAd adds its view on the UI thread. onFinishClearCache removes the view and
 * finishes the ad, also on the UI thread.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsLog;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerAdSize;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class VungleS2SBannerAdapter extends DAUBannerAdapter {
    // 渠道ID
    public static final int ADPLAT_S2S_ID = 790;
    private BannerAd mBannerAd;
    /**
     * Null until preLoadBid has parsed the ids, so startRequestAd relies on preLoadBid having run
     * first.
     */
    private String placementId = null;
    /**
     * Kept from startShowBannerAd so onFinishClearCache can remove the same view from rootView.
     */
    private View mBannerView;
    /**
     * Bid payload from onBidResult; stays null if no bid result arrived before startRequestAd.
     */
    private String adMarkup;
    /**
     * Null until onBidResult; receiveBidResult skips the win/loss notice while it is null.
     */
    private BidResponseParser resultBidder;

    public VungleS2SBannerAdapter(ViewGroup parentView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, AdCoreListener listener) {
        super(parentView, ctx, adzConfig, adPlatConfig, listener);
    }


    @Override
    public void onBidResult(BidResponseParser bidResponseUrl) {
        log(" onBidResult");
        resultBidder = bidResponseUrl;
        adMarkup = resultBidder.getPayload();
        notifyBidPrice(bidResponseUrl.getCpm());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");

        // The teardown runs on the UI thread because it removes a view and finishes the ad; without
        // a context, it returns with nothing removed.
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" rootView:" + rootView);
                if (rootView != null) {
                    rootView.removeView(mBannerView);
                }
                if (mBannerAd != null) {
                    mBannerAd.finishAd();
                    // The listener is cleared after finishAd so no further SDK callback reaches
                    // this adapter.
                    mBannerAd.setAdListener(null);
                    mBannerAd = null;
                }
            }
        });
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // For "abc,xyz", ids[0] = "abc" is the app id for init and the template id, and ids[1] =
        // "xyz" becomes placementId.
        String ids[] = adPlatConfig.adIdVals.split(",");
        if(ids.length < 2){
            return null;
        }
        placementId = ids[1];
        // Without init there is no bidding token. Init starts with no listener and this round
        // sends no bid (null).
        if(!VungleInitManager.getInstance().isInit()){
            VungleInitManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle s2s not init");
            return null;
        }
        // The token comes from the application context, so it does not depend on ctx being a live
        // Activity.
        String seatId = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        return new BidInfoBean()
                .setTemplateId(ids[0])
                .setNotifyUrl(placementId)
                .setPlacementId(PriceFormatter.format(7))
                .setAdType(PriceFormatter.format(adPlatConfig.platformId))
                .setStatus(0)
                .setSeatId(seatId)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean canShow, double newHighPublishPrice, String bidResponseUrl, Map<String, Object> nextHighPublishAdPlatChannel) {
        // The base class always receives the result first; the Vungle notice below needs a stored
        // bid response.
        super.receiveBidResult(canShow, newHighPublishPrice, bidResponseUrl, nextHighPublishAdPlatChannel);
        if(resultBidder == null){
            return;
        }
        notifyDisplayWinner(canShow,resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), newHighPublishPrice, bidResponseUrl);
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Always requests the fixed BANNER size for the placement chosen in preLoadBid.
        mBannerAd = new com.vungle.ads.BannerAd(ctx, placementId, BannerAdSize.BANNER);
        mBannerAd.setAdListener(new com.vungle.ads.BannerAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd adb) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd adb) {
                log("onAdEnd ");
                notifyCloseAd();
            }


            @Override
            public void onAdFailedToLoad(@NonNull BaseAd adb, @NonNull VungleError adError) {
                log("onAdFailedToLoad " + adError.getErrorMessage());
                notifyRequestAdFail(adError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd adb, @NonNull VungleError adError) {
                log("onAdFailedToPlay " + adError.getErrorMessage());
                notifyShowAdError(adError.getCode(), adError.getErrorMessage());
                notifyCloseAd();
            }

            @Override
            public void onAdImpression(@NonNull BaseAd adb) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd adb) {

            }

            @Override
            public void onAdLoaded(@NonNull BaseAd ad) {
                log("onAdLoaded ");
                notifyRequestAdSuccess();
                String creId = "";
                if (ad != null) {
                    creId = ad.getCreativeId();
                }
                setCreativeId(creId);
            }

            @Override
            public void onAdStart(@NonNull BaseAd adb) {

            }
        });
        // Loads the bid payload stored by onBidResult rather than running a plain placement
        // request.
        mBannerAd.load(adMarkup);
        return true;
    }

    //显示广告
    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerAd != null) {
                    // Fetched only at show time; a null view, for example before loading, adds
                    // nothing.
                    mBannerView = mBannerAd.getBannerView();
                    if (mBannerView != null) {
                        addAdView(mBannerView);
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private void log(String msg) {
        String tag = adPlatConfig.platformId + "------Vungle S2S Banner ";
        AdsLog.LogDByDebug(tag + msg);
    }
}
