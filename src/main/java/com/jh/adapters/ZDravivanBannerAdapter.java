/*
 * Loads one non-refreshing banner from the Dravivan SDK and hands its view to the DAUBannerAdapter
 * base for display. startRequestAd splits the configured "appId,pid" string, makes sure the SDK is
 * initialized through the shared ZDravivanInitManager, and then calls lodeBanner. The SDK reports
 * back through mBannerAdListener, which keeps the ready view in bannerView and tells the base
 * class whether the request succeeded. startShowBannerAd later attaches that view on the UI
 * thread, and onFinishClearCache destroys the SDK banner and drops the view.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ads.utils.LogUtil;
import com.dravivan.sdk.ad.banner.BannerAd;
import com.dravivan.sdk.ad.banner.BannerAdListener;
import com.dravivan.sdk.ad.banner.BannerAdOptions;
import com.dravivan.sdk.ad.utils.error.Error;

public class ZDravivanBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_ID = 258;
    private static final String TAG = "------ZDravivan Banner ";

    /**
     * Ready view from onBannerAdReady; it is null before a successful load and after
     * onFinishClearCache, and in both cases startShowBannerAd shows nothing.
     */
    private View bannerView;

    private BannerAd mBannerAd;

    public ZDravivanBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig bannerAdzConfig,
                                 PlatformWeight adPlatConfig, AdCoreListener baseListener) {
        super(rootView, ctx, bannerAdzConfig, adPlatConfig, baseListener);
    }

    private void lodeBanner(String pid) {

        // Auto refresh is off, so each new banner comes only from an explicit startRequestAd call.
        BannerAdOptions bannerAdOptions = new BannerAdOptions.Builder(pid).setAutoRefresh(false).build();

        mBannerAd = new BannerAd(ctx, bannerAdOptions);
        mBannerAd.setAdListener(mBannerAdListener);

        mBannerAd.loadAd();
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(String pid, View view) {
            // Once isTimeOut is set or the activity is finishing, a late result is dropped and the
            // base class is not notified.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (view != null) {
                log("onBannerAdReady ");
                bannerView = view;
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                // A ready callback without a view is reported as a failed request, since there
                // would be nothing to show.
                notifyRequestAdFail("view is null");
            }
        }

        @Override
        public void onBannerAdShow(String s) {
            log("onBannerAdShow ");
        }

        @Override
        public void onBannerAdShowFailed(String s, Error error) {
            log("onBannerAdShowFailed: " + error.getCode() + ", message: " + error.getMessage());
            notifyShowAdError(error.getCode(), error.getMessage());
        }

        @Override
        public void onBannerAdClicked(String s) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(String s) {
            log("onBannerAdClosed: " + s);
        }

        @Override
        public void onBannerAdFailed(String pid, Error error) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "";
            if (error != null) {
                msg = "errcode: " + error.getCode() + " errMsg: " + error.getMessage();
            }
            log("onBannerAdFailed " + msg);
            notifyRequestAdFail("");
        }
    };
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");

        // The banner is detached from the container before it is destroyed, and the field is
        // cleared so a later call cannot reuse it.
        if (mBannerAd != null && rootView != null) {
            rootView.removeView(mBannerAd);
            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (bannerView != null) {
            bannerView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            log("startRequestAd ");
            // For "a1,p1" valsArr is ["a1","p1"]; a value without a comma has length 1 and fails
            // the request at once, and fields past the second are ignored.
            String[] valsArr = adPlatConfig.adIdVals.split(",");
            if (valsArr.length < 2) {
                log("参数配置错误 ");
                return false;
            }
            String mAppId = valsArr[0];
            String pid = valsArr[1];

            // When the SDK is not yet initialized, this call only starts init with no listener and
            // returns false; the banner is loaded by a later startRequestAd once isInit reports
            // true.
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
                    if (bannerView != null) {
                        showBannerView(bannerView);
                        notifyShowAd();
                    }
                }
            });
        }
    }

    private void showBannerView(View bannerView) {
        // A view can have only one parent, so it is detached from any earlier container before
        // addAdView attaches it again.
        if (bannerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            parent.removeView(bannerView);
        }
        addAdView(bannerView);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }
}
