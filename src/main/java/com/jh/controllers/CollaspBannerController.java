/*
 * Controls a collapsible banner loaded through the group controller and shown in a single
 * BannerClickLayout shared by every adapter. The constructor fetches the adapter list under
 * "collaspBanner", then changes AdType according to config.retryCount2. show() displays a loaded
 * adapter and arms a show-timeout runnable. When retryCount2 is 1, it also arms hideRunnable,
 * which removes the banner after rewardAmount seconds and notifies the CollaspBannerListener.
 * Adapter callbacks are relayed to listener, which is called without null checks.
 */
package com.jh.controllers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUCollaspBannerAdapter;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;
import com.jh.view.BannerClickLayout;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 缩放 banner
 */
public class CollaspBannerController extends DAUGroupController implements AdCallbacks.CollaspBannerListener2 {

    Context context;
    AdCallbacks.BannerAdListener2 listener;
    /**
     * Parent view handed to every adapter; hideBanner empties and detaches it but keeps the
     * instance for reuse.
     */
    BannerClickLayout adView;
    String tag = "DAUCollaspBannerController";

    /**
     * Notified after hideRunnable hides the banner; may be null.
     */
    private AdCallbacks.CollaspBannerListener collaspBannerShowListener;
    /**
     * Posted by show only for retryCount2 == 1; runs on mHandler, hides the banner, then notifies
     * collaspBannerShowListener.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            log("HiddenCollaspBannerRunable run");
            hideBanner();
            if (collaspBannerShowListener != null) {
                collaspBannerShowListener.onCollaspBannerResult();
            }
        }
    };

    public CollaspBannerController(RewardAdzConfig config, Context context, AdCallbacks.BannerAdListener2 intersCallBack) {
        this.config = config;
        this.context = context;
        this.listener = intersCallBack;
        AdType = "collaspBanner";
        // config.sign and the adapter-list key take the original "collaspBanner" value before
        // AdType is rewritten below.
        config.sign = AdType;
        adapters = (List) AdsController.getInstance().getAdapterClass().get(AdType);
        // Only the values 1 and 2 change AdType; any other value leaves it as "collaspBanner".
        if (config.retryCount2 == 1) {
            AdType = "collasp banner";
        } else if (config.retryCount2 == 2) {
            AdType = "banner3";
        }
        super.init(context);
        initBid(context);
        // Created once; newDAUAdsdapter passes this same layout to every adapter.
        if (adView == null) {
            adView = new BannerClickLayout(context);
        }
        // Posted for getShowOutTime() after a successful show unless onShowAd cancels it first;
        // when it fires, it tells the showing adapter that its show timed out.
        this.TimeShowRunnable = new Runnable() {
            @Override
            public void run() {
                if (showingAdapter != null) {
                    int platId = showingAdapter.getAdPlatId();
                    log("TimeShowRunnable platId " + platId);
                    showingAdapter.notifyShowTimeOut();
                }
            }
        };
    }

    private void reportIntersBack() {
        log(" reportIntersBack");
        // The platform back report is skipped when config is null.
        if (config == null) {
            return;
        }
        this.reportPlatformBack();

    }

    private void reportIntersRequest() {
        log(" reportIntersRequest");
        this.reportPlatformRequest();
    }

    /**
     * Hides the banner and drops the context; listener and adView stay set.
     */
    public void destroy() {
        log("destroy");
        hideBanner();
        context = null;
    }

    /**
     * 隐藏 banner
     */
    public void hideBanner() {
        log("close " + showingAdapter);
        if (showingAdapter != null) {
            showingAdapter.finish();
        }
        if (adView != null) {
            adView.removeAllViews();
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
        // hideRunnable is cancelled only under the same condition as in show, where it is posted.
        if (mHandler != null && (config == null || ((RewardAdzConfig) config).retryCount2 == 1)) {
            mHandler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> receivelAdapterClass, PlatformWeight receivelPlatformWeight) {
        DAUCollaspBannerAdapter receivelAdapter = null;
        try {

            // Needs a public constructor taking (ViewGroup, Context, RewardAdzConfig,
            // PlatformWeight, CollaspBannerListener2); otherwise null is returned after the trace
            // is printed.
            Constructor<?> constructor = receivelAdapterClass.getConstructor(ViewGroup.class, Context.class, RewardAdzConfig.class, PlatformWeight.class, AdCallbacks.CollaspBannerListener2.class);
            receivelAdapter = (DAUCollaspBannerAdapter) constructor.newInstance(adView, context, config, receivelPlatformWeight, this);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return receivelAdapter;
    }

    @Override
    public void notifyReceiveAdFailed(String erroCode) {
        log(" notifyReceiveAdFailed");
        listener.onReceiveAdFailed(erroCode);
    }

    @Override
    public void onCloseAd(DAUCollaspBannerAdapter adapter) {
        log(" onCloseAd");
        listener.onCloseAd();
        // After relaying the close, the base controller records it and requestAdapters starts
        // loading the next banner.
        onAdClosed(adapter);
        this.requestAdapters();
    }

    @Override
    public void onReceiveAdFailed(DAUCollaspBannerAdapter adapter, String erroCode) {
        log("onReceiveAdFailed ");
        onAdFailedToLoad(adapter, erroCode);
        listener.onReceiveAdFailed(erroCode);
    }

    @Override
    public void onReceiveAdSuccess(DAUCollaspBannerAdapter adapter) {
        log("onReceiveAdSuccess");
        onAdLoaded(adapter);
        listener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(DAUCollaspBannerAdapter adapter) {
        // A real show cancels the timeout armed in onAdSuccessShow before the platform back is
        // reported.
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        this.reportIntersBack();
        listener.onShowAd();
    }

    public void show() {
        // Without config, the caller sees an immediate close rather than a failure.
        if (config == null) {
            listener.onCloseAd();
            return;
        }

        if (isLoaded()) {
            log(" show ");
            super.show(new DAUGroupController.ShowCallback() {
                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                    if (mHandler != null && (config == null || ((RewardAdzConfig) config).retryCount2 == 1)) {
                        // The 30 000 ms default applies only when config is null; otherwise
                        // rewardAmount is read as seconds and truncated, e.g. 12.3456 gives
                        // 12345.6, which becomes 12345 ms.
                        int refreshTime = 30 * 1000;
                        if (config != null) {
                            refreshTime = new Double(1000.0 * ((RewardAdzConfig) config).rewardAmount).intValue();
                        }
                        log(" CollaspBanner refreshTime " + refreshTime);
                        // Removing before posting keeps at most one hide pending.
                        mHandler.removeCallbacks(hideRunnable);
                        mHandler.postDelayed(hideRunnable, refreshTime);
                    }
                }

                @Override
                public void onAdFailedToShow(String errorCode) {
                    listener.onReceiveAdFailed(errorCode);
                }
            });

        } else {
            log(" show false to load ");
            // When nothing is loaded, a leftover successful bid is reset and the selected adapter
            // cleared, then the caller gets onCloseAd.
            if (isBidLoadSuccess()) {
                setBidFalse();
                setSelectAdapter(null);
            }
            listener.onCloseAd();
        }
    }

    private void log(String msg) {

        // The prefix includes the current AdType, so the retryCount2 variants log under their own
        // names.
        AdsLog.LogDByDebug(tag + "-" + AdType + "-" + msg);
    }

    @Override
    public void close() {
        super.close();

    }

    /**
     * Callers add this layout to their own hierarchy; hideBanner detaches it again.
     */
    public RelativeLayout getAdView() {
        return adView;
    }

    @Override
    public void onBidPrice(DAUCollaspBannerAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }

    @Override
    public void onClickAd(DAUCollaspBannerAdapter adapter) {
        listener.onClickAd();
    }

    public void setCollaspBannerShowListener(AdCallbacks.CollaspBannerListener collaspBannerShowListener) {
        this.collaspBannerShowListener = collaspBannerShowListener;
    }
}
