/*
 * Shows a collapsible banner built from a Yandex native ad. startRequestAd reads the ids and asks
 * the init manager to start the SDK. Once init succeeds, load runs on the UI thread and keeps the
 * returned NativeAd, which makes isLoaded true. startShowAd renders a NativeAdRenderer layout,
 * binds the native ad's assets to its views and swaps it into the root view. NativeAdListener
 * reports clicks and impressions, and an impression sets isShowed. onFinishClearCache releases the
 * ad and reports close only when isShowed is set, so a loaded but unshown ad stays available.
 */
package com.jh.adapters;

import AdCallbacks.CollaspBannerListener2;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.common.utils.CommonUtil;
import com.ads.utils.AdsLog;
import com.jh.view.NativeAdRenderer;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

@Keep
public class YandexCollaspBannerAdapter extends DAUCollaspBannerAdapter {
    private static final String TAG = "------Yandex Collasp Banner ";
    public final static int ADPLAT_ID = 232;

    private NativeAd nativeAd;
    private NativeAdRenderer nativeBannerView;
    /**
     * Set only by an impression. It is reset at each request start and after a clear.
     */
    private boolean isShowed = false;
    private boolean isBindFailed = false;

    public YandexCollaspBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, CollaspBannerListener2 adListener) {
        super(rootView, ctx, adzConfig, adPlatConfig, adListener);
    }

    @Override
    public void requestTimeOut() {

    }

    /**
     * Any exception from bindNativeAd becomes a show error with code 0 instead of propagating into
     * the render callback.
     */
    private void bindNativeView(NativeAdViewBinder nativeAdViewBinder) {
        isBindFailed = false;
        try {
            nativeAd.bindNativeAd(nativeAdViewBinder);
        } catch (Exception e) {
            isBindFailed = true;
            log("render fail: " + e.getLocalizedMessage());
            notifyShowAdError(0, "render fail: " + e.getLocalizedMessage());
        }
    }

    private void load(String pid) {
        // A new loader is made for every request, and its listener writes the result into this
        // adapter.
        NativeAdLoader nativeAdLoader = new NativeAdLoader(ctx);
        nativeAdLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // Once the request has timed out, both outcomes are only logged and the base class
                // is not notified.
                if (isTimeOut) {
                    log("onAdFailedToLoad: timeout");
                } else {
                    String errorInfo = adRequestError.getCode() + ", " + adRequestError.getDescription();
                    log("onAdFailedToLoad: " + errorInfo);
                    notifyRequestAdFail(errorInfo);
                }
            }

            @Override
            public void onAdLoaded(@NonNull NativeAd nativeAd) {
                if (isTimeOut) {
                    log("onAdLoaded: request timeout");
                } else {
                    log("onAdLoaded");
                    // The callback parameter shadows the field, so the field is set through the
                    // outer instance.
                    YandexCollaspBannerAdapter.this.nativeAd = nativeAd;
                    // The event listener is attached before success is reported, so impressions
                    // and clicks during a later show are not missed.
                    nativeAd.setNativeAdEventListener(new NativeAdListener());
                    notifyRequestAdSuccess();
                }
            }
        });
        final NativeAdRequestConfiguration nativeAdRequestConfiguration =
                new NativeAdRequestConfiguration.Builder(pid).setShouldLoadImagesAutomatically(true).build();
        nativeAdLoader.loadAd(nativeAdRequestConfiguration);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Any ad is released; only one that has had an impression is reported closed.
        if (nativeAd != null) {
            nativeAd.setNativeAdEventListener(null);
            nativeAd = null;
            if (isShowed) {
                isShowed = false;
                notifyCloseAd();
            }
        }
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        isShowed = false;
        final String appId;
        final String pid;
        // Both entries must be present and non-empty, for example "appId,pid", though only pid is
        // passed to load.
        String[] idValues = adPlatConfig.adIdVals.split(",");
        if (idValues.length < 2) {
            return false;
        }
        appId = idValues[0];
        pid = idValues[1];
        log("appId: " + appId);
        log("pid: " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        } else {
            // The request returns true before init finishes. An init failure is only logged here,
            // so the outcome is left to the timeout handling.
            YandexInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    // The Activity is checked again when init completes, because it may have
                    // finished in the meantime.
                    if (ctx != null && !((Activity) ctx).isFinishing()) {
                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                load(pid);
                            }
                        });
                    }
                }

                @Override
                public void onInitFail(Object o) {
                    log("init fail");
                }
            });

        }
        return true;
    }

    @Override
    public void startShowAd() {
        // When there is no live Activity or no loaded ad, a show error with code 0 is reported
        // instead.
        if (ctx != null && !((Activity) ctx).isFinishing() && isLoaded()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check is repeated on the UI thread because a clear may have nulled the
                    // ad after isLoaded was checked.
                    if (nativeAd == null) return;
                    NativeAdView nativeAdView = new NativeAdView(ctx);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    MediaView mediaView = new MediaView(ctx);
                    // The renderer builds its own views with empty text, and a 100 dp media width
                    // is converted to pixels for the device. The banner type comes from the
                    // config's retryCount2, which requires adzConfig to be a RewardAdzConfig.
                    nativeBannerView = new NativeAdRenderer.RenderBuilder()
                            .setRenderType(1)
                            .setNativeAdLayout(nativeAdView)
                            .setMediaView(mediaView)
                            .setTitle("")
                            .setDesc("")
                            .setCtaText("")
                            .setMediaLayoutType(2)
                            .setMediaW(CommonUtil.dip2px(ctx, 100f))
                            .setFixType(1)
                            .setBannerType(((RewardAdzConfig) adzConfig).retryCount2)
                            .build(ctx);
                    // Binding waits for render success because the binder needs the views the
                    // renderer creates.
                    nativeBannerView.render(new NativeAdRenderer.RenderListener() {
                        @Override
                        public void onRenderSuccess(NativeAdRenderer nativeBannerView) {
                            // This maps the renderer's views to the native ad's asset slots. The
                            // action and icon views are cast, so the renderer must supply a
                            // TextView and an ImageView for them.
                            NativeAdViewBinder adViewBinder = new NativeAdViewBinder.Builder(nativeAdView)
                                    .setTitleView(nativeBannerView.builder.getTitleView())
                                    .setDomainView(nativeBannerView.builder.getDescView())
                                    .setWarningView(nativeBannerView.builder.getWarningText())
                                    .setSponsoredView(nativeBannerView.builder.getSponsoredView())
                                    .setFeedbackView(nativeBannerView.builder.getFeedbackView())
                                    .setCallToActionView((TextView) nativeBannerView.builder.getActionView())
                                    .setMediaView(mediaView)
                                    .setIconView((ImageView) nativeBannerView.builder.getIconView())
                                    .setPriceView(nativeBannerView.builder.getPriceText())
                                    .build();
                            bindNativeView(adViewBinder);
                            // Existing children are removed first so only this banner is left in
                            // the root view.
                            if (rootView != null && !isBindFailed) {
                                rootView.removeAllViews();
                                rootView.addView(YandexCollaspBannerAdapter.this.nativeBannerView,layoutParams);
                            }
                        }

                        @Override
                        public void onRenderFail(String message) {
                            log("render fail: " + message);
                            notifyShowAdError(0, "render fail: " + message);
                        }
                    });
                }
            });
        } else {
            notifyShowAdError(0, "ctx is null");
        }
    }

    @Override
    public boolean isLoaded() {
        return nativeAd != null;
    }

    private class NativeAdListener implements NativeAdEventListener {
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onImpression(@Nullable ImpressionData impressionData) {
            log("onImpression");
            notifyShowAd();
            // Marking the ad as shown is what later lets onFinishClearCache release it and report
            // close.
            isShowed = true;
            // After binding has filled the title and description views, their shown text is copied
            // back into the renderer's builder.
            if (nativeBannerView != null) {
                if (nativeBannerView.builder.getTitleView() != null) {
                    nativeBannerView.builder.setTitle(nativeBannerView.builder.getTitleView().getText().toString());
                }
                if (nativeBannerView.builder.getDescView() != null) {
                    nativeBannerView.builder.setDesc(nativeBannerView.builder.getDescView().getText().toString());
                }
            }
        }

        @Override
        public void onLeftApplication() {
            log("onLeftApplication");
        }

        @Override
        public void onReturnedToApplication() {
            log("onReturnedToApplication");
        }
    }
}
