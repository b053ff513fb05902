/*
 * Drives the splash ad waterfall for one container. The constructor loads the "splash" adapter
 * classes from AdsController, initialises the base controller and bidding, and starts the bid
 * request at once; show() later starts the ordinary request from index 0. Adapters are built by
 * reflection and report back here, and the controller keeps the one that loaded and forwards
 * events to the SplashListener. After remove() clears the container, listener and context,
 * listener callbacks are silently dropped.
 */
package com.jh.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUSplashAdapter;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Passed as the AdsConfigParams callback target into every adapter it creates.
 */
public class SplashController extends DAUWaterFallController implements AdCallbacks.AdsConfigParams {
    private final String TAG = "DAUSplashController";
    Context context;
    ViewGroup container;
    AdCallbacks.SplashListener listener;

    public SplashController(ViewGroup container, InterstitialAdzConfig config, Context context, AdCallbacks.SplashListener listener) {
        this.config = config;
        this.context = context;
        this.container = container;
        this.listener = listener;
        AdType = "Splash";
        adapters = (List) AdsController.getInstance().getAdapterClass().get("splash");
        super.init(context);
        initBid(context);
        // Construction has a side effect: bidding starts here, before show() is called.
        startRequestBid();
    }

    @Override
    public void close() {
        if (adapter != null) {
            adapter.finish();
            adapter = null;
        }
    }

    /**
     * Reads an int from the private "TEST_SPLASH" preferences, or 0 when the key is absent;
     * setTestPreference writes to the same store.
     */
    public int getTestPreference(Context context, String key) {
        SharedPreferences sharedPereferences = context.getSharedPreferences("TEST_SPLASH",
                Activity.MODE_PRIVATE);
        return sharedPereferences.getInt(key, 0);
    }

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> receivelAdapterClass, PlatformWeight receivelPlatformWeight) {
        DAUSplashAdapter adapter = null;
        try {
            Constructor<?> constructor = receivelAdapterClass.getConstructor(ViewGroup.class, Context.class, InterstitialAdzConfig.class, PlatformWeight.class, AdCallbacks.AdsConfigParams.class);
            adapter = (DAUSplashAdapter) constructor.newInstance(container, context, config, receivelPlatformWeight, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adapter;
    }

    @Override
    protected void notifyReceiveAdFailed(String erroCode) {
        if (listener == null) {
            return;
        }
        listener.onReceiveAdFailed(erroCode);
    }

    /**
     * Returns false when no adapter has loaded, leaving back handling to the caller.
     */
    public boolean onBackPressed() {
        if (adapter != null) {
            return adapter.onBackPressed();
        }
        return false;
    }

    @Override
    public void onClickAd(DAUSplashAdapter adapter) {
        if (listener == null) {
            return;
        }
        listener.onClickAd();
    }

    /**
     * Failures from a single adapter are not forwarded; only notifyReceiveAdFailed reaches the
     * listener.
     */
    @Override
    public void onReceiveAdFailed(DAUSplashAdapter adapter, String erroCode) {

    }

    @Override
    public void onCloseAd(DAUSplashAdapter adapter) {
        if (listener == null) {
            return;
        }
        listener.onCloseAd();
    }

    @Override
    public void onReceiveAdSuccess(DAUSplashAdapter adapter) {
        // The adapter is stored before the listener check, so pause, resume, close and
        // onBackPressed still reach it after the listener is cleared.
        this.adapter = adapter;
        if (listener == null) {
            return;
        }
        listener.onReceiveAdSuccess();
    }

    @Override
    public void onShowAd(DAUSplashAdapter adapter) {
        if (listener == null) {
            return;
        }
        listener.onShowAd();
    }

    public void pause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    public void remove() {
        close();
        if(container!= null){
            container= null;
        }
        if(listener!= null){
            listener= null;
        }
        if(context!= null){
            context= null;
        }
    }

    public void resume() {
        if (adapter != null) {
            adapter.onResume();
        }
    }

    public void setTestPreference(Context context, String key, int platformId) {
        SharedPreferences sharedPereferences = context.getSharedPreferences("TEST_SPLASH",
                Activity.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread.
        sharedPereferences.edit().putInt(key, platformId).commit();
    }

    private  void log(String msg) {
        AdsLog.LogDByDebug(TAG + "-" + msg);
    }

    @Override
    public void onBidPrice(DAUSplashAdapter adapter) {
        super.notifyBidAdapterLoad(adapter);
    }

    /**
     * Does not display an already loaded ad directly; it begins the waterfall request from the
     * first slot.
     */
    public void show() {
        startRequestAd();
    }

    public void startRequestAd() {
        super.startRequestAd(0);
    }
}
