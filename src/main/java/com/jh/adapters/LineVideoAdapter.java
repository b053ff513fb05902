/*
 * Loads and shows a rewarded video through the Five ad SDK, and reports each stage through the
 * base adapter's notify methods. startRequestAd parses the app id and placement id, then
 * initialises the SDK through LineInitManager. Only when init succeeds does loadVideo build a
 * FiveAdVideoReward for mPid and load it asynchronously. The load listener sets mSuccessLoaded and
 * attaches the event listener. isLoaded needs both that flag and a live ad object before
 * startShowAd will show anything.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.ads.utils.LogUtil;

import tracking.VideoRewardEventTracker;

public class LineVideoAdapter extends DAUVideoAdapter {
    public static final int ADPLAT_ID = 141;
    private static final String TAG = "------Line Video ";
    private String mPid;
    FiveAdVideoReward mFiveAdVideoReward;
    /**
     * True only between a successful load callback and the next request, load error or cache
     * clear.
     */
    private boolean mSuccessLoaded;

    public LineVideoAdapter(Context ctx, BannerAdzConfig adzConfig, PlatformWeight platformWeig, AdLoadCallback callBack) {
        super(ctx, adzConfig, platformWeig , callBack);
    }

    private void loadVideo() {
        log("loadVideo");
        // The context is cast to Activity here and in every guard, so the adapter must be built
        // with an Activity context or these casts throw ClassCastException. mPid must already be
        // set by startRequestAd.
        mFiveAdVideoReward = new FiveAdVideoReward((Activity) ctx, mPid);
        mFiveAdVideoReward.setLoadListener(new FiveAdLoadListener() {


            @Override
            public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
                // A result that arrives after the request timed out, or once the activity is gone
                // or finishing, is dropped without changing state or notifying.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = true;
                log("onFiveAdLoad");
                // The event listener is attached only after a successful load and before success
                // is reported, so show-time callbacks reach the notify methods.
                mFiveAdVideoReward.setEventListener(fiveAdInterstitialEventListener);
                notifyRequestAdSuccess();

            }

            @Override
            public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode fiveAdErrorCode) {
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                mSuccessLoaded = false;
                log("onFiveAdLoadError: " + fiveAdErrorCode);
                notifyRequestAdFail(fiveAdErrorCode.toString());
            }
        });
        mFiveAdVideoReward.loadAdAsync();
    }



    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        mSuccessLoaded = false;
        // With the reference gone, isLoaded is false and startShowAd does nothing until a new load
        // succeeds.
        mFiveAdVideoReward = null;


    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * 开始请求广告
     */
    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log(" 广告开始");
        String adzUnionType = adPlatConfig.adIdVals;
        // adIdVals is read as "appid,pid". For example, "123,456" gives appid "123" and pid
        // "456". Fewer than two parts, or an empty part, rejects the request.
        String[] splits = adzUnionType.split(",");
        // A value like "123" yields one part and fails here. A value like "123,456,789" passes,
        // and parts beyond the second are ignored.
        if(splits.length < 2){
            log("参数配置错误");
            return false;
        }
        String appid = splits[0];
        mPid = splits[1];
        log("appid : " + appid);
        log(" pid : " + mPid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(mPid)) {
            log("参数配置错误");
            return false;
        }
        // Reset before init so that isLoaded reports false while this request is in flight, even
        // if an earlier ad object is still held.
        mSuccessLoaded = false;
        LineInitManager.getInstance().initSDK(ctx, appid, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail("init fail");
            }
        });

        // True only means the request was started. The outcome arrives later through the notify
        // calls in the init and load callbacks.
        return true;
    }

    /**
     * 开始展示广告
     */
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the Runnable, on the UI thread, at the moment of showing.
                // If it fails, nothing is shown and no error is reported.
                if (isLoaded()) {
                    mFiveAdVideoReward.showAd();
                }
            }
        });
    }

    /**
     * Most events are forwarded to VideoRewardEventTracker. Click, close, impression, reward and
     * view error also become notify calls, and the impression, not onPlay, reports the video as
     * started.
     */
    private FiveAdVideoRewardEventListener fiveAdInterstitialEventListener = new FiveAdVideoRewardEventListener() {

        @Override
        public void onClick(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onClick(this, fiveAdVideoReward);
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onFullScreenClose(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onFullScreenClose(this, fiveAdVideoReward);
            log("onFullScreenClose");
            notifyCloseVideoAd();
        }

        @Override
        public void onFullScreenOpen(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onFullScreenOpen(this, fiveAdVideoReward);
        }

        @Override
        public void onImpression(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onImpression(this, fiveAdVideoReward);
            log("onImpression");
            notifyVideoStarted();
        }

        @Override
        public void onPause(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onPause(this, fiveAdVideoReward);
            log("onPause");
        }

        @Override
        public void onPlay(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onPlay(this, fiveAdVideoReward);
            log("onPlay");
        }

        @Override
        public void onReward(@NonNull FiveAdVideoReward fiveAdVideoReward) {
            log("onReward");
            // A reward reports completion first, then the reward with an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onViewError(@NonNull FiveAdVideoReward fiveAdVideoReward, @NonNull FiveAdErrorCode fiveAdErrorCode) {
            log("onViewError");
            // A display error reports the SDK error code value and is followed by a close report.
            notifyShowAdError(fiveAdErrorCode.value,"展示错误");
            notifyCloseVideoAd();
        }

        @Override
        public void onViewThrough(FiveAdVideoReward fiveAdVideoReward) {
            VideoRewardEventTracker.onViewThrough(this, fiveAdVideoReward);
        }
    };

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isLoaded() {
        return mFiveAdVideoReward != null && mSuccessLoaded;
    }



    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

}
