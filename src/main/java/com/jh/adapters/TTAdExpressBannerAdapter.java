/*
 * Loads a 320x50 banner through the PAGBannerAd SDK and passes its view to the shared banner
 * container. startRequestAd reads the app and placement ids from the config. On first use it
 * starts SDK initialization and fails that attempt; otherwise it requests a banner whose result
 * arrives in loadListener. onAdLoaded stores the ad, wires show, click and close callbacks to the
 * base notifications, and reports success, with a price when bidding. startShowBannerAd later
 * moves the stored banner view into a new centred layout on the UI thread, and onFinishClearCache
 * destroys the ad.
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

import androidx.annotation.Keep;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.LogUtil;

@Keep
public class TTAdExpressBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 681;//平台id号
    public final static int ADPLAT_C2S_ID = 818;//C2S广告源
    /**
     * Static, so all instances share it; log rewrites it on each call from the calling instance's
     * platform id and bidding mode.
     */
    private static String TAG = ADPLAT_ID + "------TTAd Express Banner ";
    private PAGBannerAd mTtNativeExpressAd;

    public TTAdExpressBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardConfig, PlatformWeight platWeight, AdCoreListener ydplatform) {
        super(viewGroup, context, rewardConfig, platWeight, ydplatform);
    }


    private void log(String msg) {
        if (isBidding()) {
            TAG = adPlatConfig.platformId + "------TTAd Express C2S Banner ";
        } else {
            TAG = adPlatConfig.platformId + "------TTAd Express Banner ";
        }
        LogUtil.LogDByDebug(TAG + msg);
    }


    @Override
    public void onFinishClearCache() {
        if (loadListener != null) {
            loadListener = null;
        }
        // Destroying frees the SDK ad; nulling it means a later startShowBanner adds no view.
        if (null != mTtNativeExpressAd) {
            mTtNativeExpressAd.destroy();
            mTtNativeExpressAd = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals must hold the app id, then the placement id, separated by a comma; "a,b" gives
        // app id a and placement b. Fewer entries or an empty value fail the request.
        final String ids[] = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length < 2) {
            return false;
        }

        String appid = ids[0];
        final String ttpid = ids[1];
        log("appid : " + appid);
        log("pid : " + ttpid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(ttpid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // While the SDK is not initialized, this request only starts initialization and reports
        // false; the actual load needs a later request once isInit is true.
        if (!TTInitManager.getInstance().isInit()) {
            TTInitManager.getInstance().initSDK(ctx, appid, null);
            return false;
        }
        // The result arrives through loadListener; true only means the request was sent.
        PAGBannerAd.loadAd(ttpid, new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50), loadListener);
        return true;
    }

    //开始展示广告的回调方法
    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startShowBanner();
            }
        });
    }

    private void startShowBanner() {
        // A new wrapper is built for each show, so repeated shows never reuse an old container.
        ViewGroup rootview = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, 50));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        if (mTtNativeExpressAd != null) {
            if (mTtNativeExpressAd.getBannerView() != null) {
                //移除上一个容器的view
                ViewGroup parent = (ViewGroup) mTtNativeExpressAd.getBannerView().getParent();
                // A view can have only one parent, and addView throws if the banner is still
                // attached elsewhere, so it is detached first.
                if (parent != null) {
                    parent.removeView(mTtNativeExpressAd.getBannerView());
                }
                rootview.addView(mTtNativeExpressAd.getBannerView(), layoutParams);
                addAdView(rootview);
            }
        }
    }

    PAGBannerAdLoadListener loadListener = new PAGBannerAdLoadListener() {
        @Override
        public void onError(final int code, final String message) {
            // Results that arrive after the base marks a timeout, or after the activity finishes,
            // are ignored.
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                String msg = "paramInt : " + code + " paramString : " + message;
                log(" 请求失败 msg : " + msg);
                notifyRequestAdFail(msg);
            }
        }

        @Override
        public void onAdLoaded(PAGBannerAd ad) {
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                if (ad == null) {
                    return;
                }
                log(" onAdLoaded ");
                // Stored here so startShowBanner and onFinishClearCache can reach the loaded
                // banner.
                mTtNativeExpressAd = ad;
                mTtNativeExpressAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {

                    // 广告展示回调
                    @Override
                    public void onAdShowed() {
                        log("onAdShowed");
                        notifyShowAd();
                    }

                    // 广告点击回调
                    @Override
                    public void onAdClicked() {
                        notifyClickAd();
                    }

                    // 广告关闭回调
                    @Override
                    public void onAdDismissed() {
                        notifyCloseAd();
                    }


                });

                if (isBidding()) {
                    //竞价广告
                    Object price = mTtNativeExpressAd.getMediaExtraInfo().get("price");
                    double priceDouble = PriceFormatter.toDouble(price);
                    // The SDK's price from media extra info is divided by 1000 before it is
                    // reported; for example, a price of 1500 is reported as 1.5.
                    double bidPrice =priceDouble/1000.0;
                    notifyRequestAdSuccess(bidPrice);
                } else {
                    //非竞价广告
                    notifyRequestAdSuccess();
                }
            }
        }
    };

}
