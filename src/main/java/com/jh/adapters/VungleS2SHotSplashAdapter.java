/*
 * Bids for a hot-splash slot through Vungle's server-to-server flow, then loads and plays the
 * winning creative as a Vungle interstitial. The base adapter drives the order. preLoadBid builds
 * the bid request and remembers the placement. onBidResult stores the returned markup and reports
 * its price. receiveBidResult forwards the win or loss. startRequestAd loads the markup, and
 * startShowAd plays it. The fields placementId, adMarkup, resultBidder and mInterstitialAd carry
 * state between these steps, and the listener turns Vungle events into the base class's notify
 * calls.
 */
package com.jh.adapters;

import AdCallbacks.DAUHotSplashCoreListener;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

public class VungleS2SHotSplashAdapter extends DAUHotSplashAdapter {

    /**
     * Set only by preLoadBid from the second comma-separated config value and read by
     * startRequestAd, so a request must follow a preLoadBid that got past the split.
     */
    private String placementId = null;

    private static final String TAG = "------Vungle S2S HotSplashAdapter ";
    public static final int ADPLAT_S2S_ID = 790;

    private InterstitialAd mInterstitialAd;
    /**
     * Null until onBidResult runs; kept so receiveBidResult can report the URLs of that same bid.
     */
    private BidResponseParser resultBidder;
    private String adMarkup;

    public VungleS2SHotSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig interstitialAdzConfig, PlatformWeight platformWeight, DAUHotSplashCoreListener splashAdListener) {
        super(viewGroup, context, interstitialAdzConfig, platformWeight, splashAdListener);
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // For "x,y" the first part x goes to initSDK and the template id, and the second part y
        // becomes placementId. A value with no comma gives one part and no bid.
        String[] sp = adPlatConfig.adIdVals.split(",");
        if (sp.length < 2) {
            return null;
        }
        placementId = sp[1];
        // When the SDK is not ready, initialization is started and null is returned, so this round
        // has no bid. A later call can bid once isInit reports true.
        if (!VungleInitManager.getInstance().isInit()) {
            VungleInitManager.getInstance().initSDK(ctx, sp[0], null);
            log(" vungle s2s not init");
            return null;
        }
        String token = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        // The setters receive the config parts, the bidding token and the adz config exactly as
        // written, including the fixed formatted number and status 1.
        BidInfoBean bidInfoBean = new BidInfoBean()
                .setTemplateId(sp[0])
                .setNotifyUrl(placementId)
                .setPlacementId(PriceFormatter.format(7))
                //广告源id
                .setAdType(PriceFormatter.format(adPlatConfig.platformId))
                .setStatus(1)
                .setSeatId(token)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
        return bidInfoBean;
    }


    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        adMarkup = resultBidder.getPayload();
        notifyBidPrice(resultBidder.getCpm());//投标价格
    }

    @Override
    public void receiveBidResult(boolean isWin, double loseBid, String lossNotificationUrl, Map<String, Object> extra) {
        // The base class handles the outcome first. Win and loss reporting is skipped when no bid
        // result was stored.
        super.receiveBidResult(isWin, loseBid, lossNotificationUrl, extra);
        if (resultBidder == null) return;
        //上报结果
        notifyDisplayWinner(isWin, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), loseBid, lossNotificationUrl);

    }


    @Override
    public boolean startRequestAd() {
        log("广告开始  placementId:" + placementId);
        // A fresh InterstitialAd replaces any earlier one on each request. Returning true only
        // means the load started; the outcome arrives through the listener.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded");
            // The creative id is recorded before success is reported, and a null ad gives an empty
            // id.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");//创意标识
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            notifyCloseAd();

        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();

        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToPlay:" + adError.getErrorMessage());
            // A playback failure is reported as a show error followed by the same close that
            // onAdEnd sends.
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
            notifyCloseAd();
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx must be an Activity for this cast. A null or finishing Activity skips the show with
        // no callback.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {//在ui主线程
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, so play runs only for an ad the SDK
                // says can play.
                boolean loaded = isLoaded();
                if (loaded) mInterstitialAd.play(ctx);
            }
        });
    }


    /**
     * 日志输出
     */
    private void log(String msg) {
        String tag = adPlatConfig.platformId + TAG;
        LogUtil.LogDByDebug(tag + msg);
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }
}
