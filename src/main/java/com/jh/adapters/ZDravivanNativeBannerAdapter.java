/*
 * Requests a Dravivan native ad and renders it as a 100 by 56 banner for the DAUBannerAdapter base.
 * startRequestAd checks the "appId,pid" config and SDK init, lodeBanner asks AdLoader for an ad
 * with title, call to action and description, and mNativeAdListener passes the loaded ad to
 * renderBannerView. That method assembles the SDK views into a NativeAdRenderer; only after
 * rendering succeeds is the result cached in cacheBannerView and the request reported as
 * successful. startShowBannerAd then adds the cached renderer to the banner container, and
 * onFinishClearCache destroys the native ad and drops the cached view.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.utils.CommonUtil;
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdRenderer;
import com.dravivan.sdk.ad.nativead.AdLoader;
import com.dravivan.sdk.ad.nativead.NativeAd;
import com.dravivan.sdk.ad.nativead.NativeAdListener;
import com.dravivan.sdk.ad.nativead.NativeAdOptions;
import com.dravivan.sdk.ad.nativead.view.MediaView;
import com.dravivan.sdk.ad.nativead.view.NativeAdView;
import com.dravivan.sdk.ad.utils.AdSize;
import com.dravivan.sdk.ad.utils.error.Error;
import com.dravivan.sdk.ad.video.VideoOptions;

import java.util.ArrayList;
import java.util.List;

public class ZDravivanNativeBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_ID = 259;
    private static final String TAG = "------ZDravivan NativeBanner ";

    /**
     * Last loaded native ad, kept so onFinishClearCache can destroy it.
     */
    private NativeAd mNativeAd;
    private NativeAdRenderer mNativeBannerView;
    /**
     * Rendered banner ready for display; it is set only in onRenderSuccess and read by
     * startShowBannerAd.
     */
    private NativeAdRenderer cacheBannerView;

    public ZDravivanNativeBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig bannerAdzConfig,
                                       PlatformWeight adPlatConfig, AdCoreListener baseListener) {
        super(rootView, ctx, bannerAdzConfig, adPlatConfig, baseListener);
    }

    private void lodeBanner(String pid) {

        // The requested 100 by 56 size matches the media width and height given to the renderer
        // below, and getElementList makes title, call to action and description required.
        NativeAdOptions mNativeAdOptions = new NativeAdOptions.Builder()
                .setAdSize(new AdSize(100, 56))
                .setRequiredElements(ZDravivanInitManager.getInstance().getElementList())
                .setLoadListener(mNativeAdListener).build();
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true) // 是否静音
                .build();
        AdLoader adLoader = new AdLoader.Builder(ctx, pid)
                .setNativeAdOptions(mNativeAdOptions)
                .setVideoOptions(videoOptions)
                .build();
        adLoader.loadAd();
    }

    private void renderBannerView(NativeAd nativeAd) {
        // A load that completes after isTimeOut is set or after the activity finishes is not
        // rendered, and no success or failure is reported for it.
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // NativeAdView wraps the ad as the root layout, MediaView carries its media content, and
        // the three TextViews receive headline, body and call to action through the builder.
        NativeAdView mNativeAdLayout = new NativeAdView(ctx);
        mNativeAdLayout.setNativeAd(nativeAd);

        MediaView mediaView = new MediaView(ctx);
        mediaView.setMediaContent(nativeAd.getMediaContent());
        TextView tvTitle = new TextView(ctx);
        TextView tvDesc = new TextView(ctx);
        TextView ctaTextView = new TextView(ctx);

        NativeAdRenderer.Builder builder = new NativeAdRenderer.Builder().setRenderType(1)
                .setNativeAdLayout(mNativeAdLayout)
                .setMediaView(mediaView)
                .setTitle(nativeAd.getHeadline()).setTitleView(tvTitle)
                .setDesc(nativeAd.getBody()).setDescView(tvDesc)
                .setCtaText(nativeAd.getCallToAction()).setActionView(ctaTextView)
                .setMediaLayoutType(1).setMediaH(CommonUtil.dip2px(ctx, 56.0f)).setMediaW(CommonUtil.dip2px(ctx, 100.0f));
        // Rendering reports its outcome by callback; a render failure counts as a failed request
        // even though the ad itself loaded.
        NativeAdRenderer nativeAdRenderer = builder.build(ctx);
        nativeAdRenderer.render(new NativeAdRenderer.RenderListener() {
            @Override
            public void onRenderFail(String s) {
                notifyRequestAdFail(s);
                log("onRenderFail " + s);
            }

            @Override
            public void onRenderSuccess(NativeAdRenderer nativeAdRenderer) {
                cacheBannerView = nativeAdRenderer;
                // Title, description and call-to-action views are registered as click targets
                // together with the media view, and this happens before notifyRequestAdSuccess, so
                // the ad is already registered when it is reported ready.
                List<View> clickViews = new ArrayList<View>();
                clickViews.add(tvTitle);
                clickViews.add(tvDesc);
                clickViews.add(ctaTextView);
                nativeAd.registerViewForInteraction(cacheBannerView, mediaView, clickViews);
                log("onRenderSuccess ");
                notifyRequestAdSuccess();
            }
        });

    }

    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoadSuccess(String pid, NativeAd nativeAd) {
            // A success callback with a null ad is treated as a failed request.
            if (nativeAd != null) {
                mNativeAd = nativeAd;
                log("onAdLoadSuccess ");
                renderBannerView(nativeAd);
            } else {
                log("onAdLoadFailed ");
                notifyRequestAdFail("");
            }
        }

        @Override
        public void onAdLoadFailed(String pid, Error error) {
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdDisplayed(String pid) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String pid, Error error) {
            log("onAdDisplayFailed ");
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(String pid) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String pid) {

        }
    };

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The listener reference is dropped, then the native ad is destroyed and the cached
        // renderer cleared, so a later startShowBannerAd finds nothing to add.
        mNativeAdListener = null;
        if (rootView != null && mNativeBannerView != null) {
            rootView.removeView(mNativeBannerView);
            mNativeBannerView = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if (cacheBannerView != null) {
            cacheBannerView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log("startRequestAd ");
            String[] valsArr = adPlatConfig.adIdVals.split(",");
            if (valsArr.length < 2) {
                log("参数配置错误 ");
                return false;
            }
            String mAppId = valsArr[0];
            String pid = valsArr[1];
            // When the SDK is not yet initialized, this call only starts init without a listener
            // and returns false; the load happens on a later request once isInit reports true.
            if (!ZDravivanInitManager.getInstance().isInit()) {
                ZDravivanInitManager.getInstance().initSDK(ctx, mAppId, null);
                return false;
            }
            lodeBanner(pid);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a banner that finished rendering is added; no show is reported here,
                    // because notifyShowAd comes from the SDK's onAdDisplayed callback.
                    if (cacheBannerView != null) {
                        addAdView(cacheBannerView);
                    }
                }
            });
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

}
