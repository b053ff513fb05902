/*
 * Runs one hot-splash ad slot. Platform adapters are built by reflection, and their load, show,
 * click and close events are relayed to a SplashListener, while the DAUGroupController base does
 * selection, bidding, showing and reporting. The constructor fills config, context, callback and
 * container before super.init and initBid, so these are set for any adapter created afterwards.
 * show() reports a request and then shows a loaded ad; if none is loaded it clears bid selection
 * and sends a close. Each close calls requestAdapters so the next ad starts loading.
 */
package com.jh.controllers;

import AdCallbacks.DAUHotSplashCoreListener;
import AdCallbacks.SplashListener;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;
import android.content.Context;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUHotSplashAdapter;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import java.util.List;

/***
 *  聚合广告控制
 */
public class HotSplashController extends DAUGroupController implements DAUHotSplashCoreListener {

    /**
     * Handed to every adapter as the first constructor argument.
     */
    ViewGroup container;

    Context context;
    SplashListener callback;

    public HotSplashController(ViewGroup container, InterstitialAdzConfig config, Context context, SplashListener callback) {
        this.config = config;
        this.context = context;
        this.callback = callback;
        this.container = container;
        // AdType labels the log lines, but the adapter list is looked up under the key
        // "hotSplash", not under AdType.
        this.AdType = "HotSplash";
        config.adType = "HotSplash";
        this.adapters = (List) AdsController.getInstance()
                .getAdapterClass().get("hotSplash");
        super.init(context);
        initBid(context);

    }

    String logTag4 = "DAUHotSplashController";

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight platformWeight) {
        DAUHotSplashAdapter adapter = null;
        try {
            // The container comes first. Adapters need a public constructor taking (ViewGroup,
            // Context, InterstitialAdzConfig, PlatformWeight, DAUHotSplashCoreListener), otherwise
            // null is returned.
            adapter = (DAUHotSplashAdapter) clazz.getConstructor(
                    ViewGroup.class,Context.class, InterstitialAdzConfig.class, PlatformWeight.class, DAUHotSplashCoreListener.class).newInstance(container,context, config, platformWeight, this);
        } catch (Exception e) {
            // The trace is printed and null is returned to the base for this platform.
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * 关闭的时候
     *
     * @param interstittialAdapter
     */
    @Override
    public void onCloseAd(DAUHotSplashAdapter interstittialAdapter) {
        // The listener hears the close first. The base then updates its state, and requestAdapters
        // begins loading the next ad.
        callback.onCloseAd();
        super.onAdClosed(interstittialAdapter);
        requestAdapters();


    }

    private void setBidClosed() {
        super.onAdClosed(adapter);
    }

    @Override
    public void onReceiveAdFailed(DAUHotSplashAdapter interstittialAdapter, String error) {
        // Unlike the icon and interstitial controllers, every single adapter failure is also
        // passed straight to the listener, not only the failure reported through
        // notifyReceiveAdFailed.
        log("onReceiveAdFailed ");
        super.onAdFailedToLoad(interstittialAdapter, error);
        callback.onReceiveAdFailed(error);
    }

    @Override
    public void notifyReceiveAdFailed(String msg) {
        callback.onReceiveAdFailed(msg);
    }

    @Override
    public void onBidPrice(DAUHotSplashAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(DAUHotSplashAdapter interstittialAdapter) {
        log("onReceiveAdSuccess");
        super.onAdLoaded(interstittialAdapter);
        callback.onReceiveAdSuccess();
    }

    /**
     * 显示的时候
     *
     * @param interstittialAdapter
     */
    @Override
    public void onShowAd(DAUHotSplashAdapter interstittialAdapter) {
        // Cancels the TimeShowRunnable armed in show()'s onAdSuccessShow, so it does not run once
        // the adapter reports the ad as shown.
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        callback.onShowAd();
        // Reported after the listener has been told.
        reportHotSplashBack();
    }


    public void reportHotSplashBack() {
        if (config == null)
            return;
        super.reportPlatformBack();


    }

    public void reportHotSplashRequest() {
        if (config == null)
            return;
        super.reportPlatformRequest();
    }

    @Override
    public void onClickAd(DAUHotSplashAdapter interstittialAdapter) {
        callback.onClickAd();
    }


    public void show() {
        // Without config the caller still gets a close event rather than nothing.
        if (config == null) {
            callback.onCloseAd();
            return;
        }
        reportHotSplashRequest();
        if (isLoaded()) {
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String s) {
                    callback.onCloseAd();
                }

                @Override
                public void onAdSuccessShow() {
                    // Arms TimeShowRunnable for getShowOutTime(); onShowAd removes it.
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            log(" show false to load ");
            // A bid marked as loaded while isLoaded() is false is cleared together with the
            // selected adapter, so later shows do not reuse that winner.
            if (isBidLoadSuccess()){
                setBidFalse();
                setSelectAdapter(null);
            }
            callback.onCloseAd();
        }
    }

    private void log(String s) {
        AdsLog.LogDByDebug(logTag4 + "-" + AdType + "-" + s);
    }


    public void remove() {

    }

}
