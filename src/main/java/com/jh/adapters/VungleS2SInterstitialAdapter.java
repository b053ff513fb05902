/*
 * Runs the same Vungle server-to-server bid flow for an interstitial slot. The bid request is
 * built from the platform config, and the returned payload is loaded and played as a Vungle
 * interstitial. Calls come in the base adapter's order: preLoadBid, onBidResult, receiveBidResult,
 * startRequestAd, then startShowAd. State moves between them through placementId, adMarkup,
 * resultBidder and mInterstitialAd. An anonymous listener maps SDK load, impression, click, end
 * and failure events onto the base class's notify methods.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;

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

public class VungleS2SInterstitialAdapter extends DAUInterstitialAdapter
{
    /**
     * Filled by preLoadBid from the second config part; null if preLoadBid returned before the
     * split succeeded.
     */
    private String placementId = null;
    public static final int ADPLAT_S2S_ID = 790;

    private InterstitialAd mInterstitialAd;

    /**
     * Payload of the won bid, which startRequestAd passes to load.
     */
    private String adMarkup;

    private BidResponseParser resultBidder;

    public VungleS2SInterstitialAdapter(Context context, SplashAdzConfig splashAdzConfig, PlatformWeight platformWeight, AdsCallbackConfig adsCallbackConfig)
    {
        super(context, splashAdzConfig, platformWeight, adsCallbackConfig);
    }

    @Override
    protected BidInfoBean preLoadBid()
    {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // Example: "x,y" gives x for SDK init and the template id and y as the placement. A single
        // part returns null, so no bid is made.
        String[] sp = adPlatConfig.adIdVals.split(",");
        if (sp.length < 2)
        {
            return null;
        }
        placementId = sp[1];
        // An uninitialized SDK starts initialization and skips this round by returning null.
        // Bidding resumes on a later call after isInit turns true.
        if (!VungleInitManager.getInstance().isInit())
        {
            VungleInitManager.getInstance().initSDK(ctx,sp[0],null);
            log(" vungle s2s not init");
            return null;
        }
        String token = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        // The setter arguments are taken as they stand: config parts, token, a fixed formatted
        // number, status 1 and the adz code and type.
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
    public void onBidResult(BidResponseParser resultBidder)
    {
        log(" onBidResult");
        // The bid and its payload are stored before the price is reported, so both exist for any
        // step that follows the price.
        this.resultBidder=resultBidder;
        adMarkup=resultBidder.getPayload();
        notifyBidPrice(resultBidder.getCpm());//投标价格
    }

    @Override
    public void receiveBidResult(boolean isWin, double loseBid, String lossNotificationUrl, Map<String, Object> extra)
    {
        super.receiveBidResult(isWin,loseBid,lossNotificationUrl,extra);
        // Reporting needs the stored bid's notify and loss URLs, so it is skipped when onBidResult
        // never ran.
        if(resultBidder==null)return;
        //上报结果
        notifyDisplayWinner(isWin, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), loseBid, lossNotificationUrl);

    }

    @Override
    public boolean startRequestAd()
    {
        log("广告开始 ");
        // A new ad object is built per request. The true result only says loading began, and
        // success or failure comes back through mInterstitialAdListener.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(mInterstitialAdListener);
        mInterstitialAd.load(adMarkup);
        return true;
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener()
    {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd)
        {
            log("onAdLoaded ");
            setCreativeId(baseAd!=null? baseAd.getCreativeId():"");//创意标识
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd)
        {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd)
        {
            log("onAdImpression ");
            notifyShowAd();

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd)
        {
            log("onAdEnd ");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd)
        {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd)
        {
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError)
        {
            log("onAdFailedToLoad " + adError.getErrorMessage());
            // The failure callback gets the fixed text "no ad", and the SDK's message goes only to
            // the log.
            notifyRequestAdFail("no ad");
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError)
        {
            log("onAdFailedToPlay " + adError.getErrorMessage());
            // Play failure sends both a show error and a close, so listeners see the ad end just
            // as after onAdEnd.
            notifyShowAdError(adError.getCode(),adError.getErrorMessage());
            notifyCloseAd();
        }
    };

    @Override
    public void startShowAd()
    {
        log(" startShowAd");
        // Casting requires ctx to be an Activity. When it is null or finishing, nothing is shown
        // and no callback fires.
        if (ctx == null || ((Activity) ctx).isFinishing())
        {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable()
        {//在ui主线程
            @Override
            public void run()
            {
                // Checked on the UI thread right before play, so play is reached only when
                // canPlayAd is true.
                boolean isLoaded = isLoaded();
                if (isLoaded)
                {
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    @Override
    public boolean isLoaded()
    {
        // False before any request and until the SDK reports a playable ad.
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        }

    private void log(String msg)
    {
        String tag = adPlatConfig.platformId + "------Vungle S2S Interstitial ";
        LogUtil.LogDByDebug(tag + msg);
    }
}
