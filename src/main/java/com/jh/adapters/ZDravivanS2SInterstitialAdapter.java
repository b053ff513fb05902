/*
 * Wraps a Dravivan SDK interstitial that is sold through a server-to-server bid so that it fits
 * the DAUInterstitialAdapter lifecycle. preLoadBid builds the bid request from adIdVals, and
 * onBidResult keeps the bid id and reports the price. startRequestAd registers the listener and
 * loads the ad with that id, and startShowAd shows it on the UI thread when it is ready. Every SDK
 * InterstitialAd call is static and keyed by placementId, so that one field ties together loading,
 * readiness, showing and destruction.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.dravivan.sdk.ad.interstitial.InterstitialAd;
import com.dravivan.sdk.ad.interstitial.InterstitialAdListener;
import com.dravivan.sdk.core.DravivanAds;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class ZDravivanS2SInterstitialAdapter extends DAUInterstitialAdapter {

    private final static String TAG = "------ZDravivan S2S Interstitial ";
    public final static int ADPLAT_S2S_ID = 256;

    /**
     * Bid id from the latest bid response; startRequestAd refuses to load while it is empty.
     */
    private String requestId;
    /**
     * Key for each static InterstitialAd call in this class; it is set by preLoadBid after the SDK
     * is initialized.
     */
    private String placementId;
    /**
     * 竞价返回的类
     */
    private BidResponseParser resultBidder;

    public ZDravivanS2SInterstitialAdapter(Context ctx, SplashAdzConfig adzConfig, PlatformWeight adPlatConfig, AdsCallbackConfig adListener) {
        super(ctx, adzConfig, adPlatConfig, adListener);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        requestId = resultBidder.getBidId();
        notifyBidPrice(resultBidder.getCpm());
    }

    private void loadInter() {
        // The listener is registered under the placement id before the load starts.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        InterstitialAd.loadAd(placementId, requestId);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            String msg = "";
            // The formatted code and message go both to the log and to the base class.
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + msg);
            // A failed display is reported with code 0 and the formatted message, and then also
            // reported as a close.
            notifyShowAdError(0, msg);
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String placementId) {
            log("onAdClosed ");
            notifyCloseAd();
        }
    };


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the SDK interstitial for the current placement id and drops the listener
        // reference.
        InterstitialAd.destroy(placementId);
        mInterstitialAdListener = null;
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals must hold at least two comma-separated items, e.g. "a,b" gives token a and
        // placement b; with fewer items null is returned and no bid is made.
        String[] tokenArr = adPlatConfig.adIdVals.split(",");
        if (tokenArr.length < 2) {
            return null;
        }

        // Until the SDK is initialized, this call starts initialization with the first item and
        // returns null, so the bid is skipped this round.
        if (!ZDravivanInitManager.getInstance().isInit()) {
            ZDravivanInitManager.getInstance().initSDK(ctx, tokenArr[0], null);
            return null;
        }

        placementId = tokenArr[1];
        long timestamp = System.currentTimeMillis();
        // One timestamp is shared by the bidding token and the request, and the fixed "163" fills
        // the placement id field.
        String seatId = DravivanAds.getBiddingToken(placementId, timestamp);
        return new BidInfoBean()
                .setTemplateId(tokenArr[0])
                .setNotifyUrl(placementId)
                .setPlacementId("163")
                .setAdType(adPlatConfig.platformId + "")
                .setSeatId(seatId)
                .setTimestamp(timestamp)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winnerPrice, String errorMsg, Map<String, Object> reqData) {
        // The base class handles the result first; the win or loss urls are sent only once a bid
        // response exists.
        super.receiveBidResult(isWinBid, winnerPrice, errorMsg, reqData);
        if (resultBidder == null) return;

        notifyDisplayWinner(isWinBid, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), winnerPrice, errorMsg);
    }

    @Override
    public boolean startRequestAd() {
        // A load needs a live Activity and a bid id; false means no request was started.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadInter();

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread just before showing; if the ad is
                // not ready, nothing is shown or reported.
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK for the current placement id, not from a flag kept in this
        // class.
        return InterstitialAd.isReady(placementId);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }
}
