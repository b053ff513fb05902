/*
 * Shows a Vungle native ad as a banner, rendered from its title, body, call-to-action text and
 * media. startRequestAd checks the Activity and the "appId,placementId" ids. If the SDK is not
 * initialized yet, it starts init without a listener and fails this request, so only a later
 * request loads. Otherwise loadAd attaches the shared mNativeAdListener and loads.
 * startShowBannerAd builds a NativeAdRenderer on the UI thread, and on render success registers
 * the layout for clicks and adds it to the banner container. onFinishClearCache drops the
 * listener, removes the layout and unregisters the ad.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.common.common.utils.CommonUtil;
import com.ads.utils.AdsLog;
import com.jh.view.NativeAdRenderer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注：注意，配置广告单元id时，appId和placementId以逗号分隔填写
 */
public class VungleNativeBannerAdapter extends DAUBannerAdapter {
    // 渠道ID
    public static final int ADPLAT_ID = 196;
    private static final String TAG = "------Vungle Native Banner ";
    private String placementId;
    /**
     * Replaced on every loadAd and nulled by onFinishClearCache; both the listener and the render
     * path read it.
     */
    private NativeAd mNativeAd;
    /**
     * Created anew for each render. Kept so onFinishClearCache can remove it from rootView.
     */
    private FrameLayout mBannerLayout;
    public VungleNativeBannerAdapter(ViewGroup parentView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, AdCoreListener listener) {
        super(parentView, ctx, adzConfig, adPlatConfig, listener);
    }

    @Override
    /**
     * 开始请求广告
     */
    public boolean startRequestAd() {
        // ctx must be an Activity, or this cast throws ClassCastException.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }

        String appId = ids[0];
        placementId = ids[1];
        log("广告开始 appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }
        // Init is started with a null listener, so nothing retries this load; the request returns
        // false and a later request finds the SDK ready.
        if(!VungleInitManager.getInstance().isInit()){
            VungleInitManager.getInstance().initSDK(ctx, ids[0], null);
            log(" vungle not init");
            return false;
        }
        loadAd();
        return true;
    }

    private void loadAd(){

        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(mNativeAdListener);
        mNativeAd.load(null);

    }
    /**
     * Kept as a field so onFinishClearCache can drop it; loadAd passes this same reference to each
     * new NativeAd.
     */
    NativeAdListener mNativeAdListener =new NativeAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                // When the inherited isTimeOut flag is set, a late load result is dropped, so
                // nothing is notified after the timeout path.
                if (isTimeOut){
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onAdLoaded ");
                String creId = "";
                if (baseAd !=null){
                    creId = baseAd.getCreativeId();
                }
                setCreativeId(creId);
                // Success needs a non-empty title, the same check startShowBannerAd makes before
                // rendering, because the title is the banner's main text.
                if (mNativeAd!=null && !TextUtils.isEmpty(mNativeAd.getAdTitle())){
                    notifyRequestAdSuccess();
                } else {
                    notifyRequestAdFail("ad title is empty");
                }

            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
            }

            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                // Guarded like onAdLoaded, so a late or post-finish failure is not reported.
                if (isTimeOut){
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onAdFailedToLoad "+vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                // A play error here reports no close, unlike the interstitial, which also notifies
                // close.
                notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
            }
    };

    //显示广告
    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the UI thread because onFinishClearCache may have nulled mNativeAd
                // in the meantime.
                if (mNativeAd!=null && !TextUtils.isEmpty(mNativeAd.getAdTitle())){
                    renderBannerView();
                }

            }
        });

    }



    private void renderBannerView(){
        // The media area is 100 by 56 dp, about a 16:9 ratio, converted to pixels for the
        // renderer.
        int mediaW = CommonUtil.dip2px(ctx, 100.0F);
        int mediaH = CommonUtil.dip2px(ctx, 56.0F);

        // The same MediaView goes to the renderer and to registerViewForInteraction, so the SDK
        // fills the view the renderer placed.
        MediaView mediaView =   new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);
        // render type 1 and media layout type 1 as configured for the banner style
        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer.RenderBuilder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
               .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(mediaH)
                .setMediaW(mediaW)
                .build(ctx);
        // A render failure is reported as a request failure, since at this point no banner view
        // exists to show.
        nativeAdRenderer.render(new NativeAdRenderer.RenderListener() {
            @Override
            public void onRenderFail(String errorMsg) {
                log("onRenderFail ");
                notifyRequestAdFail(errorMsg);
            }

            @Override
            public void onRenderSuccess(NativeAdRenderer view) {
                log("onRenderSuccess ");
                List<View> clickableViews = new ArrayList<>();
                // The whole layout is registered as clickable, so a tap anywhere on the banner
                // counts as an ad click.
                clickableViews.add(mBannerLayout);
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, clickableViews);
                // The renderer's own view is added, not mBannerLayout directly; the layout was
                // handed to the renderer as its root.
                addAdView(view);

            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Dropping the listener first means a later loadAd would attach a null listener.
        mNativeAdListener = null;
        if(rootView != null){
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd!=null){
            // The view is unregistered before the reference is cleared, releasing the SDK's hold
            // on the removed layout.
            mNativeAd.unregisterView();
            mNativeAd =null;
        }

    }


    private void log(String msg) {
        String tag = adPlatConfig.platformId + TAG;
        AdsLog.LogDByDebug(tag + msg);
    }
}
