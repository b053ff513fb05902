/*
 * Runs a video ad slot. Adapters are built by reflection with a BannerAdzConfig, and playback,
 * reward and click events are forwarded to a VideoAdListener. Load outcomes do not pass through
 * per adapter: setVideoStateCallBack reports loaded or failed from the base's isLoaded(). No
 * reload follows a close. Instead, a successful show schedules RequestAdRunnable after
 * requestTimeout. The report methods are public for callers, since nothing here calls them.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUVideoAdapter;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import AdCallbacks.AdLoadCallback;
import AdCallbacks.VideoAdListener;

import java.util.List;

/***
 *  聚合广告控制
 */
public class VideoController extends DAUGroupController implements AdLoadCallback {


    Context context;
    VideoAdListener callback;

    public VideoController(BannerAdzConfig config, Context context, VideoAdListener callback) {
        this.config = config;
        this.context = context;
        this.callback = callback;
        this.AdType = "video";
        config.adType = "video";
        this.adapters = (List) AdsController.getInstance()
                .getAdapterClass().get(AdType);
        super.init(context);
        initBid(context);

    }

    String logTag2 = "DAUVideoController";

    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight platformWeight) {
        DAUVideoAdapter adapter = null;
        try {
            // Needs a public constructor (Context, BannerAdzConfig, PlatformWeight,
            // AdLoadCallback). Otherwise null is returned after the trace is printed.
            adapter = (DAUVideoAdapter) clazz.getConstructor(
                    Context.class, BannerAdzConfig.class, PlatformWeight.class, AdLoadCallback.class).newInstance(context, config, platformWeight, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    /**
     * 视频关闭
     *
     * @param videoAdapter
     */
    @Override
    public void onVideoAdClosed(DAUVideoAdapter videoAdapter) {
        callback.onVideoAdClosed();
        // Unlike the other controllers, a close does not call requestAdapters.
        super.onAdClosed(videoAdapter);
    }

    /**
     * 视频加载成功
     *
     * @param videoAdapter
     */
    @Override
    public void onVideoAdLoaded(DAUVideoAdapter videoAdapter) {
        super.onAdLoaded(videoAdapter);
        // The listener gets the slot's overall state from isLoaded(), not this adapter's result.
        setVideoStateCallBack();
    }


    /**
     * 加载失败
     *
     * @param videoAdapter
     * @param error
     */

    @Override
    public void onVideoAdFailedToLoad(DAUVideoAdapter videoAdapter, String error) {
        // The listener hears about failures only through notifyReceiveAdFailed.
        super.onAdFailedToLoad(videoAdapter, error);
    }

    /**
     * 视频播放完成
     *
     * @param videoAdapter
     */
    @Override
    public void onVideoCompleted(DAUVideoAdapter videoAdapter) {
        callback.onVideoCompleted();
    }

    /**
     * 激励回调
     *
     * @param videoAdapter
     * @param s
     */
    @Override
    public void onVideoRewarded(DAUVideoAdapter videoAdapter, String s) {
        callback.onVideoRewarded(s);
    }

    /**
     * 视频页面点击
     *
     * @param videoAdapter
     */
    @Override
    public void onVideoAdClicked(DAUVideoAdapter videoAdapter) {
        callback.onVideoAdClick();
    }

    /**
     * 显示
     *
     * @param videoAdapter
     */
    @Override
    public void onVideoStarted(DAUVideoAdapter videoAdapter) {
        // The listener is told first. The show timeout is then cancelled, and the base records the
        // start.
        callback.onVideoStarted();
        if (mHandler != null) {
            mHandler.removeCallbacks(TimeShowRunnable);
        }
        super.onAdStarted(videoAdapter);

    }

    @Override
    public void onBidPrice(DAUVideoAdapter adapter) {
        super.onAdBidPrice(adapter);
    }


    public void reportVideoBack() {
        if (config == null)
            return;
        super.reportPlatformBack();


    }

    /**
     * Does nothing without config, apart from the log line.
     */
    public void reportVideoClick() {
        log("DAUVideoController reportVideoClick");
        if (config == null)
            return;
        super.reportPlatformClick();

    }

    public void reportVideoRequest() {
        if (config == null)
            return;
        super.reportPlatformRequest();
    }

    @Override
    public void setVideoStateCallBack() {
        if (isLoaded()) {
            callback.onVideoAdLoaded();
        } else {
            // A failure here carries an empty message.
            callback.onVideoAdFailedToLoad("");
        }
    }

    /***
     * 显示视频广告，
     */
    public void show() {
        // There is no config check; isLoaded() alone decides.
        if (isLoaded()) {
            log(" show ");
            super.show(new ShowCallback() {
                @Override
                public void onAdFailedToShow(String s) {
                    // Reports the current state again, which is onVideoAdLoaded if isLoaded() is
                    // still true.
                    setVideoStateCallBack();
                }

                @Override
                public void onAdSuccessShow() {
                    mHandler.postDelayed(TimeShowRunnable, getShowOutTime());
                    // Schedules the next load round after requestTimeout, since closes here do not
                    // start one.
                    mHandler.postDelayed(RequestAdRunnable, requestTimeout);
                }
            });
        } else {
            // The listener gets no event when nothing is loaded.
            log(" show false to load ");
            if (isBidLoadSuccess()){
                setBidFalse();
                setSelectAdapter(null);
            }
        }
    }

    private void log(String s) {
        AdsLog.LogDByDebug(logTag2 + "-" + AdType + "-" + s);
    }


    @Override
    public void close() {
        super.close();
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    @Override
    public void notifyReceiveAdFailed(String s) {
        // The base's message is dropped, and the current loaded state is reported instead.
        setVideoStateCallBack();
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
