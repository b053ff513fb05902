/*
 * Wraps a Dravivan SDK banner that is sold through a server-to-server bid so that it fits the
 * DAUBannerAdapter lifecycle. preLoadBid splits adIdVals into a token and a placement id and
 * builds the bid request. onBidResult keeps the bid id and reports its cpm. startRequestAd then
 * loads a BannerAd with that bid id, and startShowBannerAd attaches the cached view on the UI
 * thread. The listener fills the shared cacheView and relays load, show-error and click events to
 * the base class, while onFinishClearCache destroys the ad and drops the cache.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ads.utils.AdsLog;
import com.dravivan.sdk.ad.banner.BannerAd;
import com.dravivan.sdk.ad.banner.BannerAdListener;
import com.dravivan.sdk.ad.banner.BannerAdOptions;
import com.dravivan.sdk.core.DravivanAds;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class ZDravivanS2SBannerAdapter extends DAUBannerAdapter {

    private final static String TAG = "------ZDravivan S2S Banner ";
    /**
     * Bid response stored by onBidResult; receiveBidResult reads its notify and loss urls and
     * sends nothing while this is null.
     */
    private BidResponseParser resultBidder;

    public final static int ADPLAT_S2S_ID = 256;
    /**
     * Bid id from the latest bid response; startRequestAd refuses to load while it is empty, so a
     * load can only follow onBidResult.
     */
    private String requestId;
    /**
     * Second comma-separated item of adIdVals, set by preLoadBid only after the SDK reports it is
     * initialized.
     */
    private String placementId;
    private BannerAd mBannerAd;

    public ZDravivanS2SBannerAdapter(ViewGroup group, Context ctx, RewardAdzConfig rewardAdzConfig, PlatformWeight toponPlatform, AdCoreListener adListener) {
        super(group, ctx, rewardAdzConfig, toponPlatform, adListener);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        requestId = resultBidder.getBidId();
        // Only the price is reported here; the ad itself is not loaded until startRequestAd is
        // called.
        notifyBidPrice(resultBidder.getCpm());
    }

    private void lodeBanner(String placementId) {
        BannerAdOptions options = new BannerAdOptions.Builder(placementId)
                .setAutoRefresh(false)// 是否需要自动刷新
                .build();
        mBannerAd = new BannerAd(ctx, options);
        mBannerAd.setAdListener(mBannerAdListener);
        // Passes the bid id from onBidResult to the load, tying this request to that bid response.
        mBannerAd.loadAd(requestId);
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(String placementId, View bannerView) {
            // A result that arrives after the timeout or while the activity is finishing is
            // dropped and nothing is reported; the cast requires ctx to be an Activity.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            if (bannerView != null) {
                // The ready view is only cached here; startShowBannerAd attaches it later.
                cacheView = bannerView;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail("view is null");
            }

        }

        @Override
        public void onBannerAdFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // The formatted code and message are written to the log.
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onBannerAdFailed " + msg);
            notifyRequestAdFail("");
        }

        @Override
        public void onBannerAdShow(String placementId) {
            log("onBannerAdShow ");
        }

        @Override
        public void onBannerAdShowFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            log("onBannerAdShowFailed ");
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onBannerAdClicked(String placementId) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(String placementId) {

        }
    };

    private void showBannerView(View view) {
        // An Android view can have only one parent, so the cached view is first detached from any
        // earlier container before addAdView attaches it again.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addAdView(view);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // The ad is removed, destroyed and cleared only when both it and rootView exist; a later
        // load creates a new BannerAd.
        if (mBannerAd != null && rootView != null) {
            rootView.removeView(mBannerAd);
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (cacheView != null) {
            cacheView = null;
        }
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals must hold at least two comma-separated items, e.g. "a,b" gives tokenArr [a, b];
        // with fewer items no bid is made and null is returned.
        String[] tokenArr = adPlatConfig.adIdVals.split(",");
        if (tokenArr.length < 2) {
            return null;
        }

        // If the SDK is not yet initialized, initialization starts with the first item and null is
        // returned, so this round makes no bid and a later call can bid once isInit is true.
        if (!ZDravivanInitManager.getInstance().isInit()) {
            ZDravivanInitManager.getInstance().initSDK(ctx, tokenArr[0], null);
            return null;
        }

        placementId = tokenArr[1];
        // One timestamp is shared by the bidding token and the bid request.
        long timestamp = System.currentTimeMillis();
        String seatId = DravivanAds.getBiddingToken(placementId, timestamp);
        // The placement id goes into the notify url field, the fixed "163" into the placement id
        // field, and the ad zone code and type into the sdk version and flags fields.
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
        // The base class handles the result first; the win or loss notice with the bidder's urls
        // follows only when a bid response was stored.
        super.receiveBidResult(isWinBid, winnerPrice, errorMsg, reqData);
        if (resultBidder == null) return;

        notifyDisplayWinner(isWinBid, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), winnerPrice, errorMsg);
    }

    @Override
    public boolean startRequestAd() {
        // A load needs a live Activity and a bid id; returning false tells the caller that no
        // request was started.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        lodeBanner(placementId);

        return true;
    }

    /**
     * View from onBannerAdReady, shared by the listener, startShowBannerAd and onFinishClearCache.
     */
    private View cacheView = null;

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; when no view was cached, nothing is attached and no show
                // event is sent.
                if (cacheView != null) {
                    showBannerView(cacheView);
                    notifyShowAd();
                }
            }
        });
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }


}
