/*
 * Drives the load, bid and show cycle of one platform's video ad and reports each event to an
 * AdLoadCallback. startloadVideo checks the limits, sets mState to STATE_REQUEST, arms a timeout
 * on the main looper and runs startRequestAd on a background task. Subclasses then call the notify
 * methods, which post to the same Handler, so checks on mState decide whether a late success,
 * failure or timeout still reaches the listener. Bidding adds handleBidder and notifyBidPrice,
 * which report a price through onBidPrice. Closing the ad reports the watch time and, when not
 * bidding, starts the next load.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.bid.parse.BidInfoBean;

import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsLog;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.GdprHelper;
import com.ads.utils.PlayNumCounter;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

public abstract class DAUVideoAdapter extends DAUAdsAdapter {

    /**
     * Every timer and delayed callback is posted here on the main looper, so they run in order
     * with each other and stopLoad can drop them all at once.
     */
    private Handler mHandler;
    protected AdLoadCallback coreListener;
    protected boolean isVideoClose;
    private long mFirstRequestTime;
    /**
     * Counts consecutive load failures; notifyAdSuccess resets it to 0, and startloadVideo
     * compares it with mMaxReqFailTimes before each load.
     */
    private int mFailTime = 0;
    /**
     * Holds adPlatConfig.rate when that is positive, otherwise a large default that in practice
     * never stops loads; with rate 3, loads are refused once mFailTime reaches 4.
     */
    private double mMaxReqFailTimes = 9999999;
    /**
     * Set by stopLoad, after which every startloadVideo fails at once; only the constructor sets
     * it back to false.
     */
    private boolean mStopLoad = false;
    /**
     * Show time in whole seconds from notifyVideoStarted; it is zeroed after the close report so
     * each show reports its duration once.
     */
    private long videoShowTime = 0;

    private FullScreenViewUtil fullScreenViewUtil = null;

    public DAUVideoAdapter(Context ctx, final BannerAdzConfig adzConfig, PlatformWeight adPlatConfig,
                           AdLoadCallback coreListener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = coreListener;
        mHandler = new Handler(Looper.getMainLooper());
        if (adPlatConfig.rate > 0) {
            mMaxReqFailTimes = adPlatConfig.rate;
        }
        mStopLoad = false;
    }

    /**
     * Fires getReqOutTime() after a load starts. For a non-preload bid it first reports a zero
     * price so the auction is not left waiting. It then acts only while mState is still
     * STATE_REQUEST, so an earlier result wins. C2S only records the timeout, while the other
     * types report it and notify failure, and S2S also calls finish.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        public void run() {
            if (!isBidding()) {
                recordAdReqInterReceiveMessage(false);
            }
            AdsLog.LogDByDebug("TimeDownRunnable run video : " + adPlatConfig.platformId);
            if (isBidding() && !isPreLoadBid()) {
                isTimeOut = true;
                setBidAdPrice(0);
                if (coreListener != null) {
                    coreListener.onBidPrice(DAUVideoAdapter.this);
                }
            }
            if (mState != STATE_REQUEST) {
                AdsLog.LogD(getClass().getSimpleName() + "video time out 已触发过回调，不重复接收");
                return;
            }
            String errorStr = "time out";
            setLoadFail(errorStr);
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                recordAdReqInterReceiveMessage(false);
            } else {
                reportTimeOutFail();
                if (coreListener != null) {
                    coreListener.onVideoAdFailedToLoad(DAUVideoAdapter.this, errorStr);
                }
                if (getBiddingType() == AdsBidType.S2S) {
                    finish();
                }
            }
        }
    };

    /**
     * Posted by handleBidder for preloaded C2S bids; it sets isBidTimeOut so notifyBidPrice
     * ignores a late price, and it reports a zero price.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        public void run() {
            isBidTimeOut = true;
            AdsLog.LogDByDebug("TimeDownBideRequestRunnable run video : " + adPlatConfig.platformId);
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUVideoAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    /**
     * The error text is unused here; only the state and the failure count change.
     */
    private void setLoadFail(String error){
        mState = STATE_FAIL;
        mFailTime++;
    }
    /**
     * 开始加载视频
     */
    public void startloadVideo() {
        // Each early exit sets STATE_FAIL. The first three checks fail silently with no callback,
        // while the two limit checks below report through notifyOnVideoAdFailedToLoad.
        mState = STATE_START;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            mState = STATE_FAIL;
            return;
        }
        if (mFailTime > mMaxReqFailTimes) {
            mState = STATE_FAIL;
            return;
        }
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }
        // Only non-bidding loads must pass canReqInterAd.
        if (!isBidding() && !canReqInterAd()) {
            String errorStr = "canReqInterAd false";
            notifyOnVideoAdFailedToLoad(errorStr);
            return;
        }
        // The four-limit check applies only when the bidding type is WTF.
        if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
            //需要bid状态不去四限制
            String errorStr = "show four limit";
            notifyOnVideoAdFailedToLoad(errorStr);
            return;
        }

        // mFirstRequestTime is the base for the 500 ms hold in the notify methods and for the
        // timeout test in notifyWFRequestAdSuccessWithTimeOut; the timeout is armed before the
        // request, so it still fires if the request never answers.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        GdprHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                // A true return means the request went out and its result comes back through the
                // notify methods. On false, the timeout is cancelled and mState becomes STATE_FAIL
                // without onVideoAdFailedToLoad; only C2S still gets onBidPrice.
                boolean isHasRequestAd = startRequestAd();
                if (isHasRequestAd) {
                    //请求成功后上报
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                        notifyBidPriceRequest();
                    }else if(isCacheRequest()){
                        reportRequestAd();
                    }
                    if (getBiddingType() == AdsBidType.WTF) {
                        // Paired with setNumCount(1) in notifyAdSuccess.
                        setNumCount(0);
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getBiddingType() == AdsBidType.C2S) {
                                if (coreListener != null) {
                                    coreListener.onBidPrice(DAUVideoAdapter.this);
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

    private void notifyOnVideoAdFailedToLoad(String message) {
        // The failure is delivered 300 ms later on the main thread, and mState stays STATE_START
        // until then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mState = STATE_FAIL;
                if (coreListener != null) {
                    coreListener.onVideoAdFailedToLoad(DAUVideoAdapter.this, message);
                }
            }
        }, 300);
    }

    /**
     * Refreshes the config first. For a non-preload C2S bid, handleBidder has already started the
     * load, so this only reports the request and a success; otherwise it loads. It always returns
     * false.
     */
    public boolean handle(int type) {
        setNewConfig();
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            reportRequestAd();
            notifyRequestAdSuccess();
        } else {
            startloadVideo();
        }
        return false;
    }

    @Override
    public abstract void startShowAd();

    public void reSetConfig(BannerAdzConfig adzConfig, PlatformWeight adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    @Override
    public int getAdPlatId() {
        return this.adPlatConfig.platformId;
    }

    @Override
    public double getAdPriorityPercent() {
        PlatformWeight baseAdpConfig = adPlatConfig;
        double adbPriority = baseAdpConfig.priority;
        double adbPercent = baseAdpConfig.percent;
        double platId = baseAdpConfig.platformId;
        // Sort key: priority plus percent, scaled by 100, dominates, and the platform id adds a
        // tiny tiebreak; priority 2, percent 0.5 and id 664 give 250.000664.
        return (adbPercent + adbPriority) * 100 + platId / 1000000.0;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract boolean isLoaded();

    public void notifyShowAd() {
    }

    public void notifyClickAd() {
        AdsLog.LogD(getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onVideoAdClicked(this);
        }
    }

    public void requestTimeOut() {

    }

    public void finish() {
        // Nulling coreListener silences every later callback, since each one checks it for null.
        onFinishClearCache();
        this.coreListener = null;
    }

    public abstract void onFinishClearCache();

    public void notifyRequestAdFail(final String error) {
        long timeOut = System.currentTimeMillis() - mFirstRequestTime;
        // A result that arrives under 500 ms after the request is held a full 500 ms; one at 200
        // ms is delivered at about 700 ms, and one at 600 ms is delivered at once.
        long delayTime = timeOut >= 500 ? 0 : (500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, delayTime);
    }

    private void delayFail(final String error) {
        // Only the first outcome counts: if the timeout or a success has already moved mState, the
        // failure is dropped.
        if (mState != STATE_REQUEST) {
            AdsLog.LogD(getClass().getSimpleName() + "video notifyRequestVideoAdFail 已触发过回调，不重复接收");
            return;
        }
        AdsLog.LogD(getClass().getSimpleName() + " notifyRequestVideoAdFail:" + error);
        mHandler.removeCallbacks(TimeDownRunnable);
        setLoadFail("fail");
        // A non-preload C2S bid reports a zero price instead of a load failure.
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUVideoAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(error);
            if (coreListener != null) {
                coreListener.onVideoAdFailedToLoad(DAUVideoAdapter.this, error);
            }
        }
        if (!isBidding()) {
            recordAdReqInterReceiveMessage(false);
        }
    }

    public void notifyRequestAdSuccess() {
        long timeOut = System.currentTimeMillis() - mFirstRequestTime;
        // Same 500 ms hold as in notifyRequestAdFail.
        long delayTime = timeOut >= 500 ? 0 : (500);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, delayTime);
    }

    public void notifyRequestAdSuccess(double bidPrice) {
        notifyBidPrice(bidPrice);
    }

    public void notifyWFRequestAdSuccessWithTimeOut() {
        //*****返回的广告如果超市 也通过，等到这边超时了还要返回给上层
        long timeOut = System.currentTimeMillis() - mFirstRequestTime;
        // Within getReqOutTime the result takes the normal path. Later, the timeout has already
        // moved mState, so delaySuccessWithStateFail skips the state check after
        // setTimeOutShowType. Either way it runs on the main thread.
        if (timeOut < getReqOutTime()) {
            notifyRequestAdSuccess();
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                delaySuccessWithStateFail();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        delaySuccessWithStateFail();
                    }
                });
            }
        }
    }

    public void notifyBidPrice(double bidPrice) {
        // Ignored when not bidding or after either timeout; otherwise onBidPrice always follows.
        if (!isBidding() || isBidTimeOut || isTimeOut) {
            return;
        }
        //bid时存在不同时返回，所以计时器要取消
        if (getBiddingType() == AdsBidType.C2S) {
            mHandler.removeCallbacks(BidTimeDownRunnable);
            mHandler.removeCallbacks(TimeDownRunnable);
        }
        AdsLog.LogDByDebug(" Bidding 返回价格: " + bidPrice + " 底价: " + floorPrice);
        // A price above floorPrice becomes the bid price. A positive price at or below the floor
        // is reported as a lost bid, and zero or less as a failure; in both cases the bid price
        // becomes 0.
        if (bidPrice > floorPrice) {
            setBidAdPrice(bidPrice);
            notifyBidPriceRequestSuccess();
        } else {
            if (bidPrice > 0) {
                notifyBidPriceRequestSuccess();
                // Adds 0 to under 0.01, so a floor of 1.00 yields a second price from 1.00 up to
                // under 1.01.
                double price = floorPrice + Math.random() / 100;
                receiveBidResult(false, price, "wtf", new HashMap<String, Object>());
            } else {
                notifyReportBidPriceRequestFail("price 0");
            }
            setBidAdPrice(0);
        }
        if (coreListener != null) {
            coreListener.onBidPrice(DAUVideoAdapter.this);
        }
    }

    private void delaySuccess() {
        // A bidding adapter passes even when mState is no longer STATE_REQUEST.
        if (mState != STATE_REQUEST && !isBidding()) {
            AdsLog.LogD(getClass().getSimpleName() +"video notifyRequestVideoAdSuccess 已触发过回调，不重复接收");
            return;
        }
        notifyAdSuccess();
    }

    private void delaySuccessWithStateFail() {
        setTimeOutShowType();
        notifyAdSuccess();
    }

    private void notifyAdSuccess() {
        AdsLog.LogD(getClass().getSimpleName() + " notifyRequestVideoAdSuccess");
        // A success clears the failure count, so the cap in startloadVideo counts consecutive
        // failures only.
        mFailTime = 0;
        mState = STATE_SUCCESS;
        //bid时存在不同时返回，所以计时器要取消
        mHandler.removeCallbacks(TimeDownRunnable);
        reportRequestAdScucess();
        if (getBiddingType() == AdsBidType.WTF) {
            setNumCount(1);
            recordAdReqInterReceiveMessage(true);
        }
        if (coreListener != null) {
            coreListener.onVideoAdLoaded(DAUVideoAdapter.this);
        }
    }

    public void notifyShowAdError(int code, String desc) {
        reportShowAdError(code, desc);
    }

    public abstract boolean startRequestAd();

    public Double getShowNumPercent() {
        AdsLog.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);
        // Plays counted under the key adIdVals_platformId_2, divided by the configured percent.
        return PlayNumCounter.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platformId + "_"
                + "2") / adPlatConfig.percent;
    }

    public void resetBidShowNumCount() {

    }

    public void notifyVideoStarted() {
        notifyVideoStarted(null, 0);
    }

    public void notifyVideoStarted(String id, int type) {
        AdsLog.LogD(getClass().getSimpleName() + " notifyVideoStarted");
        // Stored in seconds to match the close-time arithmetic in notifyCloseVideoAd.
        videoShowTime = System.currentTimeMillis() / 1000;
        reportShowAd(id, type);
        if (coreListener != null) {
            coreListener.onVideoStarted(DAUVideoAdapter.this);
        }
    }

    public void addFullScreenView() {
        // Touching the overlay closes the ad; resetting isVideoClose lets one close through per
        // show.
        isVideoClose = false;
        if (fullScreenViewUtil == null) {
            fullScreenViewUtil = new FullScreenViewUtil(ctx);
        }
        fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
            @Override
            public void onTouchCloseAd() {
                AdsLog.LogDByDebug("notifyCloseVideoAd 蒙层 通知关闭");
                notifyCloseVideoAd();
            }
        });
    }

    public void notifyCloseVideoAd() {
        // Drops a second close, for example from both the overlay and the platform.
        if (isVideoClose) {
            return;
        }
        isVideoClose = true;
        if (fullScreenViewUtil != null) {
            fullScreenViewUtil.removeFullScreenView();
        }
        AdsLog.LogD(getClass().getSimpleName() + " notifyCloseVideoAd");
        long millis = System.currentTimeMillis();
        long time = millis / 1000;
        // Elapsed seconds since the show, capped at 3600; a video started at 1000 s and closed at
        // 1030 s reports 30.
        int closeTime = PriceFormatter.toInt(time - videoShowTime, 0);
        if (closeTime > 3600) {
            closeTime = 3600;
        }
        AdsLog.LogD(getClass().getSimpleName() + " closeTime : " + closeTime);
        AdsLog.LogD(getClass().getSimpleName() + " videoShowTime : " + videoShowTime);

        AdsLog.LogDByDebug("canReportData " + canReportData);

        // Reported only when a show time was recorded and is not in the future, then cleared.
        if (videoShowTime != 0 && closeTime >= 0 ) {
            videoShowTime = 0;
            reportIntersClose(closeTime);
        }
        // Returns to STATE_START; non-bidding adapters with a live Activity then reload on the UI
        // thread with a fresh config.
        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onVideoAdClosed(DAUVideoAdapter.this);
        }
        if (ctx != null && !((Activity) ctx).isFinishing() && !isBidding()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setNewConfig();
                    startloadVideo();
                }
            });
        }
    }

    /**
     * By default there is no preloaded bid; a non-null result makes handleBidder report a bid
     * request.
     */
    protected BidInfoBean preLoadBid() {
        return null;
    }

    public void notifyVideoCompleted() {
        AdsLog.LogD(getClass().getSimpleName() + " notifyVideoCompleted");
        reportVideoCompletedAd();
        if (coreListener != null) {
            coreListener.onVideoCompleted(DAUVideoAdapter.this);
        }
    }

    public void notifyVideoRewarded(String name) {
        AdsLog.LogD(getClass().getSimpleName() + " notifyVideoRewarded");
        if (coreListener != null) {
            coreListener.onVideoRewarded(DAUVideoAdapter.this, name);
        }
    }

    @Override
    public BidInfoBean handleBidder() {
        // Clears the earlier bid state. For preloaded C2S bids, BidTimeDownRunnable waits
        // getReqOutTime when bid info exists and 0 ms otherwise, so a zero price goes out at once.
        // A non-preload C2S bid starts a real load whose price arrives through notifyBidPrice.
        isBidTimeOut = false;
        setBidAdPrice(0);
        BidInfoBean bidInfoBean = preLoadBid();
        if (bidInfoBean != null) {
            notifyBidPriceRequest();
        }
        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                int time = getReqOutTime();
                if (bidInfoBean == null) {
                    time = 0;
                }
                mHandler.postDelayed(BidTimeDownRunnable, time);
            } else {
                startloadVideo();
            }
        }
        return bidInfoBean;
    }

    public void receiveBidResult(boolean isWinBid, double secondPrice, String failUrl, Map<String, Object> secondBurlAndNurl) {
        super.receiveBidResult(isWinBid, secondPrice, failUrl, secondBurlAndNurl);
    }

    public void stopLoad() {
        mStopLoad = true;
        // Removing every posted task cancels both timeouts and any pending delayed result, so none
        // reaches the listener.
        mHandler.removeCallbacksAndMessages(null);
    }

}
