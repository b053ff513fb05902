/*
 * Bids for and shows a full-screen interstitial from the com.facebook.ads SDK inside the
 * DAUInterstitialAdapter flow. preLoadBid builds the auction request from the first config entry
 * and the bidder token, onBidResult keeps the won payload, and startRequestAd loads an
 * InterstitialAd with both, so that order is needed. isLoaded reports readiness, startShowAd shows
 * the ad on the UI thread, and the listener forwards load, failure, click and dismiss to the base
 * class.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.ads.utils.AdsLog;
import com.common.common.utils.PriceFormatter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Map;

public class FacebookBKSInterstitialAdapter extends DAUInterstitialAdapter {

    public final static int ADPLAT_BKS_ID = 737;
    /**
     * Null until startRequestAd and again after onFinishClearCache; isLoaded and startShowAd both
     * treat null as not ready.
     */
    private InterstitialAd mFacebookInterstitialAd;
    private String mPlacementId;
    private BidResponseParser resultBidder;
    private String bidPayLoad = "";

    public FacebookBKSInterstitialAdapter(Context ctx, SplashAdzConfig adzConfig, PlatformWeight platformWeight, AdsCallbackConfig coreListener) {
        super(ctx, adzConfig, platformWeight, coreListener);
    }

    private void log(String msg){
        String logTag = adPlatConfig.platformId + "------Facebook BKS Interstitial ";
        AdsLog.LogDByDebug(logTag + msg);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        // Kept for startRequestAd, which passes it to withBid.
        this.bidPayLoad = this.resultBidder.getPayload();
        notifyBidPrice(this.resultBidder.getCpm());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Unlike the banner adapters, nothing is detached from a layout here; the ad is just
        // destroyed and dropped.
        if (mFacebookInterstitialAd != null) {
            mFacebookInterstitialAd.destroy();
            mFacebookInterstitialAd = null;
        }
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        // Only a null context is checked; unlike the banner adapter, a finishing activity does not
        // stop the bid.
        if(ctx == null){
            return null;
        }

        String spaceIds = adPlatConfig.adIdVals;
        String[] spaceIdArray = spaceIds.split(",");
        // At least two comma-separated ids are required; the first is the placement, e.g.
        // "123_456" from "123_456,abc".
        if (spaceIdArray.length < 2) {
            return null;
        }

        if (!FacebookInitManager.getInstance().isInit()){
            log(" sdk no Init");
            // Kicks off SDK setup and sits this auction out.
            FacebookInitManager.getInstance().initSDK(ctx, "" , null);
            return null;
        }

        mPlacementId = spaceIdArray[0];
        // part of the placement id before the first '_'
        String appId = mPlacementId.split( "_")[0];
        String seat = FacebookInitManager.getInstance().getFaceBookToken(ctx);
        if (TextUtils.isEmpty(seat)){
            return  null;
        }

        // The request payload is "facebook_" plus the platform id; it hides the field, which keeps
        // the server payload.
        String bidPayLoad = "facebook_" + adPlatConfig.platformId;
        // Status here is 1 where both banner adapters pass 0.
        return new BidInfoBean().setBidPayload(bidPayLoad)
                .setPlacementId(PriceFormatter.convertPlatId(adPlatConfig.platformId))
                .setTemplateId(appId).setNotifyUrl(mPlacementId).setSeatId(seat).setStatus(1)
                .setFlags(adzConfig.adzType).setAdzTag("FB Ad Impression");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // There is no try block here, so an exception from the SDK constructor or loadAd reaches
        // the caller.
        mFacebookInterstitialAd = new InterstitialAd(ctx, mPlacementId);
        InterstitialAd.InterstitialLoadAdConfig config = mFacebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .withBid(bidPayLoad)
                .build();
        mFacebookInterstitialAd.loadAd(config);
        return true;
    }

    private InterstitialAdListener interstitialAdListener= new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            log("onError:" + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Impression is only logged; shown is reported from startShowAd instead.
            log("onLoggingImpression");
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            log("onInterstitialDisplayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            log("onInterstitialDismissed");
            // Dismissal is the only close signal.
            notifyCloseAd();
        }
    };


    @Override
    public boolean isLoaded() {
        // Ready only when an ad exists, has finished loading and the SDK has not invalidated it.
        return mFacebookInterstitialAd != null &&
                mFacebookInterstitialAd.isAdLoaded()
                && !mFacebookInterstitialAd.isAdInvalidated();
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return ;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFacebookInterstitialAd != null) {
                    mFacebookInterstitialAd.show();
                    // Shown is reported right after show() is called, not from an SDK callback.
                    notifyShowAd();
                }
            }
        });
    }

    @Override
    public void requestTimeOut() {
        // A timeout only logs; nothing is cancelled or destroyed.
        log("requestTimeOut");
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String adPlatId, Map<String, Object> extra) {
        super.receiveBidResult(isWinner, winnerPrice, adPlatId, extra);
    }
}
