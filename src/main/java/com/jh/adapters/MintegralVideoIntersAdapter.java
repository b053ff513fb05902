/*
 * Requests and shows a Mintegral interstitial video through the DAU video adapter contract.
 * startRequestAd takes the unit id from the comma-separated config and starts the SDK through
 * MintegralInitManager. When the SDK is ready, load() creates or reuses a handler on the UI
 * thread. The shared interstitialVideoListener turns SDK events into the base class's notify
 * calls. canReportVideoComplete links startShowAd with the show and close callbacks, so a reward
 * is reported only for an ad that actually appeared.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralVideoIntersAdapter extends DAUVideoAdapter {

    /**
     * Every log line gets this prefix after the platform id, in log().
     */
    private static String TAG = "------Mintegral Inters To Video ";
    public static final int ADPLAT_ID = 241;
    /**
     * This is the unit id the current videoHandler was built for, so load() can tell whether the
     * handler may be reused.
     */
    private String mPid;
    private MBInterstitialVideoHandler videoHandler = null;
    /**
     * This flag is written on the UI thread in startShowAd and from SDK callbacks, hence volatile.
     * Only onAdShow sets it true, so a close without a prior show reports no completion or reward.
     */
    private volatile boolean canReportVideoComplete = false;

    public MintegralVideoIntersAdapter(Context ctx, BannerAdzConfig abtconfig, PlatformWeight platconfig, AdLoadCallback adlistener) {
        super(ctx, abtconfig, platconfig, adlistener);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (interstitialVideoListener != null) {
            interstitialVideoListener = null;
        }
        // The listener is detached before the handler is dropped, so the SDK holds no callback
        // into this adapter.
        if (videoHandler != null) {
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The unit id is the third entry, so "x,y,u1" gives "u1". Because split drops trailing
        // empty strings, "x,y," yields only two entries and the request fails here.
        String[] strs = adPlatConfig.adIdVals.split(",");
        if (strs.length < 3) {
            return false;
        }
        final String unitid = strs[2];
        log(" unitid: " + unitid);
        // ctx must be an Activity, because the cast throws ClassCastException for any other
        // Context.
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        MintegralInitManager mintegralInitManager =
                MintegralInitManager.getInstance();
        // Loading waits for SDK init success, and onInitFail reports a request failure. Returning true only
        // means the request started; the result arrives later through the listener.
        mintegralInitManager.initSDK(ctx, adPlatConfig.adIdVals, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitFail(Object msg) {
                notifyRequestAdFail("init fail: " + msg);
            }

            @Override
            public void onInitSucceed(Object msg) {
                load(unitid);
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is reset before each show, so a value left from an earlier ad cannot
                // grant a reward.
                canReportVideoComplete = false;
                // If the ad is not ready, nothing is shown and no callback follows.
                if (videoHandler != null && videoHandler.isReady()) {
                    videoHandler.show();
                }
            }
        });
    }

    /**
     * 广告加载，ready之后可以调用show()
     * Ad loading. After ready, you can call show()
     */
    private void load(String pid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new handler is built only on first use or when the unit id changes. Otherwise
                // the existing one and its listener are kept.
                if (videoHandler == null || !pid.equals(mPid)) {
                    videoHandler = new MBInterstitialVideoHandler(ctx, "", pid);
                    videoHandler.setInterstitialVideoListener(interstitialVideoListener);
                }
                mPid = pid;

                // An ad that is already loaded is reported as success at once, with the request id
                // as creative id, and no new load is started.
                if (videoHandler.isReady()) {
                    log("load isReady ");
                    String creativeid = videoHandler.getRequestId();
                    log("creativeId:" + creativeid);
                    setCreativeId(creativeid);
                    notifyRequestAdSuccess();
                } else {
                    log("load noReady");
                    videoHandler.load();
                }
            }
        });
    }


    private InterstitialVideoListener interstitialVideoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess:" + ids.getUnitId());
        }

        @Override
        public void onVideoLoadSuccess(MBridgeIds ids) {
            log("onVideoLoadSuccess:" + ids.getUnitId());
            // Readiness is checked again, because a load-success event alone does not guarantee a
            // showable ad. Otherwise the request is reported as failed.
            if (videoHandler != null && videoHandler.isReady()) {

                String creativeid = videoHandler.getRequestId();
                log("creativeId:" + creativeid);
                setCreativeId(creativeid);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }
        }

        @Override
        public void onVideoLoadFail(MBridgeIds ids, String reason) {
            log("onVideoLoadFail:" + reason);
            notifyRequestAdFail(reason);
        }

        @Override
        public void onAdShow(MBridgeIds ids) {
            log("onAdShow");
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds ids, String reason) {
            log("onShowFail:" + reason);
            // Both a show error with code 0 and a close are reported, so the caller's show flow
            // ends.
            canReportVideoComplete = false;
            notifyShowAdError(0, reason);
            notifyCloseVideoAd();
        }

        @Override
        public void onAdClose(MBridgeIds ids, RewardInfo rewardinfo) {
            log("onAdClose:" + rewardinfo.isCompleteView());
            // Completion and reward, with an empty reward name, depend only on whether the ad was
            // shown. rewardinfo.isCompleteView() is only logged.
            if (canReportVideoComplete) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds ids) {
            log("onVideoAdClicked: " + ids.getUnitId());
            notifyClickAd();
        }

        // Completion here is logged only. Reward handling happens in onAdClose.
        @Override
        public void onVideoComplete(MBridgeIds ids) {
            log("onVideoComplete: " + ids.getUnitId());
        }


        @Override
        public void onEndcardShow(MBridgeIds ids) {
            log("onEndcardShow:" + ids.getUnitId());
        }

        @Override
        public void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardinfo) {
            log("onAdCloseWithIVReward  b :" + rewardinfo.isCompleteView() + " i : " + ids.getUnitId());
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // This reflects the handler's live readiness, which is false before the first load and
        // after clearing.
        return (videoHandler != null && videoHandler.isReady());
    }
}
