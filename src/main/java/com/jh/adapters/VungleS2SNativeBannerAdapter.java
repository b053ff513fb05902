/*
 * Bids through Vungle's server-to-server flow for a banner slot and shows the result as a native
 * ad drawn into a banner layout. The bid steps follow the other Vungle adapters: preLoadBid builds
 * the request, onBidResult stores the payload and price, and receiveBidResult reports the outcome.
 * Unlike them, this adapter sends status 0. startRequestAd loads a NativeAd from the payload.
 * startShowBannerAd then renders the title, body, call-to-action and a MediaView with
 * NativeAdRenderer and adds the result to the banner. onFinishClearCache undoes this by removing
 * the layout and unregistering the ad. Load callbacks are dropped after a timeout or once the
 * Activity is finishing.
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

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdRenderer;
import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VungleS2SNativeBannerAdapter extends DAUBannerAdapter
{

    /**
     * Second comma-separated config value, set by preLoadBid and used when the NativeAd is built.
     */
    private String placementId = null;

    private static final String TAG = "------Vungle S2S Native Banner ";
    public static final int ADPLAT_S2S_ID = 195;

    private NativeAd mNativeAd;
    private BidResponseParser resultBidder;
    private String adMarkup;

    /**
     * Kept after rendering so onFinishClearCache can remove this exact layout from rootView.
     */
    private FrameLayout mBannerLayout;

    public VungleS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardAdzConfig, PlatformWeight platformWeight, AdCoreListener adCoreListener)
    {
        super(viewGroup, context, rewardAdzConfig, platformWeight, adCoreListener);
    }

    @Override
    protected BidInfoBean preLoadBid()
    {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // For "x,y", x initializes the SDK and becomes the template id, and y becomes the
        // placement. Fewer than two parts means no bid.
        String[] sp = adPlatConfig.adIdVals.split(",");
        if (sp.length < 2)
        {
            return null;
        }
        placementId = sp[1];
        // If the SDK is not ready, initialization starts and this round returns null. A later call
        // bids once isInit is true.
        if (!VungleInitManager.getInstance().isInit())
        {
            VungleInitManager.getInstance().initSDK(ctx,sp[0],null);
            log(" vungle s2s not init");
            return null;
        }
        String token = VungleAds.getBiddingToken(UserAppHelper.curApp().getApplicationContext());
        // The setters take the values as written. Status is 0 here, where the interstitial
        // adapters pass 1.
        BidInfoBean bidInfoBean = new BidInfoBean()
                .setTemplateId(sp[0])
                .setNotifyUrl(placementId)
                .setPlacementId(PriceFormatter.format(7))
                //广告源id
                .setAdType(PriceFormatter.format(adPlatConfig.platformId))
                .setStatus(0)
                .setSeatId(token)
                .setSdkVersion(adzConfig.adzCode)
                .setFlags(adzConfig.adzType);
        return bidInfoBean;
    }


    @Override
    public void onBidResult(BidResponseParser resultBidder)
    {
        log(" onBidResult");
        // Stored before the price is reported, so the payload and URLs exist for whatever follows.
        this.resultBidder=resultBidder;
        adMarkup=resultBidder.getPayload();
        notifyBidPrice(resultBidder.getCpm());//投标价格
    }

    @Override
    public void receiveBidResult(boolean isWin, double loseBid, String lossNotificationUrl, Map<String, Object> extra)
    {
        super.receiveBidResult(isWin,loseBid,lossNotificationUrl,extra);
        // Skips URL reporting when no bid result was stored.
        if(resultBidder==null)return;
        //上报结果
        notifyDisplayWinner(isWin,resultBidder.getNotifyUrl(),resultBidder.getLossUrl(),loseBid,lossNotificationUrl);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Clearing releases the listener reference, detaches the banner layout from rootView when
        // present, and unregisters the native ad's views before dropping it.
        mNativeAdListener = null;//解除监听
        if (rootView != null)
        {
            rootView.removeView(mBannerLayout);
        }
        if (mNativeAd != null)
        {
            mNativeAd.unregisterView();//释放原生广告资源
            mNativeAd = null;
        }
    }

    @Override
    public boolean startRequestAd()
    {
        log(" 广告开始");
        // No NativeAd is created for a null or finishing Activity, and false is returned.
        if(ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        mNativeAd = new NativeAd(ctx, placementId);
        mNativeAd.setAdListener(mNativeAdListener);
        // The bid payload is loaded directly, and the outcome arrives through mNativeAdListener.
        mNativeAd.load(adMarkup);
        return true;
    }

    NativeAdListener mNativeAdListener = new NativeAdListener()
    {

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd)
        {
            // A load that finishes after the request timed out, or after the Activity began
            // finishing, reports nothing, so no late success reaches the base class.
            if(isTimeOut)return;
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdLoaded ");
            setCreativeId(baseAd!=null? baseAd.getCreativeId():"");//创意标识
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd)
        {
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd)
        {
            log("onAdImpression ");
            notifyShowAd();
        }

        // The end event is only logged and sends no close notification.
        @Override
        public void onAdEnd(@NonNull BaseAd baseAd)
        {
            log("onAdEnd ");

        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd)
        {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError)
        {
            // Play failures report only a show error, with no close.
            notifyShowAdError(adError.getCode(),adError.getErrorMessage());
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd)
        {

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError)
        {
            // The same timeout and finishing guards as onAdLoaded keep late failures from being
            // reported.
            if(isTimeOut)return;
            if(ctx == null || ((Activity) ctx).isFinishing()){
                return;
            }
            log("onAdFailedToLoad " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorMessage());
        }
    };

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ad with an empty title counts as unusable, so nothing is rendered and no
                // callback fires.
                if (mNativeAd == null ||
                        TextUtils.isEmpty(mNativeAd.getAdTitle())) {//需要判断广告时候有效
                    return;
                }
                renderBannerView();
            }
                });
    }

    /**
     * 渲染并显示banner广告
     */
    private void renderBannerView()
    {
        // A new MediaView and FrameLayout are created for each render, replacing the earlier
        // mBannerLayout reference.
        final MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);

        // The media area is 100 by 56 dp, converted to pixels for the current screen density.
        NativeAdRenderer.RenderBuilder renderBuilder = new NativeAdRenderer.RenderBuilder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(CommonUtil.dip2px(ctx, 56.0F))
                .setMediaW(CommonUtil.dip2px(ctx, 100.0F));
        renderBuilder.build(ctx).render(new NativeAdRenderer.RenderListener() {
            @Override
            public void onRenderSuccess(NativeAdRenderer nativeAdRenderer) {

                log("onRenderSuccess " );

                List<View> clickableViews = new ArrayList<>();
                // The whole banner layout is the only clickable view, so a tap anywhere on it
                // counts as an ad click.
                clickableViews.add(mBannerLayout);
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null,clickableViews);
                addAdView(nativeAdRenderer);

            }

            @Override
            public void onRenderFail(String s) {

                log("onRenderFail " );
                // A render failure is reported as a request failure, with the renderer's message.
                notifyRequestAdFail(s);
            }
        });
    }

    private void log(String msg)
    {
        // Every message carries the platform id and the native banner tag.
        String tag = adPlatConfig.platformId + TAG;
        LogUtil.LogDByDebug(tag + msg);
    }

}
