/*
 * Adapts a Facebook rewarded video to the bidding video adapter flow. preLoadBid builds the bid
 * request from the configured ids and the SDK bidder token, and saves the placement id.
 * onBidResult then stores the winning payload and reports its price, and startRequestAd loads the
 * ad with that payload and placement id. The shared listener turns SDK load, click, completion and
 * close events into base class notifications. startShowAd plays a loaded ad on the UI thread, and
 * onFinishClearCache destroys the SDK ad object.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.common.utils.PriceFormatter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ads.utils.LogUtil;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

/**
 * @description: Facebook激励视频广告类
 */
public class FacebookBKSVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_BKS_ID = 737; //平台ID
    private RewardedVideoAd mFacebookRewardedVideoAd;
    private String mPid;
    private BidResponseParser resultBidder;
    /**
     * Starts empty so startRequestAd always has a non-null bid string, even before any bid result
     * arrives; each onBidResult replaces it.
     */
    private String bidPayLoad="";
    public FacebookBKSVideoAdapter(Context ctx, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback gmCoreListener) {
        super(ctx, adzConfig, adPlatConfig, gmCoreListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + "------Facebook BKS Video " + msg);
    }

    @Override
    public void onBidResult(BidResponseParser bidder) {
        log(" onBidResult");
        resultBidder = bidder;
        // Kept so the later load in startRequestAd can redeem this bid; the price reported next
        // comes from the same parsed response.
        bidPayLoad=resultBidder.getPayload();
        notifyBidPrice(resultBidder.getCpm());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.destroy();
        }
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        if (null == ctx) {
            return null;
        }

        // adIdVals is a comma-separated list that needs at least two entries, though only the
        // first, the placement id, is used here. For "123_456,x", mPid becomes "123_456" and the
        // template id becomes "123".
        String[] adIVals = adPlatConfig.adIdVals.split(",");
        if (adIVals.length < 2) {
            return null;
        }

        if (!FacebookInitManager.getInstance().isInit()) {
            log(" sdk no Init");
            // Starts SDK initialization with an empty app id and no callback, then skips this bid
            // round; a later round can go ahead once isInit reports true.
            FacebookInitManager.getInstance().initSDK(ctx, "", null);
            return null;
        }

        mPid = adIVals[0];
        String templateId = mPid.split("_")[0];
        // The token is fetched on a background thread, so until a fetch has finished this returns
        // an empty string and the round is skipped.
        String token =  FacebookInitManager.getInstance().getFaceBookToken(ctx);
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        String autoNoticeUrl = "facebook_" + adPlatConfig.platformId + "";
        // Packs the request: the formatted platform id as placement, the template prefix, the full
        // placement id in the notify-url field, the bidder token as seat id, and the ad zone type
        // as flags.
        return new BidInfoBean().setBidPayload(autoNoticeUrl).setPlacementId(PriceFormatter.format(adPlatConfig.platformId)).
                setTemplateId(templateId).setNotifyUrl(mPid).setSeatId(token).setStatus(0).
                setFlags(adzConfig.adzType).setAdzTag(FacebookInitManager.IMPRESSION_ID);
    }


    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Ends this request through the base class when loading takes too long; the SDK ad object
        // itself is only destroyed in onFinishClearCache.
        finish();
    }

    //start the BKS ad request
    @Override
    public boolean startRequestAd() {
        log("startRequestAd");
        // Uses the placement id saved by preLoadBid, so a bid round must have run first; a new SDK
        // ad object is built for each request.
        mFacebookRewardedVideoAd = new RewardedVideoAd(ctx, mPid);
// Create the rewarded video load config and set the listener
        log(" bidPayLoad:"+bidPayLoad);
        // The payload from onBidResult ties this load to the won auction; the outcome arrives on
        // the shared listener.
        RewardedVideoAd.RewardedVideoLoadAdConfig config = mFacebookRewardedVideoAd.buildLoadAdConfig()
                .withAdListener(listener).withBid(bidPayLoad).build();
        if (mFacebookRewardedVideoAd != null) {
            mFacebookRewardedVideoAd.loadAd(config);
        }
        // Returns at once; success or failure is reported later through notifyRequestAdSuccess or
        // notifyRequestAdFail.
        return true;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx is cast to Activity, so the adapter must be built with an Activity context; nothing
        // is shown once it is finishing.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the ad may be gone or not loaded when
                    // the runnable runs; the start is reported only after show is called.
                    if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded()) {
                        mFacebookRewardedVideoAd.show();
                        notifyVideoStarted();
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        // An ad that loaded but was later invalidated by the SDK counts as not ready.
        if (mFacebookRewardedVideoAd != null && mFacebookRewardedVideoAd.isAdLoaded() && !mFacebookRewardedVideoAd.isAdInvalidated()) {
            return true;
        }
        return false;
    }

    // Video 广告的监听
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            // RewardedVideo ad failed to load
            log("onError:" + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // RewardedVideo ad is loaded and ready to be displayed
            log("onAdLoaded");

            notifyRequestAdSuccess();
        }

        @Override
        public void onAdClicked(Ad ad) {
            // RewardedVideo ad clicked
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // RewardedVideo ad impression - the event will fire when the
            // video starts playing
            log("onLoggingImpression");
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Rewarded Video View Complete - the video has been played to the
            // end.
            // You can use this event to initialize your reward
            log("onRewardedVideoCompleted");
            // Completion and reward are reported together, with an empty reward name.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onRewardedVideoClosed() {
            // The Rewarded Video ad was closed - this can occur during the
            // video
            // by closing the app, or closing the end card.
            log("onRewardedVideoClosed");
            // The close is posted to the main thread one second later, so the host hears of it
            // after that delay rather than inside the SDK callback.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyCloseVideoAd();
                        }
                    }, 1000);
        }
    };
}
