/*
 * Wraps a Dravivan SDK native ad that is sold through a server-to-server bid and shows it in a
 * banner slot of DAUBannerAdapter. The bid steps match the other adapters: preLoadBid builds the
 * request from adIdVals, and onBidResult keeps the bid id and reports the price. startRequestAd
 * loads through an AdLoader, and the loaded NativeAd is built into a NativeAdRenderer from
 * code-made media, title, body and action views. Success is reported only after that render
 * succeeds and the renderer is cached. startShowBannerAd attaches the cached renderer on the UI
 * thread, and onFinishClearCache destroys the native ad and drops the cached views.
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
import android.widget.TextView;

import com.common.common.utils.CommonUtil;
import com.ads.utils.AdsLog;
import com.jh.view.NativeAdRenderer;
import com.dravivan.sdk.ad.nativead.AdLoader;
import com.dravivan.sdk.ad.nativead.NativeAd;
import com.dravivan.sdk.ad.nativead.NativeAdListener;
import com.dravivan.sdk.ad.nativead.NativeAdOptions;
import com.dravivan.sdk.ad.nativead.view.MediaView;
import com.dravivan.sdk.ad.nativead.view.NativeAdView;
import com.dravivan.sdk.ad.utils.AdSize;
import com.dravivan.sdk.ad.video.VideoOptions;
import com.dravivan.sdk.core.DravivanAds;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// NativeBanner
public class ZDravivanS2SNativeBannerAdapter extends DAUBannerAdapter {

    private final static String TAG = "------ZDravivan S2S NativeBanner ";
    public final static int ADPLAT_S2S_ID = 257;

    /**
     * 竞价返回的类
     */
    private BidResponseParser resultBidder;

    /**
     * Bid id from the latest bid response; it is passed into the native options and must be
     * non-empty for startRequestAd to load.
     */
    private String requestId;
    /**
     * Second comma-separated item of adIdVals, set by preLoadBid after the SDK is initialized.
     */
    private String placementId;

    /**
     * ZDravivan nativeBanner对象
     */
    private NativeAd mNativeAd;
    /**
     * Read only by onFinishClearCache, which removes it from rootView when it is set.
     */
    private NativeAdRenderer mNativeBannerView;

    public ZDravivanS2SNativeBannerAdapter(ViewGroup group, Context ctx, RewardAdzConfig rewardAdzConfig, PlatformWeight toponPlatform, AdCoreListener adListener) {
        super(group, ctx, rewardAdzConfig, toponPlatform, adListener);
    }

    @Override
    public void onBidResult(BidResponseParser resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        requestId = resultBidder.getBidId();
        notifyBidPrice(resultBidder.getCpm());
    }

    private void lodeBanner(String placementId) {
        // The requested size uses the same numbers as the media width and height that are later
        // passed to the renderer through CommonUtil.dip2px.
        int w = 100;
        int h = 56;
        // The load listener, the bid id and the required elements from the init manager are
        // attached to the native options rather than to the loader.
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setRequestId(requestId)
                .setAdSize(new AdSize(w, h))
                .setRequiredElements(ZDravivanInitManager.getInstance().getElementList())
                .setLoadListener(mNativeAdListener)
                .build();
        // Video creatives are asked to start muted.
        VideoOptions videoOpts = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        AdLoader adLoader = new AdLoader.Builder(ctx, placementId)
                .setNativeAdOptions(nativeAdOptions)
                .setVideoOptions(videoOpts)
                .build();
        adLoader.loadAd();
    }

    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoadSuccess(String placementId, NativeAd nativeAd) {

            // A non-null ad is kept in mNativeAd so onFinishClearCache can destroy it; success is
            // reported after rendering, not here.
            if (nativeAd != null) {
                log("onAdLoadSuccess ");
                mNativeAd = nativeAd;
                renderBannerView(nativeAd);
            } else {
                log("onAdLoadFailed ");
                notifyRequestAdFail("");
            }

        }

        @Override
        public void onAdLoadFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            // The formatted code and message go both to the log and to the base class.
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onAdDisplayed(String placementId) {
            log("onAdDisplayed ");
            // This is the only place this adapter sends the show event; startShowBannerAd does not
            // send one.
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(String placementId, com.dravivan.sdk.ad.utils.error.Error error) {
            log("onAdDisplayFailed ");
            // Forwards the SDK error code and message to the base class.
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdClicked(String placementId) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(String placementId) {
        }
    };

    /**
     * Renderer cached after a successful render; startShowBannerAd attaches it and
     * onFinishClearCache clears it.
     */
    private NativeAdRenderer cacheNativeBannerView = null;

    private void renderBannerView(NativeAd nativeAd) {
        // A load result that arrives after the timeout or while the activity is finishing is not
        // rendered and nothing is reported.
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // All views are created in code: the NativeAdView holds the ad, the MediaView shows its
        // media content, and three TextViews hold the headline, body and call to action.
        NativeAdView nativeAdView = new NativeAdView(ctx);
        nativeAdView.setNativeAd(nativeAd);
        MediaView mediaView = new MediaView(ctx);
        mediaView.setMediaContent(nativeAd.getMediaContent());
        TextView titleView = new TextView(ctx);
        TextView descView = new TextView(ctx);
        TextView actionView = new TextView(ctx);

        NativeAdRenderer.RenderBuilder renderBuilder = new NativeAdRenderer.RenderBuilder();
        renderBuilder.setRenderType(1)
                //设置广告区域布局
                .setNativeAdLayout(nativeAdView)
                //设置广告media区域的ui
                .setMediaView(mediaView)
                .setTitle(nativeAd.getHeadline())
                .setTitleView(titleView)
                .setDesc(nativeAd.getBody())
                .setDescView(descView)
                .setCtaText(nativeAd.getCallToAction())
                .setActionView(actionView)
                .setMediaLayoutType(1)
                .setMediaH(CommonUtil.dip2px(ctx, 56f))
                .setMediaW(CommonUtil.dip2px(ctx, 100f));
        // The builder is finished with ctx, and rendering reports back through the listener below.
        NativeAdRenderer renderer = renderBuilder.build(ctx);
        renderer.render(new NativeAdRenderer.RenderListener() {
            @Override
            public void onRenderSuccess(NativeAdRenderer nativeAdRenderer) {
                log("onRenderSuccess ");
                // The renderer is cached first and then registered with the SDK, with the media
                // view as media and the title, body and action views as clickable views; success
                // is reported only after that.
                cacheNativeBannerView = nativeAdRenderer;
                List<View> clickView = new ArrayList<>();
                clickView.add(titleView);
                clickView.add(descView);
                clickView.add(actionView);
                nativeAd.registerViewForInteraction(cacheNativeBannerView, mediaView, clickView);
                notifyRequestAdSuccess();
            }

            @Override
            public void onRenderFail(String msg) {
                // A render failure is reported as a load failure with the renderer's message.
                notifyRequestAdFail(msg);
                log("onRenderFail " + msg);
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        // Cleanup removes the attached view, destroys the native ad and clears the cached
        // renderer, each only when it is set, so repeated calls are harmless.
        if (rootView != null && mNativeBannerView != null) {
            rootView.removeView(mNativeBannerView);
            mNativeBannerView = null;
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    protected BidInfoBean preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] tokenArr = adPlatConfig.adIdVals.split(",");
        // adIdVals must hold at least two comma-separated items, e.g. "a,b" gives token a and
        // placement b; otherwise null is returned.
        if (tokenArr.length < 2) {
            return null;
        }

        // Until the SDK is initialized, this call starts initialization with the first item and
        // returns null, so no bid is made this round.
        if (!ZDravivanInitManager.getInstance().isInit()) {
            ZDravivanInitManager.getInstance().initSDK(ctx, tokenArr[0], null);
            return null;
        }

        placementId = tokenArr[1];
        long timestamp = System.currentTimeMillis();
        // One timestamp is shared by the bidding token and the request, and the fixed "163" fills
        // the placement id field.
        String seatId = DravivanAds.getBiddingToken(placementId, timestamp);
        return new BidInfoBean()
                .setTemplateId(tokenArr[0])
                .setNotifyUrl(placementId)
                .setPlacementId("163")
                .setAdType(adPlatConfig.platformId + "")
                .setSeatId(seatId)
                .setTimestamp(timestamp)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWinBid, double winnerPrice, String errorMsg, Map<String, Object> reqData) {
        // The base class handles the result first; the win or loss urls are sent only once a bid
        // response exists.
        super.receiveBidResult(isWinBid, winnerPrice, errorMsg, reqData);
        if (resultBidder == null) return;

        notifyDisplayWinner(isWinBid, resultBidder.getNotifyUrl(), resultBidder.getLossUrl(), winnerPrice, errorMsg);
    }

    @Override
    public boolean startRequestAd() {
        // A load needs a live Activity and a bid id; false means no request was started.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        lodeBanner(placementId);

        return true;
    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Attaches only after a successful render; no show event is sent here.
                if (cacheNativeBannerView != null) {
                    addAdView(cacheNativeBannerView);
                }
            }
        });
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }
}
