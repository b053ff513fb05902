/*
 * Runs one hot-start splash ad placement for a single ad platform. It wraps a subclass's SDK load
 * and show calls with shared state, timeouts and reporting. handle or handleBidder start the flow:
 * startLoadHotSplash sets STATE_REQUEST, arms a request timeout on the main-thread handler and
 * passes startRequestAd to an async task. The subclass reports back through
 * notifyRequestAdSuccess, notifyRequestAdFail or notifyBidPrice, and mState lets only the first of
 * success, failure or timeout reach coreListener. For C2S bidding, a separate bid timer sends
 * onBidPrice with price 0 when the SDK gives no price in time.
 */
package com.jh.adapters;

import AdCallbacks.DAUHotSplashCoreListener;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import app.bid.parse.BidInfoBean;
import com.ads.utils.AdsLog;
import com.ads.utils.GdprHelper;
import com.ads.utils.PlayNumCounter;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

public abstract class DAUHotSplashAdapter extends  DAUAdsAdapter {

    protected ViewGroup rootView;


    /**
     * Only stopLoad sets this, and nothing here clears it, so once stopped every later
     * startLoadHotSplash ends in STATE_FAIL without requesting.
     */
    private boolean mStopLoad = false;
    /**
     * Bound to the main looper, so every timeout and delayed callback below runs on the main
     * thread, and stopLoad can cancel all of them with one call.
     */
    private Handler mHandler;
    private long mFirstRequestTime;//广告拉取开始时间（start）
    
    /**
     * Gets every outcome; finish sets it to null, which is why each call site checks for null.
     */
    protected DAUHotSplashCoreListener coreListener;

    /**
     * Only stores the configs and listener; nothing loads until handle or handleBidder is called.
     */
    public DAUHotSplashAdapter(ViewGroup rootView, Context ctx, InterstitialAdzConfig adzConfig, PlatformWeight adPlatConfig,
                               DAUHotSplashCoreListener mAdsHotSplashListener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.coreListener = mAdsHotSplashListener;

    }

    //请求超时：仍处于请求状态时置为失败并上报超时
    private Runnable TimeDownRunnable = new Runnable() {

        @Override
        public void run() {
            //数数
            if (!isBidding()){
                recordAdReqInterReceiveMessage(false);
            }

            AdsLog.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platformId);
            // For an open bid that is not preloaded, a timeout counts as a zero bid; isTimeOut
            // also makes a late notifyBidPrice or notifyShowAd do nothing.
            if (isBidding() && !isPreLoadBid()) {

                isTimeOut = true;

                setBidAdPrice(0);

                if (coreListener != null) {
                    coreListener.onBidPrice(DAUHotSplashAdapter.this);
                }

            }

            //公共超时阈值
            if (mState == STATE_REQUEST) {
                // Only a request that is still pending is failed here; if delaySuccess or
                // delayFail already changed the state, the timeout is just logged.
                mState = STATE_FAIL;

                // A non-preloaded C2S request only records the receive event and gets no timeout
                // failure report; every other case reports one through reportTimeOutFail.
                if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {

                    recordAdReqInterReceiveMessage(false);

                } else {
                    reportTimeOutFail();
                    if (coreListener != null) {
                        coreListener.onReceiveAdFailed(DAUHotSplashAdapter.this, "time out");
                    }
                }

            } else {
                AdsLog.LogD(getClass().getSimpleName() + "splash notifyRequestAdFail 已触发过回调，不重复接收");
            }
        }
    };


    /**
     * Bid timer that handleBidder arms for preloaded C2S bids: isBidTimeOut makes notifyBidPrice
     * ignore a late price, and the listener gets a zero bid instead.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {

        @Override
        public void run() {
            isBidTimeOut = true;

            AdsLog.LogDByDebug("TimeDownBideRequestRunnable run inter : " + adPlatConfig.platformId);

            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUHotSplashAdapter.this);
            }
            //数数
            recordAdReqInterReceiveMessage(false);


        }
    };


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean handle(int level) {
        //先设置配置，里面获取bid或者不需要bid的类型
        setNewConfig();

        // A non-preloaded C2S ad was already loaded by handleBidder, so here it is only reported
        // and sent through the delayed success path, not loaded again.
        if ((getBiddingType() == AdsBidType.C2S && !isPreLoadBid())) {

            //cache 没有数数和拉取，直接走缓存的 show ，打点也会存在一条

            reportRequestAd();

            notifyRequestAdSuccess();

        } else {
            startLoadHotSplash();
        }

        return false;

    }

    @Override
    public BidInfoBean handleBidder() {
        // Each bid round starts at price 0 and with the bid timeout cleared.
        isBidTimeOut = false;
        setBidAdPrice(0);
        BidInfoBean preLoadBidInfoBean = preLoadBid();
        if (preLoadBidInfoBean != null) {
            notifyBidPriceRequest();
        }
        // Only C2S arms anything here. Preloaded bids get the bid timer, delayed by getReqOutTime
        // when preLoadBid returned info and 0 otherwise, so without info the zero bid is posted at
        // once. Non-preloaded bids start the real load.
        if (getBiddingType() == AdsBidType.C2S) {

            if (isPreLoadBid()) {

                int reqOutTime = getReqOutTime();

                long delay = 0;
                // 只有开启了 bid，才控制时间
                if (preLoadBidInfoBean != null) {
                    delay = reqOutTime;
                }
                mHandler.postDelayed(BidTimeDownRunnable, delay);

            } else {
                startLoadHotSplash();
            }
        }
        return preLoadBidInfoBean;
    }

    /**
     * 预拉取竞价信息，默认没有
     */
    protected BidInfoBean preLoadBid() {
        // With this default null, handleBidder sends no bid request report, and a preloaded C2S
        // bid times out with zero delay.
        return null;
    }


    /**
     * 开始加载广告
     *
     * @return true 加载，false 不加载
     */
    public abstract boolean startRequestAd();

    /**
     * 结束时的清理
     */
    public abstract void onFinishClearCache();

    @Override
    public abstract void startShowAd();

    /**
     * 停止加载
     */
    @Override
    public void stopLoad() {
        // Removes every pending runnable, including the timeouts and any success or failure
        // callbacks already posted, so those outcomes are dropped rather than delivered late.
        mStopLoad = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void notifyRequestAdSuccess() {

        // Example: the SDK answers 200 ms after the start, so goTime is 200 and a full 500 ms is
        // added, and success arrives at about 700 ms; at 600 ms there is no delay.
        long goTime = System.currentTimeMillis() - mFirstRequestTime;
        long delayTime = goTime >= 500 ? 0 : 500;  // 距请求开始不足 500ms 时延迟 500ms
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        }, delayTime);

    }


    public void notifyCloseAd() {

        AdsLog.LogD(getClass().getSimpleName() + " notifyCloseAd");


        adsOnInsertCloseNewEvent();

        // The state goes back to STATE_START before the listener learns the ad closed.
        mState = STATE_START;
        if (coreListener != null) {
            coreListener.onCloseAd(DAUHotSplashAdapter.this);
        }
    }

    /**
     * 广告请求失败，延迟后处理失败回调
     */
    @Override
    public void notifyRequestAdFail(String error) {
        // Same 500 ms rule as success; the posted runnable keeps error and hands it to delayFail.
        long goTime = System.currentTimeMillis() - mFirstRequestTime;
        long delayTime = goTime >= 500 ? 0 : 500;  // 距请求开始不足 500ms 时延迟 500ms
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayFail(error);
            }
        }, delayTime);

    }


    /**
     * 展示广告
     */
    @Override
    public void notifyShowAd() {
        AdsLog.LogD(getClass().getSimpleName() + " notifyShowAd");

        // After the request timeout has fired, a late show from the SDK is neither reported nor
        // passed to the listener.
        if (isTimeOut) {
            return;
        }

        notifyShowAd(null, 0);

    }

    public void startLoadHotSplash() {

        mState = STATE_START;

        // ctx is expected to be an Activity; if it is finishing, the load fails with no listener
        // callback and no timeout armed.
        if (ctx == null || ctx != null && ((Activity) ctx).isFinishing()) {
            //被回收了
            mState = STATE_FAIL;  //在sdk内部的状态，外面回调没管
            return;
        }

        if (mStopLoad) {
            //外面停止了，但是内部状态还是需要更新下
            mState = STATE_FAIL;
            return;
        }

        // Frequency gates: non-bidding requests need canReqInterAd, and a WTF request over the
        // four-limit is refused; both reach the listener as failures after 300 ms.
        if(!isBidding() && !canReqInterAd()){
            notifyOnReceiveAdFailed("canReqInterAd false");
            return;
        }

        //超过了展示上限, 不展示, 也不走竞价流程
        if(!canShowFourLimit() && getBiddingType() == AdsBidType.WTF){
            notifyOnReceiveAdFailed("show four limit");
            return;
        }



        mFirstRequestTime = System.currentTimeMillis();


        mState = STATE_REQUEST;

        // From here the request is live, and this timeout fails it after getReqOutTime unless
        // delaySuccess or delayFail removes it first.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());


        //放到异步线程
        GdprHelper.getInstance().startAsyncTask(new Runnable() {
            @Override
            public void run() {
                //获取成功了，会各自回调
                if (startRequestAd()) {
                    if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {

                        notifyBidPriceRequest();

                    } else if (isCacheRequest()) {
                        reportRequestAd();

                    }

                    // WTF loads set the count to 0 when they start; delaySuccess sets it to 1.
                    if(getBiddingType() == AdsBidType.WTF){
                        setNumCount(0);
                    }

                } else {
                    //失败，理论上自己回调，这边不管。
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getBiddingType() == AdsBidType.C2S) {

                                if (coreListener != null) {
                                    coreListener.onBidPrice(DAUHotSplashAdapter.this);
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

    private void delayFail(String error) {
        // Acts only while the request is pending, so a failure after a timeout or success is
        // ignored.
        if (mState == STATE_REQUEST) {
            mState = STATE_FAIL;

            mHandler.removeCallbacks(TimeDownRunnable);
            AdsLog.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + error);

            // A non-preloaded C2S bid fails as a zero price through onBidPrice; other types report
            // the error and call onReceiveAdFailed.
            if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
                //当前是 bidding 且没有预拉取，直接回调失败
                setBidAdPrice(0.0);
                if (coreListener != null) {
                    coreListener.onBidPrice(this);
                }
                recordAdReqInterReceiveMessage(false);

            } else {
                reportRequestAdFail(error);
                // 拿到广告失败，回调上去
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(DAUHotSplashAdapter.this, error);
                }
            }

            if(!isBidding()){
                recordAdReqInterReceiveMessage(false);
            }

            setLoadFail("fail");

        } else {
            AdsLog.LogD(getClass().getSimpleName() + "inter notifyRequestAdFail 已触发过回调，不重复接收");
        }
    }

    private void delaySuccess() {
        // Unlike delayFail, bidding adapters pass this check even after the state has moved on;
        // for example, a success after the timeout set STATE_FAIL is still delivered and sets
        // STATE_SUCCESS.
        if (mState == STATE_REQUEST || isBidding()) {

            mState = STATE_SUCCESS;

            mHandler.removeCallbacks(TimeDownRunnable);

            AdsLog.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
            // 拿到广告成功

            if (coreListener != null) {

                coreListener.onReceiveAdSuccess(this);

            }

            reportRequestAdScucess();

            if(getBiddingType() == AdsBidType.WTF){
                setNumCount(1);
                recordAdReqInterReceiveMessage(true);
            }
        } else {
            AdsLog.LogD(getClass().getSimpleName() + "inter notifyRequestAdSuccess 已触发过回调，不重复接收");
        }
    }

    private void notifyOnReceiveAdFailed(final String error) {

        // Fixed 300 ms delay that ignores mFirstRequestTime; no timeout is involved because the
        // load never started.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mState = STATE_FAIL;

                if (coreListener != null) {

                    coreListener.onReceiveAdFailed(DAUHotSplashAdapter.this, error);

                }
            }
        }, 300);
    }

    private void setLoadFail(String error) {
        mState = STATE_FAIL;

    }

    @Override
    public abstract boolean isLoaded();

    /**
     * 广告展示异常，就是打点异常
     */
    @Override
    public void notifyShowAdError(int code, String error) {

        reportShowAdError(code, error);
    }

    @Override
    public void finish() {

        // The subclass releases its SDK objects first, then the listener is dropped so callbacks
        // that arrive afterwards are not forwarded.
        onFinishClearCache();
        coreListener = null;
    }

    public void notifyRequestAdSuccess(double bidPrice) {
        // An SDK price is a bid result, not a load success, so it goes straight to notifyBidPrice.
        notifyBidPrice(bidPrice);//接入广告sdk返回竞价价格

    }

    public void notifyBidPrice(double bidPrice) {
        // Ignored once either timeout has fired, because the listener already got a zero price;
        // for C2S an accepted price also cancels both timers.
        if (isBidding() && !isBidTimeOut && !isTimeOut) {

            if(getBiddingType() == AdsBidType.C2S){

                mHandler.removeCallbacks(BidTimeDownRunnable);

                mHandler.removeCallbacks(TimeDownRunnable);

            }

            AdsLog.LogDByDebug(" Bidding 返回价格: " + bidPrice + " 底价: " + floorPrice);

            // Only a price strictly above floorPrice is kept. With floorPrice 1.0: 1.5 is stored
            // as the bid. 0.8 is reported as a bid response, then marked lost with a second price
            // of 1.0 plus less than 0.01, and the stored price is 0. A price of 0 is reported as a
            // failed bid request.
            if (bidPrice > floorPrice) {

                setBidAdPrice(bidPrice);

                notifyBidPriceRequestSuccess();

            } else {

                if (bidPrice > 0) {

                    notifyBidPriceRequestSuccess();

                    receiveBidResult(false, floorPrice + (Math.random() / 100),"wtf",new HashMap<String, Object>());

                }else {

                    notifyReportBidPriceRequestFail("price 0");

                }

                //比地板价低也设置为失败
                setBidAdPrice(0.0);

            }

            // The listener hears every price that passes the guard above, and 0 means no usable
            // price.
            if (coreListener != null) {
                coreListener.onBidPrice(DAUHotSplashAdapter.this);
            }
        }

    }

    @Override
    public void receiveBidResult(final boolean isWin, final double secondPrice, final String errorTip, final Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, errorTip, extra);
    }

    /**
     * 广告点击
     */
    @Override
    public void notifyClickAd() {
        AdsLog.LogD(getClass().getSimpleName() + " notifyClickAd");

        reportClickAd();

        if (coreListener != null) {
            coreListener.onClickAd(DAUHotSplashAdapter.this);
        }

    }

    public void notifyShowAd(String adNetworkId, int sessionId) {

        AdsLog.LogD(getClass().getSimpleName() + " notifyShowAd");
        // The no-argument notifyShowAd reaches here with a null network id and session 0.
        if (coreListener != null) {
            coreListener.onShowAd(DAUHotSplashAdapter.this);
        }
        reportShowAd(adNetworkId, sessionId);
    }


    /**
     * 获取热启开屏的倒计时，配置小于 0 时默认 5
     *
     */
    public double getCountDown() {
        // Only negative values are replaced, so a configured 0 is returned unchanged.
        double countDown = ((SplashAdzConfig) adzConfig).ratio3;
        if (countDown < 0) {
            countDown = 5;
        }
        return countDown;
    }

    /**
     * 显示广告占比
     */
    @Override
    public Double getShowNumPercent() {

        // The key joins the placement ids, the platform id and the suffix 2 with underscores. The
        // count stored under it, divided by percent, gives the share; for example, a count of 3
        // with percent 10 gives 0.3.
        String sessionId = adzConfig.adzId + "_" + adPlatConfig.platformId+"_2";

        AdsLog.LogDByDebug("adPlatConfig.percent : " + adPlatConfig.percent);

        Double showNumPercent = PlayNumCounter.getInstance().getNumCount(sessionId) / adPlatConfig.percent;
        return showNumPercent;
    }

}
