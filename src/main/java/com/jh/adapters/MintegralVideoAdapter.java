/*
 * Wraps a reward-video handler in the shared video-adapter contract. startRequestAd takes the unit
 * id from adIdVals and initializes the SDK. The init callback calls loadVideo, which reuses or
 * creates the handler on the UI thread. If an ad is already cached, loadVideo reports success at
 * once; otherwise it loads and waits for onVideoLoadSuccess. The listener maps SDK events to
 * notify calls, granting the reward on video completion. onFinishClearCache detaches the listener
 * and drops the handler, so the next load builds a new one.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

public class MintegralVideoAdapter extends DAUVideoAdapter {
    //MTG 平台ID
    public static final int ADPLAT_ID = 661;
    //SDK 接入的Tag
    private static String TAG = "661------Mintegral Video ";
    //视频的广告实例
    private com.mbridge.msdk.out.MBRewardVideoHandler mMTGRewardVideoHandler = null;
    /**
     * Unit id that the current handler was built for; loadVideo compares against it to decide
     * whether the handler can be reused.
     */
    private String mPid = null;

    public MintegralVideoAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback adLoadCallback) {
        super(context, adzConfig, adPlatConfig, adLoadCallback);
    }

    /**
     * Log显示
     */
    private void log(String msg) {
        TAG = adPlatConfig.platformId + "------Mintegral Video ";
        AdsLog.LogDByDebug(TAG + msg);
    }

    /**
     * 释放资源
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mMTGRewardVideoHandler != null) {
            mMTGRewardVideoHandler.setRewardVideoListener(null);
            mMTGRewardVideoHandler = null;
        }
    }

    @Override
    public boolean isLoaded() {
        if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * 超时（需要整个广告流程结束）
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * 广告开始
     * 先初始化sdk，初始化成功后请求广告
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        final String result = adPlatConfig.adIdVals;
        String[] idVals = result.split(",");
        // Fewer than three comma-separated ids means there is no unit id at index 2, so the
        // request is refused.
        if (idVals.length < 3) {
            return false;
        }
        final String unitid = idVals[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Loading starts only after init succeeds; an init failure is reported as a request
        // failure.
        MintegralInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object object) {
                loadVideo(unitid);
            }

            @Override
            public void onInitFail(Object object) {
                log("onInitFail: " + object);
                notifyRequestAdFail("init fail: " + object);
            }
        });
        // True means only that init and load were started; the result comes later through the
        // listener.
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
                if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                    mMTGRewardVideoHandler.show();
                }
            }
        });
    }

    private void loadVideo(final String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, a handler built for "u1" is reused on a new request for "u1",
                // keeping any cached ad, while a request for "u2" builds a new handler.
                if (mMTGRewardVideoHandler == null || !unitid.equals(mPid)) {
                    mMTGRewardVideoHandler = new MBRewardVideoHandler(ctx, "", unitid);
                    mMTGRewardVideoHandler.setRewardVideoListener(mRewardVideoListener);
                }
                mPid = unitid;
                // An ad that is already cached reports success at once, without a new load.
                if ((mMTGRewardVideoHandler.isReady())) {
                    log("广告已经缓存，可以直接播放");
                    String creativeId = mMTGRewardVideoHandler.getRequestId();
                    String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                    log("creativeId:" + creativeId);
                    log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                    setCreativeId(creativeId);
                    notifyRequestAdSuccess();
                } else {
                    log("广告已经没有缓存，重新load");
                    mMTGRewardVideoHandler.load();

                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    RewardVideoListener mRewardVideoListener = new RewardVideoListener() {
        @Override
        public void onLoadSuccess(MBridgeIds ids) {
            log("onLoadSuccess");
        }


        @Override
        public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
            log("onVideoLoadSuccess:" + mBridgeIds.getUnitId());
            // A load callback counts as success only if the handler is also ready; otherwise it is
            // reported as a failure.
            if (mMTGRewardVideoHandler != null && mMTGRewardVideoHandler.isReady()) {
                String creativeId = mMTGRewardVideoHandler.getRequestId();
                String creativeIdWithUnitId = mMTGRewardVideoHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            } else {
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }

        }

        @Override
        public void onVideoLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onVideoLoadFail errorMsg = " + errorMsg);
            notifyRequestAdFail("errorMsg = " + errorMsg);
        }

        @Override
        public void onAdShow(MBridgeIds mBridgeIds) {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("onShowFail");
            notifyShowAdError(0, errorMsg);
            // A show failure also reports a close, so the caller's show flow ends rather than
            // waiting for onAdClose.
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(MBridgeIds mBridgeIds) {
            log("onVideoAdClicked");
            notifyClickAd();
        }


        @Override
        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log("onVideoComplete");
            // The reward is tied to video completion, not to close, so closing before the end
            // gives no reward.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log("onEndcardShow");
        }

        @Override
        public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log("onAdClose");
            // Close is reported on every close, whether or not the reward was granted.
            notifyCloseVideoAd();
        }
    };

}
