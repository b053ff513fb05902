/*
 * Bids for and renders a native banner from the com.facebook.ads SDK inside the DAUBannerAdapter
 * flow. preLoadBid builds the auction request and onBidResult keeps the won payload;
 * startRequestAd then loads a NativeBannerAd on the UI thread. When the SDK reports a load, the
 * listener checks the ad and initBannerView lays out advertiser name, social context, call to
 * action and a small media view through NativeAdRenderer. Success goes to the base class only
 * after rendering, and the rendered view is what startShowBannerAd places in rootView and
 * onFinishClearCache removes.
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

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.ads.utils.AdsLog;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.jh.view.NativeAdRenderer;

public class FacebookBKSNativeBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_BKS_ID = 854;
    private NativeBannerAd nativeBannerAd;
    private String mPlacementId;
    private BidResponseParser resultBidder;
    private String bidPayLoad = "";

    /**
     * Set only in onRenderSuccess, so until a render succeeds startShowBannerAd has nothing to
     * add; it is a view, as rootView adds and removes it.
     */
    private NativeAdRenderer bannerView;
    /**
     * Layout handed to the renderer, the AdOptionsView and registerViewForInteraction, so all
     * three work on the same container.
     */
    private NativeAdLayout bannerContainer;

    public FacebookBKSNativeBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight platformWeight, AdCoreListener coreListener) {
        super(rootView, ctx, adzConfig, platformWeight, coreListener);
    }

    private void log(String msg){
        String logTag = adPlatConfig.platformId + "------Facebook BKS Native Banner ";
        AdsLog.LogDByDebug(logTag + msg);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        this.bidPayLoad = this.resultBidder.getPayload();
        notifyBidPrice(this.resultBidder.getCpm());
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(rootView != null){
                    rootView.removeView(bannerView);
                }
                if(nativeBannerAd != null){
                    nativeBannerAd.destroy();
                    nativeBannerAd = null;
                }

            }
        });
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid");
        // Only a null context blocks the bid here; a finishing activity is checked later, in
        // startRequestAd.
        if(ctx == null){
            return null;
        }

        String spaceIds = adPlatConfig.adIdVals;
        String[] spaceIdArray = spaceIds.split(",");
        // The config must hold two or more comma-separated ids, and the first becomes the
        // placement: "123_456,abc" yields "123_456".
        if (spaceIdArray.length < 2) {
            return null;
        }

        if (!FacebookInitManager.getInstance().isInit()){
            log(" sdk no Init");
            FacebookInitManager.getInstance().initSDK(ctx, "" , null);
            return null;
        }

        mPlacementId = spaceIdArray[0];
        // part of the placement id before the first '_'
        String appId = mPlacementId.split( "_")[0];
        String seat = FacebookInitManager.getInstance().getFaceBookToken(ctx);
        if (TextUtils.isEmpty(seat)){
            return  null;
        }

        // Request payload is "facebook_" plus the platform id; it hides the field holding the
        // server payload.
        String bidPayLoad = "facebook_" + adPlatConfig.platformId;
        // Flags are the fixed 3 here, where the other two adapters pass adzConfig.adzType.
        return new BidInfoBean().setBidPayload(bidPayLoad)
                .setPlacementId(PriceFormatter.convertPlatId(adPlatConfig.platformId))
                .setTemplateId(appId).setNotifyUrl(mPlacementId).setSeatId(seat).setStatus(0)
                .setFlags(3).setAdzTag("FB Ad Impression");
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Returns false when there is no live activity; otherwise true at once, before the ad even
        // exists, because creation and loading are posted to the UI thread.
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new ad per request, loaded with the won payload; its results come back
                    // through listener.
                    nativeBannerAd = new NativeBannerAd(ctx, mPlacementId);
                    NativeAdBase.NativeLoadAdConfig loadAdConfig = nativeBannerAd.buildLoadAdConfig()
                            .withAdListener(listener)
                            .withBid(bidPayLoad)
                            .build();
                    nativeBannerAd.loadAd(loadAdConfig);
                }
            });
            return true;
        }
        return false;
    }

    NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            log(" onError "+ adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(final Ad ad) {
            log(" onAdLoaded ");
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A callback for an ad that a newer request replaced, or one that reports
                    // loaded but is not, becomes a "load null" failure instead of a render.
                    if (nativeBannerAd != null && nativeBannerAd == ad){
                        if(nativeBannerAd.isAdLoaded()){
                            initBannerView();
                        } else {
                            notifyRequestAdFail("load null");
                        }
                    } else {
                        notifyRequestAdFail("load null");
                    }

                }
            });
        }

        @Override
        public void onAdClicked(Ad ad) {
            log(" onAdClick ");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            log(" onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            log(" onMediaDownloaded ");
        }
    };

    private  void initBannerView(){
        // Drops any registration from an earlier render before new views are built for this ad.
        nativeBannerAd.unregisterView();
        bannerContainer = new NativeAdLayout(ctx);
        MediaView mediaView=  new MediaView(ctx);

        AdOptionsView adOptionsView = new AdOptionsView(ctx, nativeBannerAd, bannerContainer);

        // Title, description and button text come from advertiser name, social context and call to
        // action; the media view is square, 30 on each side through CommonUtil.dip2px.
        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer.RenderBuilder()
                .setRenderType(1)
                .setNativeAdLayout(bannerContainer)
                .setMediaView(mediaView)
                .setTitle(nativeBannerAd.getAdvertiserName())
                .setDesc(nativeBannerAd.getAdSocialContext())
                .setCtaText(nativeBannerAd.getAdCallToAction())
                .setAdOptionsView(adOptionsView)
                .setMediaLayoutType(1)
                .setMediaW(CommonUtil.dip2px(ctx, 30))
                .setMediaH(CommonUtil.dip2px(ctx, 30))
                .build(ctx);
        nativeAdRenderer.render(new NativeAdRenderer.RenderListener() {
            @Override
            public void onRenderSuccess(NativeAdRenderer renderer) {
                log( " onRenderSuccess");
                // Registration waits until the layout exists, so the SDK tracks clicks and
                // impressions on the rendered container with its media view.
                nativeBannerAd.registerViewForInteraction(bannerContainer, mediaView);
                bannerView = renderer;
                // This, not onAdLoaded, is where load success is reported, so the base class only
                // sees success with a view ready to show.
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
                // A render failure counts as a failed request.
                notifyRequestAdFail("render fail");
            }
        });
    }

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return ;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" rootView:" + rootView + " bannerView:" + bannerView);
                if(rootView != null && bannerView != null){
                    // Previous content is cleared first; the banner then fills the width, wraps
                    // its height and is centred.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    rootView.addView(bannerView, layoutParams);
                }
            }
        });
    }

}
