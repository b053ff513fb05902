/*
 * Loads and shows a Fyber banner through the InneractiveAdSpot API. startRequestAd reads the app
 * and placement ids, starts the SDK if needed, and requests an ad on a fresh spot. requestListener
 * then binds the selected unit controller to a new RelativeLayout and reports success or a
 * classified failure. startShowBannerAd adds that layout once the controller has a non-zero
 * content size, and mAdListener maps display events to click, impression, close and error
 * notifications. onFinishClearCache detaches and destroys the spot and drops the listeners,
 * controller and layout.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fyber.inneractive.sdk.external.ImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.ads.utils.LogUtil;

/**
 * @description: Fyber横幅广告类
 */
public class FyberBannerAdapter extends DAUBannerAdapter {
    //平台ID
    public static final int ADPLAT_ID = 678;
    private InneractiveAdSpot mBannerSpot;
    private InneractiveAdViewUnitController controller;
    private String mPid = "";
    private ViewGroup layout;

    public FyberBannerAdapter(ViewGroup viewGroup, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig,
                              AdCoreListener gmCoreListener) {
        super(viewGroup, ctx, adzConfig, adPlatConfig, gmCoreListener);

    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + "------Fyber Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {

        if (requestListener != null) {
            requestListener = null;
        }
        if (mAdListener != null) {
            mAdListener = null;
        }
        if (mBannerSpot != null) {
            // The request listener is detached before destroy so no later request callback reaches
            // this adapter.
            mBannerSpot.setRequestListener(null);
            mBannerSpot.destroy();
            mBannerSpot = null;
        }
        if (controller != null) {
            controller = null;
        }

        if (layout != null) {
            layout = null;
        }
    }

    //start the request
    @Override
    public boolean startRequestAd() {
        // adIdVals holds the app id first and the placement id second; with fewer than two entries
        // the request is refused. For "app1,pid1", appId is "app1" and mPid is "pid1".
        String[] adIVals = adPlatConfig.adIdVals.split(",");
        if (adIVals.length < 2) {
            return false;
        }

        String appId = adIVals[0];
        mPid = adIVals[1];
        log("pid : " + mPid);
        if (TextUtils.isEmpty(appId) || mPid == null || null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        boolean isSdkInit = FyberInitManager.getInstance().isInit();
        if (!isSdkInit) {
            // Starts the SDK with this config's app id and declines the request; a later request
            // can go ahead once isInit is true.
            FyberInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }

        // 销毁之前请求
        if (mBannerSpot != null) {
            // The previous spot is destroyed so one spot per adapter stays live; the success
            // callback ignores any spot but the current one.
            mBannerSpot.destroy();
        }
        mBannerSpot = InneractiveAdSpotManager.get().createSpot();
        mBannerSpot.setMediationName(InneractiveMediationName.OTHER);
        InneractiveAdViewUnitController controller = new InneractiveAdViewUnitController();
        mBannerSpot.addUnitController(controller);

        InneractiveAdRequest request = new InneractiveAdRequest(mPid);

        mBannerSpot.setRequestListener(requestListener);
        mBannerSpot.requestAd(request);
        // True only means the request was sent; the outcome comes through requestListener.
        return true;
    }

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows only after a success callback has bound the controller to the layout
                    // and the ad has a positive width and height.
                    if (controller != null && controller.getAdContentWidth() > 0 && controller.getAdContentHeight() > 0 && layout != null) {
                        addAdView(layout);
                    }
                }
            });
        }
    }

    // 请求 Fyber 广告
    private InneractiveAdSpot.RequestListener requestListener = new InneractiveAdSpot.RequestListener() {
        @Override
        public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

            // Drops callbacks for spots that were destroyed or replaced by a newer request.
            if (mBannerSpot == null || inneractiveAdSpot != mBannerSpot) {
                return;
            }
            // Results after the base class timeout are ignored, so a late fill is not reported.
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onInneractiveSuccessfulAdRequest");
            // The controller renders into this fresh layout, which startShowBannerAd later passes
            // to addAdView.
            layout = new RelativeLayout(ctx);

            // Stored in the field read by startShowBannerAd and cast to the banner view controller
            // type added in startRequestAd.
            controller = (InneractiveAdViewUnitController) mBannerSpot.getSelectedUnitController();
            controller.setEventsListener(mAdListener);
            controller.bindView(layout);

            // Converts the content size from pixels to density-independent units; for example, 960
            // px at density 3.0 gives 320.
            float density = ctx.getResources().getDisplayMetrics().density;
            int width = Math.round(controller.getAdContentWidth() / density);
            int height = Math.round(controller.getAdContentHeight() / density);


            notifyRequestAdSuccess();
        }

        @Override
        public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode errorCode) {
            log("onInneractiveFailedAdRequest errorCode : " + errorCode);
            if (isTimeOut) {
                return;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // Connection errors and timeouts share one network message, no fill gets its own, and
            // any other code is passed on by name.
            if (errorCode == InneractiveErrorCode.CONNECTION_ERROR
                    || errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                notifyRequestAdFail(" net error 网络错误");//无法连接服务器
            } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                notifyRequestAdFail(" InneractiveErrorCode.NO_FILL");//广告为空
            } else {
                notifyRequestAdFail(" error：" + errorCode);
            }
        }
    };

    InneractiveAdViewEventsListenerWithImpressionData mAdListener = new InneractiveAdViewEventsListenerWithImpressionData() {
        @Override
        public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdWillCloseInternalBrowser");
            // The banner close is reported when the in-ad browser is about to close.
            notifyCloseAd();
        }

        @Override
        public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
            log(" onAdEnteredErrorState");
            // This callback gives no error code, so 0 is passed with the SDK message.
            notifyShowAdError(0, adDisplayError.getMessage());
        }

        @Override
        public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
        }

        @Override
        public void onAdImpression(InneractiveAdSpot inneractiveAdSpot, ImpressionData impressionData) {
            log("onAdImpression");
            // The creative id is recorded only when impression data is present, but the impression
            // is reported either way.
            if (impressionData != null) {
                String creativeId = impressionData.getCreativeId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            notifyShowAd();
        }
    };

}
