/*
 * Serves a Vungle interstitial as a splash ad won through a server-to-server bid. preLoadBid
 * splits the configured id string and builds the bid request. onBidResult then stores the response
 * and its ad markup. startRequestAd loads an InterstitialAd with that markup, so the first two
 * must have set placementId and adMarkup before a request starts. When the load succeeds, the
 * listener shows the ad at once and reports success, and receiveBidResult reports a win or a loss
 * using the URLs kept from the bid response.
 */
package com.jh.adapters;

import AdCallbacks.AdsConfigParams;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.Map;

public class VungleS2SSplashAdapter extends DAUSplashAdapter {
    @Override
    public void onBidResult(BidResponseParser bidResponseParser) {
        log(" onBidResult");
        resultBidder = bidResponseParser;
        adMarkup = bidResponseParser.getPayload();
        notifyBidPrice(bidResponseParser.getCpm());
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // 获取s2s需要的参数信息
        String[] adStrArray = adPlatConfig.adIdVals.split(",");
        // adIdVals is comma-separated: index 0 becomes the template id and index 1 the placement
        // id. For "appA,pid1" both are set, while "appA" or "appA," gives one part, because split
        // drops trailing empty strings, so no bid is built.
        if (adStrArray.length < 2) {
            // 没配置ID，直接返回
            return null;
        }
        // Kept in the field because startRequestAd builds the InterstitialAd with it once the bid
        // has been won.
        placementId = adStrArray[1];

        // The bidding token is read using the application context, not the activity, and is sent
        // as the seat id.
        String seatId = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        String templateId = adStrArray[0];
        String networkId = PriceFormatter.format(7);
        String adtype = PriceFormatter.format(adPlatConfig.platformId);  //上报的平台id
        // The placement id goes through setNotifyUrl and the formatted constant through
        // setPlacementId. Status is 1 here, the zone code fills the SDK-version field and the zone
        // type fills flags.
        return new BidInfoBean().setTemplateId(templateId).setNotifyUrl(placementId)
                .setPlacementId(networkId).setAdType(adtype)
                .setStatus(1).setSeatId(seatId)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean win, double price, String lossNotifyUrl, Map<String, Object> extreInfoMap) {
        super.receiveBidResult(win, price, lossNotifyUrl, extreInfoMap);
        // If onBidResult never ran there are no win or loss URLs, so only the base class handling
        // runs.
        if (resultBidder == null) {
            return;
        }

        notifyDisplayWinner(win, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), price, lossNotifyUrl);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // A timeout calls the base class finish() to end this splash request.
        finish();
    }

    /**
     * Bid payload from onBidResult. It stays null until a bid result arrives.
     */
    private String adMarkup;
    private String placementId = null; // 代码位ID
    public static final int ADPLAT_S2S_ID = 790; // 平台id
    private static final String TAG = "------Vungle S2S SplashAdapter";
    private InterstitialAd mInterstitialAd;
    private BidResponseParser resultBidder;

    public VungleS2SSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig interstitialAdzConfig, PlatformWeight platformWeight, AdsConfigParams adsConfigParams) {
        super(viewGroup, context, interstitialAdzConfig, platformWeight, adsConfigParams);
    }

    @Override
    public boolean startRequestAd() {
        //开始请求广告
        log("广告开始  placementId:" + placementId);
        // Each request creates a new InterstitialAd that replaces any earlier one in
        // mInterstitialAd.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        // true only means the load was started; the outcome arrives through
        // mInterstitialAdListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx is cast to Activity, so this adapter needs an Activity context. Playback runs on the
        // UI thread and only when isLoaded reports a playable ad.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLoaded()) {
                        mInterstitialAd.play(ctx);
                    }
                }
            });
        }
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded");
            // The creative id falls back to an empty string when baseAd is null.
            setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
            // The splash is shown before success is reported to the base class.
            startShowAd();
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // 调用广告展示回调接口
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
            // 调用点击回调接口
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay:" + vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is reported both as a show error and as a close, so the splash flow
            // still ends.
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            // 广告请求失败
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getErrorMessage());
        }

    };

    private void log(String msg) {
        // Prefixes every message with the platform id and the tag so that adapters can be told
        // apart in debug logs.
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + "-" + msg);
    }

    @Override
    public boolean isLoaded() {
        // False before startRequestAd runs, and false while the SDK reports the ad as not
        // playable.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

}
