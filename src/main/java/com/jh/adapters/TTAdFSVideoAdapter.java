/*
 * Loads and shows a full-screen interstitial video through the PAG interstitial API, with no
 * bidding step. startRequestAd checks adIdVals for an app id and a placement id, initialises the
 * SDK through TTInitManager and on success loads with loadListener. The loaded ad is stored and
 * isloaded is set; startShowAd later attaches interactionListener and shows the ad on the UI
 * thread. Load results that arrive after a timeout are ignored, and onFinishClearCache resets only
 * the flag.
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
import com.ads.utils.AdsLog;

@Keep
public class TTAdFSVideoAdapter extends DAUVideoIntersAdapter {
    public static final int ADPLAT_ID = 649;// 平台id
    public static final int ADPLAT_ID2 = 673;// 平台id
    public static final boolean IS_VIDEO_INTERS = true;
    /**
     * Static and shared by all instances; log rewrites it from the current instance's platformId
     * on every call.
     */
    private static String TAG = ADPLAT_ID + "------TTAd Full Screen Video Inters ";
    private PAGInterstitialAd mTTFullVideoAd;
    private boolean isloaded = false;


    public TTAdFSVideoAdapter(Context context, SplashAdzConfig sdkcfg, PlatformWeight platCfg,
                              AdsCallbackConfig ttFullScreenVideoAdStartLader
    ) {
        super(context, sdkcfg, platCfg, ttFullScreenVideoAdStartLader);
    }

    private void log(String msg) {
        TAG = adPlatConfig.platformId + "------TTAd Full Screen Video Inters ";
        AdsLog.LogDByDebug(TAG + msg);
    }

    /**
     * Logs and calls the inherited finish; once isTimeOut is set, both load callbacks return
     * without notifying.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Only the first two comma parts are used, e.g. "a,b,c" gives app id "a" and placement "b".
     * Returns false for fewer parts or an empty one; true means only that init was started.
     */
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


        // The load is issued inside onInitSucceed, so it never starts before the SDK is ready;
        // onInitFail reports a request failure.
        TTInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                PAGInterstitialAd.loadAd(pid, new PAGInterstitialRequest(), loadListener);
            }

            @Override
            public void onInitFail(Object object) {
                if (isTimeOut) {
                    return;
                }
                log(" init failed");
                notifyRequestAdFail(" init failed");
            }
        });

        return true;
    }


    PAGInterstitialAdLoadListener loadListener = new PAGInterstitialAdLoadListener() {
        @Override
        public void onError(int i, String s) {
            // The cast needs ctx to be an Activity; the callback is dropped after a timeout, when
            // ctx is null or when the Activity is finishing.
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

            // A null ad becomes a failure notice and leaves the previously stored ad untouched.
            if (ttFSVideoAd == null) {
                log(" ad is null request failed");
                notifyRequestAdFail(" request failed");
                return;
            }
            log(" ==onAdLoaded==  ");
            mTTFullVideoAd = ttFSVideoAd;
            // Success is notified before isloaded is set, so a synchronous isLoaded check during
            // the notice still sees false.
            notifyRequestAdSuccess();
            isloaded = true;
        }

    };

    @Override
    public void startShowAd() {
        log(" ==startShowAd==");
        // Nothing happens when ctx is null or finishing; otherwise the show is posted to the UI
        // thread.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the reference is checked, not isloaded, so an ad kept after
                    // onFinishClearCache can still be shown.
                    if (mTTFullVideoAd != null) {
                        mTTFullVideoAd.setAdInteractionListener(interactionListener);
                        mTTFullVideoAd.show((Activity) ctx);
                    }
                }
            });

        }
    }

    /**
     * Forwards the SDK's close, show and click events to the base class's interstitial notices.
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


    /**
     * Resets only the flag and keeps mTTFullVideoAd, whereas the express interstitial adapter also
     * drops its ad here.
     */
    @Override
    public void onFinishClearCache() {
        isloaded = false;
    }


}
