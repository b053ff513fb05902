/*
 * Requests an AdMob native ad for a banner slot, keeps it only if it has a headline, a call to
 * action and at least one image and no video, then wraps it in a NativeAdView and renders it
 * through NativeAdRenderer. startRequestAd builds an AdLoader wired to the two listener fields
 * below: nativeAdLoadedListener checks and renders the ad, and adListener turns SDK events into
 * click, impression and failure reports. A successful render is cached in cacheBannerView, which
 * startShowBannerAd later adds to the slot on the UI thread. The timeout flag and context from the
 * base class are checked at each async step, and onFinishClearCache releases the listeners and the
 * ad.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ads.utils.AdsLog;
import com.jh.view.NativeAdRenderer;

public class A4gNativeBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID= 144;
    private String mPid;
    /**
     * Set when a click is reported, so that onAdClicked and onAdOpened together report at most one
     * click per loaded ad; cleared each time a new ad is accepted.
     */
    private boolean mHasBannerClick = false;
    private NativeAd mNativeAd;
    private NativeAdView nativeAdView;
    /**
     * Renderer currently being built, kept so requestTimeOut can pass the timeout on to it;
     * cacheBannerView below is set only once a render succeeds.
     */
    private NativeAdRenderer nativeBannerView;
    private NativeAdRenderer cacheBannerView;

    public A4gNativeBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardAdzConfig, PlatformWeight platformWeight, AdCoreListener mAdListener) {
        super(viewGroup, context, rewardAdzConfig, platformWeight, mAdListener);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------A4g Native Banner " + msg);
    }

    /**
     * @Method: onFinishClearCache()
     * @function: 清除缓存
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Drops the callback objects and destroys the loaded ad so the SDK releases its resources;
        // the cached rendered view is dropped too, so startShowBannerAd adds nothing afterwards.
        if(nativeAdLoadedListener != null){
            nativeAdLoadedListener = null;
        }
        if(adListener != null){
            adListener = null;
        }
        if(mNativeAd != null){
            mNativeAd.destroy();
        }
        if(cacheBannerView != null){
            cacheBannerView = null;
        }

    }

    /**
     *
     * @Method: startRequestAd()
     * @function: 加载广告
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        hideCloseBtn();
        // adIdVals must hold at least two comma-separated entries, and only the first two are
        // joined back with a comma to form the id given to the loader and the request. For example
        // "a,b,c" gives "a,b", while "a" makes the request fail at once.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : "+ids);
        if(ids.length >= 2){
            mPid = ids[0] + "," + ids[1];
        }else{
            return false;
        }
        log("pid : "+mPid);
        // The context is cast to Activity here and in every later check, so the adapter requires
        // an Activity context.
        if (TextUtils.isEmpty(mPid) || ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not yet initialised, initialisation is started and this attempt reports
        // no request; a later call can proceed once init is done.
        if(!AdmobInitManager.getInstance().isInit()){
            AdmobInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        log("start request");
        AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
        // Image assets are requested as drawables rather than URLs, which the loaded-ad callback
        // relies on when it passes getImages().get(0).getDrawable() to the renderer.
        AdLoader adLoader = builder.forNativeAd(nativeAdLoadedListener)
                .withAdListener(adListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(false)
                        .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                        .setRequestMultipleImages(true)
                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                        .build())
                .build();
        adLoader.loadAd(getRequest(ctx));
        return true;
    }

    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            log("onNativeAdLoaded");
            // Results that arrive after the timeout or after the Activity is finishing are dropped
            // without any failure report.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("requestNativeAds unifiedNativeAd " + unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() " + unifiedNativeAd.getImages() );
            log("requestNativeAds unifiedNativeAd.getHeadline() " + unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() " + unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() " + unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() " + unifiedNativeAd.getBody());
            // Each rejected ad reports a failure and stops; the image check comes last and
            // guarantees getImages().get(0) exists for the renderer.
            if(unifiedNativeAd.getHeadline() == null){
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if(unifiedNativeAd.getCallToAction() == null){
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            if(unifiedNativeAd.getMediaContent() != null && unifiedNativeAd.getMediaContent().hasVideoContent()){
                log("mediaView getMediaContent " + unifiedNativeAd.getMediaContent().hasVideoContent());
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }

            if(unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().size() == 0 ){
                log("requestNativeAds unifiedNativeAd.getImages() is null");
                notifyRequestAdFail("onAdFailedToLoad");
                return;
            }
            log("requestNativeAds success");

            mNativeAd = unifiedNativeAd;
            // The response id, when the SDK supplies one, is recorded as the creative id.
            ResponseInfo info = unifiedNativeAd.getResponseInfo();
            if(info != null){
                String creativeId = info.getResponseId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
            }
            // A new ad starts with no reported click.
            mHasBannerClick = false;
            // Plain TextViews are registered as the headline, body and call-to-action views so the
            // SDK binds them to this ad; the renderer then gets the same views to lay out and
            // fill.
            nativeAdView = new NativeAdView(ctx);
            MediaView mediaView = new MediaView(ctx);
            mediaView.setMediaContent(mNativeAd.getMediaContent());
            nativeAdView.setMediaView(mediaView);
            TextView mTitle= new TextView(ctx);
            nativeAdView.setHeadlineView(mTitle);
            TextView mDesc = new TextView(ctx);
            nativeAdView.setBodyView(mDesc);
            TextView mIconView = new TextView(ctx);
            nativeAdView.setCallToActionView(mIconView);
            nativeAdView.setNativeAd(mNativeAd);
            // Checked again because the ad may have timed out or the Activity closed while the
            // views were being built.
            if(!isTimeOut && ctx != null && !((Activity)ctx).isFinishing() ) {
                // The description falls back to the headline when the body is empty, and the first
                // image is used as the main drawable.
                nativeBannerView = new NativeAdRenderer.RenderBuilder().setRenderType(1)
                        .setNativeAdLayout(nativeAdView)
                        .setMediaView(mediaView)
                        .setTitle(mNativeAd.getHeadline())
                        .setTitleView(mTitle)
                        .setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody() : mNativeAd.getHeadline())
                        .setDescView(mDesc)
                        .setCtaText(mNativeAd.getCallToAction())
                        .setActionView(mIconView)
                        .setMediaLayoutType(0)
                        .setFixType(2)
                        .setMainDrawable(mNativeAd.getImages().get(0).getDrawable())
                        .build(ctx);
                // Rendering reports back through this listener: failure is reported as a failed
                // load, and success caches the rendered view before announcing that the request
                // succeeded.
                nativeBannerView.render(new NativeAdRenderer.RenderListener() {
                    @Override
                    public void onRenderFail(String s) {
                        log("render fail");
                        notifyRequestAdFail("onAdFailedToLoad");
                    }

                    @Override
                    public void onRenderSuccess(NativeAdRenderer customerAdView) {
                        cacheBannerView = customerAdView;
                        notifyRequestAdSuccess();
                    }
                });
            }
        }
    };
    private AdListener adListener = new AdListener(){
        @Override
        public void onAdClicked() {
            // Code to be executed when the user clicks on an ad.
            log("onAdClicked");
            // Clicks can arrive through both this callback and onAdOpened, so the shared flag
            // stops a second notification for the same ad.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
            log("onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            // Code to be executed when an ad request fails.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            log("FailedToLoad = " + adError.getCode());
            notifyRequestAdFail("FailedToLoad = " + adError.getCode());
        }

        @Override
        public void onAdImpression() {
            // Code to be executed when an impression is recorded
            // for an ad.
            log("onAdImpression");
            // The SDK's recorded impression is what reports the ad as shown, not the call that
            // adds the view.
            notifyShowAd();
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            log("onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            log("Opened");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };

    private AdRequest getRequest(Context context) {
        // The request is built by AdmobManager using the same joined id given to the loader.
        return AdmobManager.getInstance().getRequest(context, null, mPid);
    }

    /**
     *
     * @Method: requestTimeOut()
     * @function: 超时调用
     */
    @Override
    public void requestTimeOut() {
        log( "requestTimeOut");
        // The renderer is null until an ad has passed the checks, so a timeout before that only
        // logs.
        if(nativeBannerView != null){
            nativeBannerView.setTimeOut();
        }
    }

    /**
     *
     * @Method: startShowBannerAd()
     * @function: 展示广告
     */
    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( cacheBannerView != null){
                    addAdView(cacheBannerView);
                }
            }
        });
    }

    /**
     *
     * @Method: getCostomSkipOutTime()
     * @function: 自定义超时时间
     */
    @Override
    public int getCostomSkipOutTime() {
        // Value is in milliseconds: 10 * 1000 = 10000, that is ten seconds.
        return 10 * 1000;
    }
}
