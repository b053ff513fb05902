/*
 * Runs one ad platform's icon placement through request, bid, show and close, and reports each
 * outcome to a CoreListener. startLoadInter puts the adapter in the request state, arms a timeout
 * on the main-thread handler and calls the subclass's startRequestAd through GdprHelper's async
 * task. The subclass answers with notifyRequestAdSuccess, notifyRequestAdFail or notifyBidPrice,
 * and mState makes sure only the first outcome is delivered. C2S and S2S bidding go through
 * handleBidder and a separate bid timeout that reports a zero price. finish clears the subclass
 * cache and drops the listener, so later callbacks reach no one.
 */
package com.jh.adapters;

import AdCallbacks.CoreListener;

import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.bid.parse.BidInfoBean;
import com.ads.utils.AdsLog;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.GdprHelper;
import com.ads.utils.PlayNumCounter;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

public abstract class DAUIconAdapter extends DAUAdsAdapter {
    /**
     * Every outcome goes to this listener. finish sets it to null, which is why each call checks
     * for null first.
     */
    protected CoreListener coreListener;
    protected boolean canReportShow = false;
    /**
     * Bound to the main looper. All timeouts and delayed notifications are posted here, so they
     * run on the UI thread and stopLoad can cancel all of them with one call.
     */
    private Handler mHandler;

    /**
     * Stops notifyCloseAd from running twice. addFullScreenView sets it back to false before a new
     * overlay is shown.
     */
    protected volatile boolean isInterClose;
    private FullScreenViewUtil fullScreenViewUtil = null;
    /**
     * Time the latest request started. The notify methods measure elapsed time from here to decide
     * whether to hold a result back.
     */
    private long mFirstRequestTime;
    public DAUIconAdapter(Context ctx, NativeAdzConfig adzConfig, PlatformWeight adPlatConfig, CoreListener coreListener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        mHandler = new Handler(Looper.getMainLooper());
        mStopLoad = false;
    }


    /**
     * Once stopLoad sets this, every later startLoadInter fails at once. No method here clears it.
     */
    private boolean mStopLoad = false;

     /**
      * Lets onShowAd reach the listener only once per adapter instance, because nothing here sets
      * it back to true.
      */
     protected boolean isCanReportControllerIconShow = true;
    @Override
    public void stopLoad() {
        mStopLoad = true;

        // The null token removes every pending post, including both timeouts and any delayed
        // success or failure.
        mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Runs when a preloaded C2S bid gives no price in time. It sets isBidTimeOut so notifyBidPrice
     * ignores a late price, and it reports a zero bid instead.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {

            isBidTimeOut = true;
            AdsLog.LogDByDebug("TimeDownBideRequestRunnable run inter : " + adPlatConfig.platformId);
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUIconAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    /**
     * Request timeout armed by startLoadInter. It is removed when a result arrives, when a C2S
     * price arrives, or when the request fails to start.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            AdsLog.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platformId);
            // For a live (non-preload) bid, a timeout means a zero price. isTimeOut makes later
            // prices ignored.
            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(DAUIconAdapter.this);
                }
            }

            // A result already arrived, so the timeout must not report a second failure.
            if (mState != DAUAdsAdapter.STATE_REQUEST) {
                AdsLog.LogD(getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }

            setLoadFail("time out");
            // For a live C2S bid the failure is already expressed as a zero price. Other types
            // report a timeout failure, and S2S also calls finish, which drops the listener.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                recordAdReqInterReceiveMessage(false);
            } else {
                reportTimeOutFail();
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(DAUIconAdapter.this, "time out");
                }
                if (getBiddingType() == AdsBidType.S2S) {
                    DAUIconAdapter.this.finish();
                }
            }
        }
    };


    /**
     * 触发广告失败
     */
    @Override
    public void notifyRequestAdFail(final String error) {
        // Holds back results that come too fast. A result 200 ms after the request start is posted
        // 500 ms later. A result at 800 ms is posted with no delay.
        long time = System.currentTimeMillis() - mFirstRequestTime;
        if (time >= 500) {
            time = 0;
        } else {
            time = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, time);
    }

    private void delayFail(String error) {
        // Only the first outcome of a request is reported. A timeout or an earlier result leaves
        // the state changed.
        if (mState != DAUAdsAdapter.STATE_REQUEST) {
            AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = DAUAdsAdapter.STATE_FAIL;
        mHandler.removeCallbacks(TimeDownRunnable);
        AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + " notifyRequestAdFail:" + error);

        // A live C2S bid reports failure as a zero price rather than as a failed receive.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(error);
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(this, error);
            }
        }

        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
        setLoadFail("fail");
    }

    /**
     * Success
     */
    @Override
    public void notifyRequestAdSuccess() {

        long time = System.currentTimeMillis() - mFirstRequestTime;
        if (time >= 500) {
            time = 0;
        } else {
            time = 500;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, time);
    }


    private void delaySuccess() {
        // A bidding adapter passes this check even outside the request state, so it may deliver
        // success more than once.
        if (mState != DAUAdsAdapter.STATE_REQUEST && !isBidding()) {
            AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + "inter notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = DAUAdsAdapter.STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        // The request-success report is sent only for cache requests or bidding.
        if (isCacheRequest() || isBidding()) {
            reportRequestAdScucess();
        }
        canReportShow = true;

        // For WTF, a count of 1 here pairs with setNumCount(0) when the request started.
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
    }

    /**
     * 是否请求
     */
    @Override
    public boolean handle(int loadTime) {
        setNewConfig();
        // For a live C2S bid, handleBidder has already started the load, so handle reports the
        // request and success at once instead of requesting again.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return false;
        }
        startLoadInter();

        return false;
    }

    @Override
    public BidInfoBean handleBidder() {
        // Clears the previous round's timeout flag and price before a new bid.
        isBidTimeOut = false;
        setBidAdPrice(0);
        BidInfoBean bidInfo = preLoadBid();


        if (bidInfo != null) {
            notifyBidPriceRequest();
        }


        if (getBiddingType() == AdsBidType.C2S) {

            if (isPreLoadBid()) {
                // With no preload bid info the delay is 0, so BidTimeDownRunnable runs at once and
                // reports a zero price.
                int delayTime = bidInfo != null ? getReqOutTime() : 0;
                mHandler.postDelayed(BidTimeDownRunnable, delayTime);
            } else {
                startLoadInter();
            }

        }
        return bidInfo;
    }


    protected BidInfoBean preLoadBid() {
        return null;
    }


    public void notifyBidPrice(double price) {
        if (!isBidding()) {
            return;
        }
        // A price that arrives after either timeout has fired is dropped.
        if (isBidTimeOut || isTimeOut) {//超时就不要了
            return;
        }
        if (getBiddingType() == AdsBidType.C2S) {
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }
        AdsLog.LogDByDebug(" Bidding 返回价格: " + price + " 底价: " + floorPrice);


        // Only a price above the floor is kept. Example: with floor 1.0 and price 0.8, the bid is
        // marked lost with a second price between 1.0 and 1.01, and the bid price is set to 0. A
        // price of 0 is reported as a failure.
        if (price > floorPrice) {
            setBidAdPrice(price);
            notifyBidPriceRequestSuccess();
        } else {

            if (price > 0) {
                notifyBidPriceRequestSuccess();
                receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<>());
            } else {
                notifyReportBidPriceRequestFail("price 0");
            }

            setBidAdPrice(0);
        }

        if (coreListener != null) {
            coreListener.onBidPrice(this);
        }

    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String reqId, Map<String, Object> ext) {
        super.receiveBidResult(isWin, secondPrice, reqId, ext);
    }

    @Override
    public void requestTimeOut() {

    }

    @Override
    public abstract boolean isLoaded();

    @Override
    public abstract void startShowAd();

    public abstract boolean startRequestAd();

    public abstract void onFinishClearCache();

    @Override
    public int getAdGroupId() {
        return adPlatConfig.status;
    }

    @Override
    public double getAdPriorityPercent() {
        // Priority and percent decide the order, and the platform id breaks ties in the fraction.
        // Example: priority 3, percent 0.5 and id 123 give 350.000123.
        double adp = adPlatConfig.priority;
        adp += adPlatConfig.percent;
        adp = adp * 100;
        adp += (double) adPlatConfig.platformId / 1000000;
        return adp;
    }

    @Override
    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    @Override
    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    @Override
    public int getAdPlatId() {
        return adPlatConfig.platformId;
    }


    @Override
    public Double getShowNumPercent() {
        AdsLog.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Shows counted under the key adIdVals_platformId_2, divided by the configured percent.
        return PlayNumCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platformId + "_2") / adPlatConfig.percent;
    }

    @Override
    public void addFullScreenView() {
        // Resets the close flag so a touch on the new overlay can close the ad.
        isInterClose = false;
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(ctx);
        }
        fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
            @Override
            public void onTouchCloseAd() {
                AdsLog.LogDByDebug("notifyCloseAd icon 蒙层 通知关闭");
                notifyCloseAd();
            }
        });
    }




    /**
     * getCountDown casts adzConfig to SplashAdzConfig, so it relies on a splash config, such as
     * one set here.
     */
    public void reSetConfig(SplashAdzConfig adzConfig, PlatformWeight adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }



    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void finish() {
        // The subclass clears its cache first, then the listener is dropped so later notifications
        // reach no one.
        onFinishClearCache();
        coreListener = null;
    }

    @Override
    public void notifyShowAd() {
        notifyShowAd(null, 0);
    }

    private long intersShowTime = 0;
    /**
     * 开始展示
     */
    public void notifyShowAd(String showPlatformName, int showPriority) {
        AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + " notifyShowAd");
        // Stored in whole seconds. notifyCloseAd measures the shown duration from this.
        intersShowTime = System.currentTimeMillis() / 1000;
        if (isCanReportControllerIconShow) {
            if (coreListener != null) {
                isCanReportControllerIconShow = false;
                coreListener.onShowAd(this);
            }
        }
        reportShowAd(showPlatformName, showPriority);
    }



    /**
     * 点击广告
     */
    @Override
    public void notifyClickAd() {
        AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
    }

    @Override
    public void notifyShowAdError(int errorCode, String errorMsg) {
        reportShowAdError(errorCode, errorMsg);
    }

    public void notifyCloseAd() {
        if (isInterClose) {
            return;
        }
        isInterClose = true;
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }

        // Reports seconds shown, capped at 3600. Nothing is reported if no show was recorded or
        // the clock went backwards. Example: shown at 1000 s and closed at 1012 s reports 12, then
        // the time is reset so it is not reported again.
        long showTime = System.currentTimeMillis() / 1000;
        int intersCloseTime = (int) (showTime - intersShowTime);
        if (intersShowTime != 0 && intersCloseTime >= 0) {
            intersShowTime = 0;
            if (intersCloseTime >= 3600) {
                intersCloseTime = 3600;
            }
            reportIntersClose(intersCloseTime);
        }
        // Returns to the start state so the adapter can load again.
        mState = DAUAdsAdapter.STATE_START;
        AdsLog.LogD(DAUIconAdapter.this.getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }


    public void notifyRequestAdSuccess(double price) {
        // A success that carries a price goes through the bidding path.
        notifyBidPrice(price);
    }

    /**
     * 获取倒计时，单位：秒
     */
    public double getCountDown() {
        double countDown = ((SplashAdzConfig) adzConfig).ratio3;
        // A negative ratio3 falls back to 5 seconds.
        if (countDown < 0) {
            countDown = 5d;
        }
        return countDown;
    }


    public void startLoadInter() {
        // Checks run in this order: stopped, request allowed (non-bidding only), then the WTF show
        // limit. The last two report failure 300 ms later through notifyOnReceiveAdFailed.
        mState = DAUAdsAdapter.STATE_START;
        if (mStopLoad) {
            mState = DAUAdsAdapter.STATE_FAIL;
            return;
        }
        if (!isBidding() && !canReqInterAd()) {
            notifyOnReceiveAdFailed("canReqInterAd false");
            return;
        }

        if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
            notifyOnReceiveAdFailed("show four limit");
            return;
        }

        // Recorded before the timeout is armed. The delayed notify methods measure from here.
        mFirstRequestTime = System.currentTimeMillis();

        mState = DAUAdsAdapter.STATE_REQUEST;
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        GdprHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                // A true return means the subclass issued the request, and its result arrives
                // later through the notify methods.
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    } else if (isCacheRequest()) {
                        reportRequestAd();
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        setNumCount(0);
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On a failed start, C2S still tells the listener its current price, which
                            // handleBidder set to 0. The timeout is removed so no timeout failure follows.
                            if (getBiddingType() == AdsBidType.C2S) {
                                if (coreListener != null) {
                                    coreListener.onBidPrice(DAUIconAdapter.this);
                                }
                            }
                            mHandler.removeCallbacks(TimeDownRunnable);
                            mState = DAUAdsAdapter.STATE_FAIL;
                        }
                    });
                }
            }
        });
    }

    /**
     * Only the state changes here. msg is not used.
     */
    private void setLoadFail(String msg) {
        mState = DAUAdsAdapter.STATE_FAIL;
    }

    private void notifyOnReceiveAdFailed(final String msg) {
        // Failure is posted 300 ms later on the main handler, so stopLoad can still cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = DAUAdsAdapter.STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(DAUIconAdapter.this, msg);
                }
            }
        }, 300);

    }
}
