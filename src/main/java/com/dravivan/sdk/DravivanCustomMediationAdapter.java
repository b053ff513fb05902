/*
 * Connects AppLovin MAX banner-style ad views to the Dravivan native ad SDK by loading a native ad
 * and drawing it into a view. initialize starts the SDK through ZDravivanInitManager and sets a
 * static flag only on success. loadAdViewAd stores the placement and ad unit ids in fields and
 * starts an AdLoader whose AdViewListener gets load and display events. On a loaded ad,
 * renderBannerView builds the views on the UI thread, and the render callback reports loaded or
 * failed to MAX. Request, show, click and error events also go to MaxReportManager, keyed by the
 * stored ids, and onDestroy releases the last loaded ad.
 */
package com.dravivan.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.common.common.utils.CommonUtil;
import com.google.ads.MaxReportManager;
import com.jh.adapters.AppBaseInitManager;
import com.jh.adapters.ZDravivanInitManager;
import com.jh.view.NativeAdRenderer;
import com.dravivan.sdk.ad.nativead.AdLoader;
import com.dravivan.sdk.ad.nativead.NativeAd;
import com.dravivan.sdk.ad.nativead.NativeAdListener;
import com.dravivan.sdk.ad.nativead.NativeAdOptions;
import com.dravivan.sdk.ad.nativead.view.MediaView;
import com.dravivan.sdk.ad.nativead.view.NativeAdView;
import com.dravivan.sdk.ad.utils.AdSize;
import com.dravivan.sdk.ad.utils.AdsUtil;
import com.dravivan.sdk.ad.video.VideoOptions;
import com.dravivan.sdk.core.DravivanAds;
import com.dravivan.sdk.utils.log.AdLog;
import com.dravivan.sdk.utils.log.DeveloperLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DravivanCustomMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter {
    /**
     * Shared by all adapter instances and set true only in the success callback, so later
     * initialize calls report success at once; a failure sets it false so the next call tries
     * again.
     */
    private final static AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Set on each successful load before rendering, so onDestroy can release it even when
     * rendering fails.
     */
    private NativeAd mNativeAd;
    /**
     * Read by the listener callbacks when each event arrives, so reports carry the ids from the
     * latest loadAdViewAd call on this adapter.
     */
    private String bannerId;
    private String bannerUnionId;

    public DravivanCustomMediationAdapter(final AppLovinSdk nativeAd) {
        super(nativeAd);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener) {

        if (!initialized.get()) {
            AdLog.getSingleton().LogD("[Max] initialize zDravivan");
            d("Initializing Dravivan SDK...");

            // If the server parameters have no "app_id", appKey is null and is passed on to
            // initSDK and the init reports as it is.
            String appKey = (String) parameters.getServerParameters().get("app_id");
            DeveloperLog.LogD("DravivanMediationAdapter init, appKey = " + appKey);
            // Falls back to the adapter's application context when MAX passes no activity.
            Context context = activity != null ? activity.getApplicationContext() : getApplicationContext();
            // Consent status is updated before the SDK starts.
            Utils.updateConsentStatus(context);
            ZDravivanInitManager.getInstance().initSDK(activity, appKey, new AppBaseInitManager.OnInitListener() {
                @Override
                public void onInitFail(Object o) {
                    initialized.set(false);
                    AdsUtil.reportInitEventWithAdapter(204, "max", appKey, "");
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, "");
                }

                @Override
                public void onInitSucceed(Object o) {
                    initialized.set(true);
                    AdsUtil.reportInitEventWithAdapter(203, "max", appKey, "");
                    onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, "");
                }
            });
        } else {
            // Already-initialized path: success with a null message, where the callbacks pass an
            // empty string.
            onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
        }
    }

    @Override
    public void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat maxAdFormat, Activity activity, MaxAdViewAdapterListener listener) {
        String placementId = parameters.getThirdPartyAdPlacementId();
        // A null or empty placement fails with INVALID_CONFIGURATION before any field is changed
        // or request is reported.
        if (TextUtils.isEmpty(placementId)) {
            listener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            return;
        }
        bannerId = placementId;
        bannerUnionId = parameters.getAdUnitId();
        d("Loading " + maxAdFormat.getLabel() + " AdView ad for placement: " + placementId + "...");

        try {
            // The 100 by 56 ad size matches the 100 dp wide, 56 dp high media area that
            // renderBannerView sets.
            NativeAdOptions options = new NativeAdOptions.Builder()
                    .setAdSize(new AdSize(100, 56))
                    .setRequiredElements(ZDravivanInitManager.getInstance().getElementList())
                    .setLoadListener(new AdViewListener(listener, activity))
                    .build();

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

            AdLoader adLoader = new AdLoader.Builder(activity, placementId)
                    .setNativeAdOptions(options).setVideoOptions(videoOptions)
                    .build();
            // The request is reported before loadAd, so it counts loads that later fail.
            MaxReportManager.getInstance().reportRequestAd(bannerId, bannerUnionId);
            adLoader.loadAd();
        } catch (final Exception e) {
            d("Unkown exception:" + e.getMessage());
            if (listener != null) {
                listener.onAdViewAdLoadFailed(Utils.toMaxError(151));
            }
        }
    }

    @Override
    public void onDestroy() {
        log("Destroy called for adapter " + this);
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    /**
     * Forwards SDK native ad events to the MAX listener and to reporting; ctx is the activity
     * passed to loadAdViewAd, which renderBannerView casts to Activity.
     */
    private class AdViewListener extends NativeAdListener {

        final MaxAdViewAdapterListener listener;
        private Context ctx;
        private AdViewListener(MaxAdViewAdapterListener listener, Context ctx) {
            this.listener = listener;
            this.ctx = ctx;
        }


        @Override
        public void onAdClicked(String s) {
            log("onAdClicked ");
            listener.onAdViewAdClicked();
            MaxReportManager.getInstance().reportClickAd(bannerId, "", bannerUnionId);
        }

        @Override
        public void onAdClosed(String s) {
            log("onAdClosed ");
            listener.onAdViewAdHidden();
        }

        @Override
        public void onAdDisplayFailed(String s, com.dravivan.sdk.ad.utils.error.Error error) {
            log("onAdDisplayFailed ");
            // A display failure is only reported; the MAX listener is not told.
            MaxReportManager.getInstance().reportShowAdAdError(bannerId, error.getCode(), error.getMessage(), bannerUnionId);

        }

        @Override
        public void onAdDisplayed(String s) {
            log("onAdDisplayed ");
            listener.onAdViewAdDisplayed();
            MaxReportManager.getInstance().reportShowAd(bannerId, "", bannerUnionId);
        }

        @Override
        public void onAdLoadFailed(String s, com.dravivan.sdk.ad.utils.error.Error error) {
            log("onAdLoadFailed ");
            // A null error is mapped as code 0, both for MAX and for the report.
            int code = 0;
            if (error != null){
                code = error.getCode();
            }
            listener.onAdViewAdLoadFailed(Utils.toMaxError(code));
            MaxReportManager.getInstance().reportRequestAdError(bannerId, code, "", bannerUnionId);
        }

        @Override
        public void onAdLoadSuccess(String s, NativeAd nativeAd) {
            if (nativeAd != null) {
                log("AdView LoadSuccess");
                mNativeAd = nativeAd;
                renderBannerView(nativeAd, ctx, listener);
            } else {
                log("AdView LoadFail");
                MaxReportManager.getInstance().reportRequestAdError(bannerId, 0, "", bannerUnionId);
                listener.onAdViewAdLoadFailed(Utils.toMaxError(151));
            }
        }
    }

    /**
     * Views must be built on the UI thread, so the work is posted there; MAX hears about the load
     * only from the render callback, so a render failure becomes a load failure.
     */
    private void renderBannerView(NativeAd nativeAd, Context ctx, MaxAdViewAdapterListener listener) {
        Activity activity = (Activity) ctx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdView nativeAdLayout = new NativeAdView(ctx);
                nativeAdLayout.setNativeAd(nativeAd);
                MediaView mediaView = new MediaView(ctx);
                mediaView.setMediaContent(nativeAd.getMediaContent());
                TextView tvTitle = new TextView(ctx);
                TextView tvDesc = new TextView(ctx);
                TextView tvAction = new TextView(ctx);
                // The media size is converted from dp through CommonUtil.dip2px, matching the 100
                // by 56 size asked for in loadAdViewAd.
                new NativeAdRenderer.RenderBuilder().setRenderType(1)
                        .setNativeAdLayout(nativeAdLayout)
                        .setMediaView(mediaView)
                        .setTitle(nativeAd.getHeadline())
                        .setTitleView(tvTitle)
                        .setDesc(nativeAd.getBody())
                        .setDescView(tvDesc)
                        .setCtaText(nativeAd.getCallToAction())
                        .setActionView(tvAction)
                        .setMediaLayoutType(1)
                        .setMediaH(CommonUtil.dip2px(ctx, 56.0F))
                        .setMediaW(CommonUtil.dip2px(ctx, 100.0F))
                        .build(ctx).render(new NativeAdRenderer.RenderListener() {
                    @Override
                    public void onRenderFail(String s) {
                        log("onRenderFail " + s);
                        listener.onAdViewAdLoadFailed(Utils.toMaxError(151));
                        MaxReportManager.getInstance().reportRequestAdError(bannerId, 0, "", bannerUnionId);
                    }

                    @Override
                    public void onRenderSuccess(NativeAdRenderer adView) {
                        log("onRenderSuccess ");
                        // Title, description and call-to-action views are registered as clickable,
                        // with the media view passed apart from them.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(tvTitle);
                        clickableViews.add(tvDesc);
                        clickableViews.add(tvAction);
                        nativeAd.registerViewForInteraction(adView, mediaView, clickableViews);
                        // The renderer instance itself is the view handed to MAX.
                        listener.onAdViewAdLoaded(adView);
                        MaxReportManager.getInstance().reportRequestAdScucess(bannerId, bannerUnionId);
                    }
                });
            }
        });
    }


    @Override
    public String getAdapterVersion() {
        // Both version methods return the same SDK version string.
        return DravivanAds.getSDKVersion();
    }

    @Override
    public String getSdkVersion() {
        return DravivanAds.getSDKVersion();
    }

}
