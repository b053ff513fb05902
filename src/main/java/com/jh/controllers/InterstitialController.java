/*
 * Runs an interstitial ad slot. Adapters are built by reflection with a SplashAdzConfig, and their
 * events are forwarded to an InterstitialAdListener2. The base controller does selection, bidding,
 * showing and reporting. The slot's AdType name comes from adzCode and is written back into
 * config.adType. show() reports a request and then shows a loaded ad or clears stale bid state;
 * each close starts a new load round.
 */
package com.jh.controllers;

import AdCallbacks.AdsCallbackConfig;
import AdCallbacks.InterstitialAdListener2;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import java.util.List;

/***
 *  聚合广告控制
 */
public class InterstitialController extends DAUGroupController implements AdsCallbackConfig {
    InterstitialAdListener2 callback;
    private int mLoadOrientation = Configuration.ORIENTATION_PORTRAIT;
    private int mShowOrientation = Configuration.ORIENTATION_PORTRAIT;
    Context context;

    public InterstitialController(SplashAdzConfig config, Context context, InterstitialAdListener2 callback) {
        this.config = config;
        this.context = context;
        this.callback = callback;
        this.AdType = "inters";
        // Looked up while AdType is still "inters", so every renamed variant shares the same
        // adapter class list.
        this.adapters = (List) AdsController.getInstance()
                .getAdapterClass().get(AdType);
        // adzCode must be non-null. These are substring checks: "A3" gives "play inters", "A4"
        // gives "tplay inters", and a code holding both "2" and "4" gives "play inters" because
        // the first branch wins. Anything else stays "inters".
        if (config.adzCode.contains("2")||config.adzCode.contains("3")) {
            this.AdType = "play inters";
        }else if (config.adzCode.contains("4")) {
            this.AdType = "tplay inters";
        }
        // config.adType receives the final name, after any renaming.
        config.adType = AdType;
        super.init(context);
        initBid(context);

    }

    String logTag5 = "DAUInterstitialController";

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight platformWeight) {
        DAUInterstitialAdapter adapter = null;
        try {
            // Needs a public constructor (Context, SplashAdzConfig, PlatformWeight,
            // AdsCallbackConfig). On failure the trace is printed and null is returned.
            adapter = (DAUInterstitialAdapter) clazz.getConstructor(
                    Context.class, SplashAdzConfig.class, PlatformWeight.class, AdsCallbackConfig.class).newInstance(context, config, platformWeight, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * 关闭的时候
     * @param interstittialAdapter
     */
    @Override
    public void onCloseAd(DAUInterstitialAdapter interstittialAdapter) {
        callback.onCloseAd();
        super.onAdClosed(interstittialAdapter);
        // Starts the next load round after the base has handled the close.
        requestAdapters();

    }



    @Override
    public void onReceiveAdFailed(DAUInterstitialAdapter interstittialAdapter, String error) {
        // The listener is not told about single adapter failures.
        super.onAdFailedToLoad(interstittialAdapter, error);
    }


    @Override
    public void onBidPrice(DAUInterstitialAdapter adapter) {
        super.onAdBidPrice(adapter);
    }

    @Override
    public void onReceiveAdSuccess(DAUInterstitialAdapter interstittialAdapter) {
        super.onAdLoaded(interstittialAdapter);
        callback.onReceiveAdSuccess();
    }

    /**
     * 显示的时候
     *
     * @param interstittialAdapter
     */
    @Override
    public void onShowAd(DAUInterstitialAdapter interstittialAdapter) {
        // Cancels the show timeout armed in show().
        if (mHandler != null)
            mHandler.removeCallbacks(TimeShowRunnable);
        reportIntersBack();
        callback.onShowAd();
    }


    private void reportIntersBack() {
        log("DAUInterstitialController reportIntersBack");
        if (config == null)
            return;
        super.reportPlatformBack();
    }
    /**
     * Has no config check, because show() returns first when config is null.
     */
    private void reportIntersRequest() {
        log("DAUInterstitialController reportIntersRequest");
        super.reportPlatformRequest();
    }

    @Override
    public void onClickAd(DAUInterstitialAdapter interstittialAdapter) {
        callback.onClickAd();
    }

    private boolean needReload(DAUInterstitialAdapter interstittialAdapter) {
        // True only when the adapter asks to reload on configuration change and the orientations
        // differ. Loaded in portrait (1) and shown in landscape (2) gives true.
        if (interstittialAdapter.reLoadByConfigChang()&&mShowOrientation!=mLoadOrientation)
            return true;
        return false;
    }


    public void show() {
        // Returns without any listener event.
        if (config == null)
            return;
        reportIntersRequest();
        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String s) {
                    // A show failure is reported as onReceiveAdFailed.
                    callback.onReceiveAdFailed(s);
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                }
            });
        } else {
            // Here the listener gets no event.
            log(" show false to load ");
            if (isBidLoadSuccess()){
                setBidFalse();
                setSelectAdapter(null);
            }
        }
        // Records the load orientation after every show attempt.
        setOrientation();
    }

    private void setOrientation(){
        if (context!=null && context.getResources()!=null) {
            mLoadOrientation = context.getResources().getConfiguration().orientation;
        }
    }

    private void setBidClosed() {
        super.onAdClosed(adapter);
    }

    public void onConfigChanged(int orientation) {
        mShowOrientation = orientation;
    }

    private void log(String s) {
        AdsLog.LogDByDebug(logTag5 + "-" + AdType + "-" + s);
    }


    @Override
    public void close() {
        super.close();
    }


    @Override
    public void notifyReceiveAdFailed(String s) {
        // The base's failure message is forwarded unchanged.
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
