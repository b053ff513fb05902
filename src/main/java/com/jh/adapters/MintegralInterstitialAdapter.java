/*
 * Interstitial adapter that requests and shows MBridge new-interstitial ads for the ad framework.
 * startRequestAd checks the config and asks the init manager to initialize, and only the success
 * callback calls loadVideo. loadVideo reuses or creates an MBNewInterstitialHandler on the UI
 * thread and either reports an already ready ad or starts a load. videoListener translates SDK
 * events into the base class's notify calls, startShowAd shows only a ready handler, and
 * onFinishClearCache drops the handler. ctx must be an Activity.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.LogUtil;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MintegralInterstitialAdapter extends DAUInterstitialAdapter {

    public static final int ADPLAT_ID = 661;
    public static final int ADPLAT_ID2 = 804;
    /**
     * Unit id the current interHandler was created for; loadVideo compares against it to decide
     * whether the handler can be reused.
     */
    private String mPid;
    /**
     * Static, and rewritten by log() with the config's platformId, so it carries the id of
     * whichever instance logged last.
     */
    private static String TAG = ADPLAT_ID+"------Mintegral New Inters ";

    private MBNewInterstitialHandler interHandler = null;

    public MintegralInterstitialAdapter(Context context, SplashAdzConfig builder, PlatformWeight adsCallbackConfig, AdsCallbackConfig adConfig) {
        super(context, builder, adsCallbackConfig, adConfig);
    }

    private void log(String msg) {
        TAG = adPlatConfig.platformId+"------Mintegral New Inters ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(videoListener != null){

            videoListener = null;
        }
        // The listener is detached from the handler before the reference is dropped.
        if (interHandler != null) {
            interHandler.setInterstitialVideoListener(null);
            interHandler = null;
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
        //adIdVals格式: appId,appKey,unitId
        String[] adVal = adPlatConfig.adIdVals.split(",");
        // Needs at least three comma-separated values, and only the third, the unit id, is used;
        // e.g. "app,key,unit" loads unit "unit".
        if(adVal.length<3)
            return false;

        final String unitid = adVal[2];

        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(unitid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The result is true once init has been asked for; the actual load happens only from
        // onInitSucceed, and its outcome is reported later through videoListener.
        MintegralInitManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object result) {
                loadVideo(unitid);
            }

            @Override
            public void onInitFail(Object error) {
                notifyRequestAdFail("init fail: " + error);

            }
        });


        return true;

    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing())
            return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {

                // Showing is skipped without any callback when no handler exists or its ad is not
                // ready.
                if (interHandler != null && interHandler.isReady()) {
                    interHandler.show();
                }
            }
        });
    }

    private void loadVideo(final String unitid) {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {

                //1.1 广告位id与上次不同时需要重新创建
                if (interHandler == null || !unitid.equals(mPid)) {
                    interHandler = new MBNewInterstitialHandler(ctx, "", unitid);
                    //1.2 设置广告监听
                    interHandler.setInterstitialVideoListener(videoListener);
                }
                // Example: loadVideo("u1") creates a handler, a second loadVideo("u1") reuses it,
                // and loadVideo("u2") builds a new one; after onShowFail nulls interHandler, the
                // next call always creates one.
                mPid = unitid;

                //2、 判断视频是否加载成功
                if (interHandler.isReady()) {
                    // A handler that already holds a ready ad reports success right away without
                    // another load, using its request id as the creative id.
                    log(" loadVideo isReady ");
                    //已加载成功, 直接通知请求成功
                    String requestId = interHandler.getRequestId();
                    log("creativeId:" + requestId);
                    setCreativeId(requestId);
                    notifyRequestAdSuccess();
                } else {
                    log("loadVideo noReady");
                    // 没有成功加载, 需要调用load方法重新加载
                    interHandler.load();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // True only when a handler exists and the SDK says its ad is ready.
        return interHandler != null && interHandler.isReady();
    }

    /**
     * Single listener instance handed to every handler that loadVideo creates.
     */
    private NewInterstitialListener videoListener = new NewInterstitialListener() {
        public void onEndcardShow(MBridgeIds mBridgeIds) {
            log(" ==onEndcardShow==" + mBridgeIds);
        }

        public void onVideoComplete(MBridgeIds mBridgeIds) {
            log(" onVideoComplete 视频播放完成" + mBridgeIds);
        }

        public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
            log("onLoadCampaignSuccess:" + mBridgeIds);
        }


        public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
            log("onResourceLoadSuccess 请求成功" + mBridgeIds);
            // A success callback is trusted only if the handler is still present and ready;
            // otherwise it is reported as a failed request.
            if (interHandler != null && interHandler.isReady()) {
                //加载广告成功
                String requestId = interHandler.getRequestId();
                String creativeIdWithUnitId = interHandler.getCreativeIdWithUnitId();
                log("creativeId:" + requestId);
                log(" creativeIdWithUnitId:" + creativeIdWithUnitId);
                setCreativeId(requestId);
                notifyRequestAdSuccess();
            } else {
                //加载广告失败
                notifyRequestAdFail("虽然返回成功，实际失败");
            }
        }

        public void onResourceLoadFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + "onResourceLoadFail 请求失败 errorCode :" + errorMsg);
            //加载广告失败
            notifyRequestAdFail(errorMsg);
        }

        public void onAdShow(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdShow 展示广告");
            //showed
            notifyShowAd();
        }

        public void onAdClose(MBridgeIds id, RewardInfo rewardInfo) {
            //广告关闭
            log(" onAdClose 广播广告 " + id);
            //closed
            notifyCloseAd();

        }

        public void onShowFail(MBridgeIds mBridgeIds, String errorMsg) {
            log("id: " + mBridgeIds + " onShowFail 展示失败" + errorMsg);
            // Dropping the handler makes loadVideo create a fresh one next time; the show error is
            // followed by a close so the framework treats the ad as finished.
            if(interHandler != null){
                interHandler = null;
            }
            notifyShowAdError(0,errorMsg);
            //closed
            notifyCloseAd();
        }

        // Only logged; no reward is passed on to the framework from this adapter.
        public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
            log(" ==onAdCloseWithNIReward== " + " MBridgeIds :" + mBridgeIds);
        }

        // A click is passed on to the framework as an ad click.
        public void onAdClicked(MBridgeIds id) {
            log(" onAdClicked 点击广告" + id);
            //clicked
            notifyClickAd();
        }


    };
}
