/*
 * Serves a Vungle rewarded video won through a server-to-server bid. While the SDK is not
 * initialised, preLoadBid starts initialisation and returns null, so no bid is made on that call.
 * Once the SDK is ready, it builds the request with the SDK bidding token. onBidResult stores the
 * response and its markup, startRequestAd loads a RewardedAd with them, and startShowAd plays it.
 * Listener events map to the base class video notifications, and a reward is reported as
 * completion followed by the reward.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class VungleS2SVideoAdapter extends DAUVideoAdapter {
    @Override
    public void requestTimeOut() {
        // A timeout is only logged; no request state is reset here.
        log("requestTimeOut ");
    }

    @Override
    public void onBidResult(BidResponseParser bidResponseParser) {
        log(" onBidResult");
        // Keeps the response for the win or loss report and its payload for the later RewardedAd
        // load, then passes the CPM up to the base class.
        resultBidder = bidResponseParser;
        adMarkup = bidResponseParser.getPayload();
        notifyBidPrice(bidResponseParser.getCpm());
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        // 获取s2s需要的参数信息
        String[] adStrArray = adPlatConfig.adIdVals.split(",");
        // For "appA,pid1" index 0 is the app and template id and index 1 the placement id. A
        // single part such as "appA" or "appA," returns null before the SDK is touched.
        if (adStrArray.length < 2) {
            // 没配置ID，直接返回
            return null;
        }
        placementId = adStrArray[1];

        // This initial empty value is never sent: the not-initialised branch returns null, and the
        // other branch replaces it with the token.
        String seatId = "";

        if (!VungleInitManager.getInstance().isInit()) {
            String appId = adStrArray[0];
            // No listener is passed, and this call returns null right away instead of waiting for
            // initialisation to finish.
            VungleInitManager.getInstance().initSDK(ctx, appId, null);

            log(" vungle s2s not init");
            return null;
        } else {
            seatId = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        }

        String templateId = adStrArray[0];
        String networkId = PriceFormatter.format(7);
        String adtype = PriceFormatter.format(adPlatConfig.platformId);  //上报的平台id
        // Same field mapping as the S2S splash adapter, except that status is 0 here.
        return new BidInfoBean().setTemplateId(templateId).setNotifyUrl(placementId)
                .setPlacementId(networkId).setAdType(adtype)
                .setStatus(0).setSeatId(seatId)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double price, String lossNotifyUrl, Map<String, Object> extreInfoMap) {
        super.receiveBidResult(win, price, lossNotifyUrl, extreInfoMap);
        // Without a stored bid response there are no notify or loss URLs, so only the base class
        // handling runs.
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(win, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), price, lossNotifyUrl);
    }

    public static final int ADPLAT_S2S_ID = 790; // 平台id
    private String placementId = null; // 代码位ID
    private RewardedAd mRewardedAd;
    private BidResponseParser resultBidder;
    private String adMarkup;

    public VungleS2SVideoAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback adLoadCallback) {
        super(context, adzConfig, adPlatConfig, adLoadCallback);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + "------Vungle S2S Video " + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Needs placementId from preLoadBid and adMarkup from onBidResult. Each request replaces
        // the previous RewardedAd.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(adMarkup);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx is cast to Activity. Playback is skipped when the Activity is finishing or when no
        // playable ad is held.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mRewardedAd.play(ctx);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when baseAd is null.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // 广告请求成功，并且OK
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // 调用广告展示回调接口
            notifyVideoStarted();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            // The end of playback closes the video whether or not onAdRewarded fired.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // Completion is reported before the reward, and the reward carries an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");

        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay ");

            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported as a show error and then as a close, so the video flow
            // still ends.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }
    };

    @Override
    public boolean isLoaded() {
        // False until startRequestAd has created an ad, and false while the SDK reports it as not
        // playable.
        return mRewardedAd != null && mRewardedAd.canPlayAd();

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

}
