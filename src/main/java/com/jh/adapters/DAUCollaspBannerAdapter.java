/*
 * Base for collapsible-banner ad adapters: subclasses supply the request, show and cache-clearing
 * steps, and this class drives the request lifecycle around them. startLoadHotSplash (or
 * handle/handleBidder for bidding) moves mState to STATE_REQUEST, arms a timeout on a main-looper
 * Handler and calls startRequestAd on a background task. Subclass callbacks then go back through
 * notifyRequestAdSuccess/Fail, notifyBidPrice, notifyShowAd and notifyCloseAd. Those methods
 * settle mState once, cancel the timeout, report, and forward to coreListener. isTimeOut,
 * isBidTimeOut and mState are shared between these callbacks and the timeout runnables, so
 * whichever fires first decides the outcome.
 */
package com.jh.adapters;

import AdCallbacks.CollaspBannerListener2;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.bid.parse.BidInfoBean;

import com.common.common.utils.CommonUtil;
import com.ads.utils.GdprHelper;
import com.ads.utils.LogUtil;
import com.ads.utils.PlayNumCounter;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

public abstract class DAUCollaspBannerAdapter extends DAUAdsAdapter {

    protected CollaspBannerListener2 coreListener;
    protected ViewGroup rootView;
    /**
     * Bound to the main looper, so the timeouts and the delayed success/fail callbacks all run on
     * the UI thread, in post order.
     */
    private Handler mHandler;
    /**
     * Set just before the request timeout is armed. It is used to hold back results that arrive
     * within 500 ms of the request.
     */
    private long mFirstRequestTime;

    public DAUCollaspBannerAdapter(ViewGroup rootView, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, CollaspBannerListener2 coreListener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;

        this.adPlatConfig = adPlatConfig;
        mHandler = new Handler(Looper.getMainLooper());
        this.coreListener = coreListener;
    }

    /**
     * 是否可以展示
     */
    @Override
    public abstract boolean isLoaded();

    /**
     * 展示广告
     */
    @Override
    public abstract void startShowAd();

    /**
     * 发起请求
     */
    public abstract boolean startRequestAd();

    public double getCountDown() {
        // The cast means adzConfig must be a SplashAdzConfig at runtime. Only negative values are
        // replaced: ratio3 of -1 yields 5, while 0 is returned as 0.
        double allTime = ((SplashAdzConfig) adzConfig).ratio3;
        if (allTime < 0) {
            allTime = 5;
        }
        return allTime;
    }

    /**
     * 清除缓存
     */
    public abstract void onFinishClearCache();

    @Override
    public void finish() {
        onFinishClearCache();
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        reportShowAdError(code, msg);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    protected BidInfoBean preLoadBid() {
        return null;
    }

    /**
     * Request timeout, posted getReqOutTime() ms after the request starts and removed when a
     * result is settled first.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            LogUtil.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platformId);
            //bid相关处理
            if (isBidding()&&!isPreLoadBid() ) {
                isTimeOut = true;
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(DAUCollaspBannerAdapter.this);
                }
            }

            // Only the first of timeout, success or failure may change a request-state adapter. A
            // late timeout stops here.
            if (mState != STATE_REQUEST) {
                LogUtil.LogD(getClass().getSimpleName() + "splash " + "notifyRequestAdFail " + "已触发过回调，不重复接收");
                return;
            } else {
                mState = STATE_FAIL;
            }
            // A non-preloaded C2S request was already answered with a zero price above, so no
            // timeout failure is reported for it.
            if(getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                recordAdReqInterReceiveMessage(false);
                return;
            }
            reportTimeOutFail();
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(DAUCollaspBannerAdapter.this, "time out");
            }


        }
    };

    /**
     * Bid-phase timeout, armed only for preloaded C2S bids. When it fires, the bid is given a
     * price of 0 and the listener is told.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            isBidTimeOut = true;
            LogUtil.LogDByDebug("TimeDownBideRequestRunnable run inter : " + adPlatConfig.platformId);
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUCollaspBannerAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };
    /**
     * Runs on the main thread after notifyRequestAdFail's delay. The state guard makes repeated
     * failures, or a failure after the timeout, have no effect.
     */
    private void delayFail(String error) {
        if (mState != STATE_REQUEST) {
            LogUtil.LogD(getClass().getSimpleName() + "inter " + "notifyRequestAdFail " + "已触发过回调，不重复接收");
            return;
        } else {
            mState = STATE_FAIL;
        }

        mHandler.removeCallbacks(TimeDownRunnable);

        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyRequestAdFail:" + error);

        // A failed non-preloaded C2S request is answered as a zero bid through onBidPrice instead
        // of onReceiveAdFailed.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUCollaspBannerAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(error);
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(DAUCollaspBannerAdapter.this,error);
            }
        }

        if (!isBidding())
            recordAdReqInterReceiveMessage(false);
        setLoadFail("fail");
    }
    @Override
    public void notifyRequestAdFail(String error) {
        // Results arriving under 500 ms after the request are delayed by a full 500 ms, not by the
        // remainder. A failure at 120 ms is delivered at about 620 ms.
        long delay = 0;
        long showTime = System.currentTimeMillis() - mFirstRequestTime;
        if (showTime < 500) {
            delay = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, delay);
    }

    private  void delaySuccess(){
        // Bidding adapters pass this guard even outside STATE_REQUEST, so a success can follow a
        // timeout or repeat for them.
        if (mState != STATE_REQUEST && !isBidding()) {
            LogUtil.LogD(getClass().getSimpleName() + "inter " + "notifyRequestAdSuccess " + "已触发过回调，不重复接收");
            return;
        } else {
            mState = STATE_SUCCESS;
        }
        mHandler.removeCallbacks(TimeDownRunnable);
        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(DAUCollaspBannerAdapter.this);
        }
        reportRequestAdScucess();

        // WTF-type adapters mark their count as 1 on success. startLoadHotSplash resets it to 0
        // when the request starts.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }
    @Override
    public void notifyRequestAdSuccess() {
        long delay = 0;
        long showTime = System.currentTimeMillis() - mFirstRequestTime;
        if (showTime < 500) {
            delay = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, delay);
    }

    /**
     * Default layout: full width, 50 dp tall, centred in rootView.
     */
    public void addAdView(View adView) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , CommonUtil.dip2px(ctx, 50));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addAdView(adView, lp);
    }

    public void addAdView(final View adView, final RelativeLayout.LayoutParams lp) {

        // Once the request timed out, a late view is dropped so it does not replace whatever the
        // container now shows.
        if (isTimeOut) {
            LogUtil.LogDByDebug("请求超时 舍弃 不加载");
            return;
        }

        if (adView == null) {
            LogUtil.LogDByDebug(getClass().getSimpleName() + "addAdView " + "adView is null");
            return;
        }
        if (rootView == null) {
            LogUtil.LogDByDebug(getClass().getSimpleName() + "addAdView " + "rootView is null");
            return;
        }
        // rootView is emptied first, so only one ad view is ever inside it. Off the main thread,
        // ctx must be an Activity, because the change is posted with runOnUiThread. If the
        // Activity is finishing, the view is silently dropped.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            rootView.removeAllViews();
            rootView.addView(adView, lp);
        } else {
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeAllViews();
                        rootView.addView(adView, lp);
                    }
                });
            }
        }

    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        // Removes every pending runnable on this Handler: both timeouts and any delayed success or
        // failure callback, so those are never delivered.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Double getShowNumPercent() {
        LogUtil.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Shows so far for this ad zone and platform (key adzId_platformId_2), divided by the
        // platform's configured percent.
        return PlayNumCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platformId + "_2") / adPlatConfig.percent;

    }
    private boolean mStopLoad = false;


    @Override
    public boolean handle(int from) {
        setNewConfig();
        // A non-preloaded C2S ad was already loaded while bidding, so winning only reports the
        // request and replays success instead of loading again.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            //调用callback
            notifyRequestAdSuccess();
            return false;
        } else {
            startLoadHotSplash();
        }
        return false;
    }

    @Override
    public BidInfoBean handleBidder() {
        // Resets the bid state from any earlier round before the new bid starts.
        isBidTimeOut = false;
        setBidAdPrice(0);
        BidInfoBean preBidBean = preLoadBid();
        if (preBidBean != null) {
            notifyBidPriceRequest();
        }
        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                // A preloaded bid with a bean waits getReqOutTime() ms for a price. Without a bean
                // the delay is 0, so the bid resolves to price 0 almost at once.
                int delayTime = preBidBean != null ? getReqOutTime() : 0;
                mHandler.postDelayed(BidTimeDownRunnable, delayTime);
            } else {
                startLoadHotSplash();
            }
        }
        return preBidBean;
    }

    @Override
    public void receiveBidResult(boolean success, double price, String errorMsg, Map<String, Object> extraInfo) {
        super.receiveBidResult(success, price, errorMsg, extraInfo);
    }

    /**
     * bidding接口 通知返回Bidding价格
     */
    public void notifyBidPrice(double price) {
        // 已超时则不再处理返回的价格
        if (!(isBidding() && !isBidTimeOut) || isTimeOut) {
            return;
        }

        if (getBiddingType() == AdsBidType.C2S) {
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }

        LogUtil.LogDByDebug(" Bidding 返回价格: " + price + " 底价: " + floorPrice);
        // Only a price strictly above floorPrice is kept. With floorPrice 1.0, a price of 0.8 is
        // reported as a loss at about 1.00–1.01 and the stored price stays 0. A price of 0 is
        // reported as a failed price request.
        if (price > floorPrice) {
            setBidAdPrice(price);
            notifyBidPriceRequestSuccess();
        } else {
            if (price > 0) {
                notifyBidPriceRequestSuccess();
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
            } else {
                notifyReportBidPriceRequestFail("price 0");
            }

            setBidAdPrice(0);
        }
        // The listener is told on every accepted price, including zero, so the bidding round can
        // continue.
        if (coreListener != null) {
            coreListener.onBidPrice(DAUCollaspBannerAdapter.this);
        }

    }

    public void notifyRequestAdSuccess(double price) {
        notifyBidPrice(price);
    }

    @Override
    public void notifyShowAd() {
        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyShowAd");
        if(isTimeOut){
            return;
        }
        notifyShowAd(null, 0);
    }

    public void notifyShowAd(String width, int height) {
        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyShowAd");

        if (coreListener != null) {
            coreListener.onShowAd(DAUCollaspBannerAdapter.this);
        }

        reportShowAd(width, height);
    }

    @Override
    public void notifyClickAd() {
        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(DAUCollaspBannerAdapter.this);
        }
    }


    /**
     * 关闭广告
     */
    public void notifyCloseAd() {
        LogUtil.LogD(getClass().getSimpleName() + " " + "notifyCloseAd");
        adsOnInsertCloseNewEvent();
        // Puts the adapter back to its start state so a new request can go through the state
        // guards.
        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(DAUCollaspBannerAdapter.this);
        }
    }


    private void notifyOnReceiveAdFailed(final String error) {
        // Pre-request rejections are delivered after 300 ms on the main thread, without the
        // reporting done in delayFail.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mState = STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(DAUCollaspBannerAdapter.this, error);
                }

            }
        }, 300);
    }

    private void setLoadFail(String error) {
        mState = STATE_FAIL;
    }


    /**
     * 直接发起广告请求
     */
    public void startLoadHotSplash() {
        // The checks run in order: a missing or finishing Activity, then stopLoad, then the
        // request allowance (non-bidding only), then the show limit (WTF only). Each one marks the
        // attempt as failed.
        mState = STATE_START;
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            mState = STATE_FAIL;
            return;
        }

        //关闭加载
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }

        if (!isBidding()) {
            if (!canReqInterAd()) {
                notifyOnReceiveAdFailed("canReqInterAd false");
                return;
            }
        }

        //展示次数限制
        if (!canShowFourLimit()) {
            if (getBiddingType() == AdsBidType.WTF) {
                notifyOnReceiveAdFailed("show four limit");
                return;
            }
        }

        // The start time and STATE_REQUEST must be set before the timeout is posted, because both
        // the timeout and the result guards depend on them.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());


        // startRequestAd runs off the main thread, so subclasses must report results through the
        // notify methods. Those methods move the work back to the Handler.
        GdprHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else {
                        if (isCacheRequest()) {
                            reportRequestAd();
                        }
                    }
                    if(getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }

                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // When the request cannot start, C2S bidders still get onBidPrice with the
                            // current price. handleBidder has already reset that price to 0.
                            if (getBiddingType() == AdsBidType.C2S) {
                                if (coreListener != null) {
                                    coreListener.onBidPrice(DAUCollaspBannerAdapter.this);
                                }
                            }
                            mHandler.removeCallbacks(TimeDownRunnable);
                            mState = STATE_FAIL;
                        }
                    });
                }
            }
        });
    }

}
