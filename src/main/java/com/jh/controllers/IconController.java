/*
 * Runs an icon ad slot. Adapters are built by reflection with a NativeAdzConfig, their events go
 * to an IconListener, and DAUGroupController does loading, bidding, showing and reporting. show()
 * first asks for a fresh load through iconRequest when no ad is ready and the last request round
 * has finished, then shows or returns an onShowAdError string. Adapter load failures reach only
 * the base; the listener hears onReceiveAdFailed only through notifyReceiveAdFailed. The lifecycle
 * overrides at the end pass straight to the base.
 */
package com.jh.controllers;

import AdCallbacks.IconListener;
import AdCallbacks.CoreListener;

import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUIconAdapter;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import java.util.List;

/***
 *  聚合广告控制
 */
public class IconController extends DAUGroupController implements CoreListener {
    /**
     * Both start as portrait. mLoadOrientation is refreshed from resources at the end of each
     * show(), and mShowOrientation is set through onConfigChanged.
     */
    private int mLoadOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mShowOrientation = Configuration.ORIENTATION_PORTRAIT;
    Context context;
    IconListener callback;

    public IconController(NativeAdzConfig config, Context context, IconListener callback) {
        this.config = config;
        this.context = context;
        this.callback = callback;
        this.AdType = "icon";
        config.adType = "icon";
        // Here AdType "icon" is also the key into the adapter class map.
        this.adapters = (List) AdsController.getInstance()
                .getAdapterClass().get(AdType);
        super.init(context);
        initBid(context);

    }

    String logTag3 = "DAUIconController";

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight platformWeight) {
        DAUIconAdapter adapter = null;
        try {
            // The adapter class needs a public constructor taking (Context, NativeAdzConfig,
            // PlatformWeight, CoreListener). If it fails, null is returned after the trace
            // is printed.
            adapter = (DAUIconAdapter) clazz.getConstructor(
                    Context.class, NativeAdzConfig.class, PlatformWeight.class, CoreListener.class).newInstance(context, config, platformWeight, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * 关闭
     *
     * @param adapter
     */
    @Override
    public void onCloseAd(DAUIconAdapter adapter) {
        // Order: listener, base close handling, then a new load round.
        callback.onCloseAd();
        super.onAdClosed(adapter);
        requestAdapters();
    }

    /**
     * 加载成功
     *
     * @param adapter
     */
    @Override
    public void onReceiveAdSuccess(DAUIconAdapter adapter) {
        super.onAdLoaded(adapter);
        callback.onReceiveAdSuccess();


    }


    /**
     * 加载失败
     *
     * @param adapter
     * @param error
     */

    @Override
    public void onReceiveAdFailed(DAUIconAdapter adapter, String error) {
        // Only the base is notified, not the listener.
        super.onAdFailedToLoad(adapter, error);
    }

    /**
     * 显示
     *
     * @param adapter
     */
    @Override
    public void onShowAd(DAUIconAdapter adapter) {
        // Cancels the show timeout before reporting and telling the listener.
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);

        reportIconBack();
        callback.onShowAd();
    }

    @Override
    public void onBidPrice(DAUIconAdapter adapter) {
        super.onAdBidPrice(adapter);
    }


    @Override
    public void onClickAd(DAUIconAdapter adapter) {
        callback.onClickAd();
    }


    private void reportIconBack() {
        log("DAUIconController reportIconBack");
        if (config == null)
            return;
        super.reportPlatformBack();


    }

    /**
     * onClickAd does not call this, so callers report icon clicks themselves. It does nothing
     * without config.
     */
    public void reportIconClick() {
        log("DAUIconController reportIconClick");
        if (config == null)
            return;
        reportPlatformIconClick();

    }

    /**
     * Returns early when an ad is already loaded or while the last request round has not completed
     * (isCompleteRequest false). Otherwise any queued DelayRequestAdRunnable is removed before a
     * new one is posted with no delay, so at most one of these posts is pending.
     */
    private void iconRequest() {
        log("DAUIconController iconRequest");
        if (isLoaded())
            return;
        if (!isCompleteRequest)
            return;
        mHandler.removeCallbacks(DelayRequestAdRunnable);
        mHandler.postDelayed(DelayRequestAdRunnable, 0);

    }

    private void setOrientation(){
        // Guards against a null context or resources before reading the current orientation.
        if (this.context!=null&& this.context.getResources()!=null)
        mLoadOrientation = this.context.getResources().getConfiguration().orientation;
    }

    public void onConfigChanged(int mShowOrientation) {
        this.mShowOrientation = mShowOrientation;
    }

    public void show() {
        if (config == null) {
            callback.onShowAdError("config null");
            return;
        }
        // Runs before isLoaded(): with no ad ready it starts a load, and with an ad ready it
        // returns at once.
        iconRequest();
        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String s) {
                    callback.onShowAdError(s);
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            // The error goes to the listener before any bid state is cleared.
            callback.onShowAdError("isLoaded false");
            log(" show false to load ");
            if (isBidLoadSuccess()){
                setBidFalse();
                setSelectAdapter(null);
            }
        }
        // Runs whether or not the show succeeded.
        setOrientation();
    }

    private void log(String s) {
        AdsLog.LogDByDebug(logTag3 + "-" + AdType + "-" + s);
    }


    @Override
    public void close() {
        super.close();
    }


    @Override
    public void notifyReceiveAdFailed(String s) {
        callback.onReceiveAdFailed(s);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

}
