/*
 * Loads and shows a full-screen interstitial video through the PAG interstitial API, either as a
 * plain source or as a bidding (C2S) source. startRequestAd splits adIdVals into an app id and a
 * placement id. It initialises the SDK through TTInitManager and only on init success asks
 * PAGInterstitialAd to load with loadListener. loadListener stores the ad, reports success (with
 * an eCPM when bidding) and sets isloaded, which isLoaded exposes; startShowAd then attaches
 * interactionListener and shows the stored ad on the UI thread. receiveBidResult reports the
 * auction result back to the stored ad, and onFinishClearCache drops it.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsLog;

import java.util.Map;

@Keep
public class TTAdExpressFSVideoAdapter extends DAUVideoIntersAdapter {
    public static final int ADPLAT_C2S_ID = 818;// c2s需要区分的ID
    public static final int ADPLAT_ID = 716;// 平台id
    /**
     * Static, so every instance shares it; log overwrites it on each call, so it holds the label
     * of whichever instance logged last.
     */
    private static String TAG = ADPLAT_ID + "------TTAd Express Full Screen Video Inters ";
    private PAGInterstitialAd mTTFullVideoAd;
    /**
     * Cleared when a request starts and by onFinishClearCache, and set only in onAdLoaded after
     * the ad is stored; isLoaded returns it.
     */
    private boolean isloaded = false;

    public TTAdExpressFSVideoAdapter(Context context, SplashAdzConfig sdkcfg, PlatformWeight platCfg,
                                  AdsCallbackConfig extAdListener
    ) {
        super(context, sdkcfg, platCfg, extAdListener);
    }

    /**
     * Rebuilds TAG from the configured platformId on every call and picks the C2S label when
     * bidding, so the ADPLAT_ID prefix in the initial value is replaced at the first log.
     */
    private void log(String msg) {
        if (isBidding()) {
            TAG = adPlatConfig.platformId + "------TTAd Express C2S Full Screen Video Inters ";
        } else {
            TAG = adPlatConfig.platformId + "------TTAd Express Full Screen Video Inters ";
        }
        AdsLog.LogDByDebug(TAG + msg);
    }

    /**
     * Resets the flag and drops the ad, so isLoaded is false and startShowAd shows nothing until a
     * new load finishes.
     */
    @Override
    public void onFinishClearCache() {
        isloaded = false;
        if (mTTFullVideoAd != null) {
            mTTFullVideoAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String mBidId, Map<String, Object> extra) {
        // The base class is told first; the result is then forwarded to the ad only when bidding
        // and an ad is held.
        super.receiveBidResult(isWin, price, mBidId, extra);
        if (isBidding()) {
            if (mTTFullVideoAd != null) {
                if (isWin) {
                    mTTFullVideoAd.win(0.0);
                } else {
                    // The losing price is multiplied by 1000 before it is reported, e.g. 2.5 is
                    // sent as 2500, which reverses the division by 1000 in onAdLoaded.
                    mTTFullVideoAd.loss(price * 1000, "The bid lost the auction because the bid price was not high enough.", "");
                }
            }
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // Timeout is logged and passed to the inherited finish; once isTimeOut is set, the load
        // callbacks return early and late results send no notice.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        isloaded = false;
        String platIdsStr = adPlatConfig.adIdVals;

        String[] ids = platIdsStr.split(",");
        log("ids.length : " + ids.length);
        if (ids.length < 2) {
            return false;
        }
        final String appid = ids[0];
        final String pid = ids[1];

        log("appid : " + appid);
        log("pid : " + pid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // Loading starts only inside onInitSucceed; an init failure is reported as a request
        // failure.
        TTInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                PAGInterstitialAd.loadAd(pid, new PAGInterstitialRequest(), loadListener);
            }

            @Override
            public void onInitFail(Object object) {
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }


    PAGInterstitialAdLoadListener loadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onError(int i, String s) {
            // ctx is cast to Activity, so it must be one; results are dropped when ctx is null or
            // its Activity is finishing.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + i + " paramString : " + s;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdLoaded(PAGInterstitialAd ttFSVideoAd) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A null ad is reported as a failure and is not stored.
            if (ttFSVideoAd == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            log(" ==onAdLoaded==  ");
            mTTFullVideoAd = ttFSVideoAd;
            //C2S回传价格
            if (isBidding()) {
                double ecpm;
                Map<String, Object> mapExtraInfo = mTTFullVideoAd.getMediaExtraInfo();
                Object price = mapExtraInfo.get("price");
                // The eCPM passed on is the price in the ad's extra info divided by 1000, e.g. a
                // parsed 1500 gives 1.5.
                ecpm = PriceFormatter.parsePrice(price) / 1000.0;
                notifyRequestAdSuccess(ecpm);
            } else {
                notifyRequestAdSuccess();
            }
            // The flag is set after the success notice, so an isLoaded check made synchronously
            // inside that notice still sees false.
            isloaded = true;
        }

    };

    @Override
    public void startShowAd() {
        log(" ==startShowAd==");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reference is checked again on the UI thread because onFinishClearCache
                    // may null it between posting and running.
                    if (mTTFullVideoAd != null) {
                        mTTFullVideoAd.setAdInteractionListener(interactionListener);
                        mTTFullVideoAd.show((Activity) ctx);
                    }
                }
            });

        }
    }

    /**
     * Maps the SDK's display events to the base class's show, click and close notices.
     */
    PAGInterstitialAdInteractionListener interactionListener = new PAGInterstitialAdInteractionListener() {

        @Override
        public void onAdDismissed() {
            log(" onAdDismissed 关闭广告");
            notifyCloseAd();
        }

        @Override
        public void onAdShowed() {
            log(" onAdShowed 展示广告");
            notifyShowAd();
        }

        @Override
        public void onAdClicked() {
            log(" onAdClicked 点击广告");
            notifyClickAd();
        }
    };

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

}
