/*
 * Loads a Yandex inline banner and puts it in the host's root view. startRequestAd reads the ad
 * unit id from the config and makes sure the SDK is ready. It then builds and loads a BannerAdView
 * on the UI thread and returns before the result arrives. The shared bannerAdEventListener reports
 * load, failure, impression and click to the base class. startShowBannerAd centres the loaded view
 * in the root view, and onFinishClearCache detaches and destroys it.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.utils.AdsLog;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

@Keep
public class YandexBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 844;
    private BannerAdView adView;
    /**
     * True only from the start of a request until the first load result or a cache clear, so at
     * most one load result is reported per request. It is volatile because the request, the
     * UI-thread runnables and the SDK callbacks all touch it.
     */
    private volatile boolean isCanRenderBanner = true;

    public YandexBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, AdCoreListener adListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adListener);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Yandex Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleared first so that an onAdLoaded arriving during teardown is not reported.
        isCanRenderBanner = false;
        if (bannerAdEventListener != null) {
            bannerAdEventListener = null;
        }
        if (rootView != null && adView != null) {
            rootView.removeView(adView);
        }
        if (adView != null) {
            // The listener is unregistered before destroy so the view holds no reference to this
            // adapter.
            adView.setBannerAdEventListener(null);
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        isCanRenderBanner = true;
        final String mPid;
        // adIdVals is comma-separated and only the second entry is the ad unit id, so "a,b" gives
        // "b". split drops trailing empty entries, so "a," has length 1 and the request fails.
        String[] idValues = adPlatConfig.adIdVals.split(",");
        if (idValues.length < 2) {
            return false;
        }
        mPid = idValues[1];
        log(": " + adPlatConfig.adIdVals);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx is cast to Activity, so the adapter must be built with an Activity context.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            if (!YandexInitManager.getInstance().isInit()) {
                // SDK not ready yet: start initialization and fail this request
                YandexInitManager.getInstance().initSDK(ctx, "", null);
                return false;
            } else {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView = new BannerAdView(ctx);
                        adView.setAdUnitId(mPid);
                        adView.setAdSize(BannerAdSize.inlineSize(ctx, 320, 50));
                        adView.setBannerAdEventListener(bannerAdEventListener);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                    }
                });
                return true;
            }
        }
        return false;
    }

    BannerAdEventListener bannerAdEventListener = new BannerAdEventListener() {
        @Override
        public void onAdLoaded() {
            // isTimeOut comes from the base class, and once set, late loads are ignored.
            if (isTimeOut) return;
            if (ctx != null && !((Activity) ctx).isFinishing() && adView != null && isCanRenderBanner) {
                log("onLoad");
                // Resetting the flag means a second onAdLoaded for the same view is not reported
                // again.
                isCanRenderBanner = false;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
            // The flag is cleared before the timeout check, so even a timed-out request cannot
            // report a later load.
            isCanRenderBanner = false;
            if (isTimeOut) return;
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                String errorCode = "onError:" + adRequestError.getDescription();
                log(errorCode);
                notifyRequestAdFail(errorCode);
            }
        }

        @Override
        public void onImpression(@Nullable ImpressionData impressionData) {
            log("onImpression");
            notifyShowAd();
        }

        @Override
        public void onLeftApplication() {
            log("onLeftApplication");

        }

        @Override
        public void onReturnedToApplication() {
            log("onReturnedToApplication");

        }

        @Override
        public void onAdClicked() {
            log("onClick");
            notifyClickAd();
        }
    };


    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adView is null when nothing was requested or the cache was cleared, and then
                    // nothing is added.
                    if (adView != null) {
                        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(adView,adParams);
                    }
                }
            });
        }
    }
}
