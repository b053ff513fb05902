/*
 * Base banner adapter that places a network's banner view in a BannerClickLayout, runs the request
 * and client-side (C2S) bid flow, and passes load, show, click, close, fail and price events to an
 * AdCoreListener and a readBannerAdListener. handle() either reports an already loaded ad or calls
 * startLoadBanner, which starts the timer and calls the subclass's startRequestAd. The subclass
 * then answers through notifyRequestAdSuccess, notifyRequestAdFail or notifyBidPrice, which drop
 * late answers once isTimeOut is set. For preloaded C2S bids, a main-thread timeout reports price
 * 0 unless notifyBidPrice cancels it first. View work and cache clearing run on the main thread,
 * and finish() detaches the core listener.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import app.bid.parse.BidInfoBean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonUtil;
import com.ads.utils.AdsLog;
import com.jh.view.BannerClickLayout;
import com.utils.AdsBidType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public abstract class DAUBannerAdapter extends DAUAdsAdapter {

    protected BannerClickLayout rootView;

    protected AdCoreListener coreListener;

    private Handler mHandler;
    public boolean showCloseBtn = false;

    /**
     * Fires when a preloaded C2S bid gives no price in time. It sets isBidTimeOut so a later
     * notifyBidPrice returns early, reports price 0 to the core listener and records a failed
     * receive.
     */
    private Runnable BidTimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            isBidTimeOut = true;
            AdsLog.LogDByDebug("TimeDownBideRequestRunnable run banner : "
                    + adPlatConfig.platformId);
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(DAUBannerAdapter.this);
            }
            recordAdReqInterReceiveMessage(false);
        }
    };

    /**
     * Each flag is set once and never cleared here, so each readBannerAdListener callback fires at
     * most once per adapter. volatile makes a write on one thread visible to the others.
     */
    private volatile boolean isBannerShowCallBack = false;
    private volatile boolean isBannerReqCallBack = false;

    public DAUBannerAdapter(ViewGroup rootViews, Context ctx, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, AdCoreListener coreListener) {
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        // The adapter keeps the result of copy() rather than the caller's PlatformWeight.
        this.adPlatConfig = adPlatConfig.copy();
        this.rootView = (BannerClickLayout) rootViews;
        this.coreListener = coreListener;
        // Main-looper handler, used only to post and cancel BidTimeDownRunnable.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    private void notifyControllerReqCallBack(boolean isSuccess) {
        if (null != readBannerAdListener) {
            if (!isBannerReqCallBack) {
                isBannerReqCallBack = true;
                // When bidding, the receive record comes from the bid paths (the timeout runnable
                // and the C2S branch of notifyRequestAdFail) instead of here.
                if (!isBidding()) {
                    recordAdReqInterReceiveMessage(isSuccess);
                }
                readBannerAdListener.BannerReqCallBack(isSuccess);
            }
        }
    }

    public void addAdView(View view) {
        // Default layout: full width, 50dp high, centred in the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(ctx,50));
        params.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        addAdView(view, params);
    }

    @Override
    public void finish() {
        // On the main thread the cache is cleared at once; otherwise it is posted to the
        // Activity's UI thread, which requires ctx to be an Activity. If the activity is
        // finishing, the method returns before coreListener is cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onFinishClearCache();
        } else {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    onFinishClearCache();
                }
            });
        }
        coreListener = null;
    }

    public abstract void onFinishClearCache();


    @Override
    public String getBannerClickPos() {

        int width = rootView.getWidth();
        int height = rootView.getHeight();

        float scale = ctx.getResources().getDisplayMetrics().density;
        // Click position as fractions of the container size, formatted with three decimals and a
        // '.' separator in every locale, giving a string like "0.500,0.250".
        float wPos = rootView.getBanner_X() / rootView.getWidth();
        float hPos = rootView.getBanner_Y() / rootView.getHeight();
        DecimalFormat df = new DecimalFormat("0.000");//格式化小数
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(symbols);
        String num = df.format(wPos);//返回的是String类型的
        num += "," + df.format(hPos);

        return num;
    }

    /**
     * 是否是大内存广告
     */
    public boolean isHighMemoryBanner() {
        return false;
    }


    /**
     * 开启指定刷新广告的超时机制
     */
    public int getBannerRefreshTime() {
        // Base refresh time is rewardAmount seconds converted to ms. A positive floorPrice
        // overrides it, and because the int cast applies before multiplying, 15.7 becomes 15 and
        // then 15000 ms.
        int intTime = (new Double(
                ((RewardAdzConfig) adzConfig).rewardAmount * 1000)).intValue();
        double platRefreshTime = adPlatConfig.floorPrice;
        if (platRefreshTime > 0) {
            intTime = (int) platRefreshTime * 1000;
        }
        return intTime;

    }

    /**
     * 广告请求失败自动刷新时间
     */
    public int getBannerFailTime() {

        // Same rewardAmount-in-seconds base as the refresh time, but with no platform override, so
        // rewardAmount 30 gives 30000 ms.
        return (new Double(
                ((RewardAdzConfig) adzConfig).rewardAmount * 1000)).intValue();
    }


    /**
     * 开启指定广告的挑战超时机制
     */
    public int getBannerCloseTime() {
        // refreshSeconds converted to ms, so 5 gives 5000.
        int clsTime = (new Double(
                ((RewardAdzConfig) adzConfig).refreshSeconds * 1000)).intValue();
        AdsLog.LogDByDebug("getBannerCloseTime clsTime : " + clsTime);
        return clsTime;

    }

    /**
     * 该参数设置后隐藏banner关闭按钮
     */
    public void hideCloseBtn() {
        showCloseBtn = false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void startShowAd() {
        // The controller's show callback is sent once before the subclass displays the banner.
        notifyControllerShow();
        startShowBannerAd();

    }

    public abstract void startShowBannerAd();

    @Override
    public boolean handle(int price) {
        // An ad already loaded is reported as a request and a success at once, with no new network
        // load.
        if (isRequestAndLoad()) {
            reportRequestAd();
            notifyRequestAdSuccess();
            return true;
        } else {
            return startLoadBanner();
        }
    }

    /**
     * 广告实体加载广告
     */
    protected boolean startLoadBanner() {
        // The timer starts before the request and stops only if the request fails to start. On
        // success, a non-preload C2S bid announces its price request, and a cache request is
        // reported. On failure, a C2S adapter still calls onBidPrice so the core listener gets its
        // current price.
        startTimer();
        if (startRequestAd()) {
            if (getBiddingType() == AdsBidType.C2S
                    && !isPreLoadBid()) {
                notifyBidPriceRequest();
            } else if (isCacheRequest()) {
                reportRequestAd();
            }
            return true;
        } else {
            stopTimer();
            if (getBiddingType() == AdsBidType.C2S) {
                if (coreListener != null) {
                    coreListener.onBidPrice(this);
                }
            }
            return false;
        }
    }

    public abstract boolean startRequestAd();

    protected BidInfoBean preLoadBid() {
        return null;
    }

    @Override
    public BidInfoBean handleBidder() {
        // Clears the bid timeout flag and price before each bid. For a preloaded C2S bid, the
        // timeout is posted after getReqOutTime ms, or after 0 ms when preLoadBid returned null,
        // so price 0 is reported on the next loop. A non-preload C2S bid loads the banner, and its
        // price comes later through notifyBidPrice.
        int delayTime = 0;
        isBidTimeOut = false;
        setBidAdPrice(0);
        //预加载bidding给平台请求
        BidInfoBean bidInfoBean = preLoadBid();
        if (bidInfoBean != null) {
            notifyBidPriceRequest();
        }
        if (getBiddingType() == AdsBidType.C2S) {
            if (isPreLoadBid()) {
                delayTime = getReqOutTime();
                delayTime = bidInfoBean == null ? 0 : delayTime;
                mHandler.postDelayed(BidTimeDownRunnable, delayTime);
            } else {
                startLoadBanner();
            }
        }
        return bidInfoBean;
    }

    @Override
    public void receiveBidResult(boolean isBidWin, double sPrice, String lossNotice,
                                 Map<String, Object> extra) {
        super.receiveBidResult(isBidWin, sPrice, lossNotice, extra);
    }

    @Override
    public void requestTimeOut() {
        // A request timeout tears the adapter down the same way finish() does.
        finish();
    }

    @Override
    public void switchRootView(View viewGroup) {
        // The new view must be a BannerClickLayout; later addAdView calls place the banner there.
        rootView = (BannerClickLayout) viewGroup;
    }

    @Override
    public void notifyShowAd() {
        notifyShowAd(null, 0);
    }


    @Override
    public void notifyRequestAdSuccess() {
        // A success that arrives after the timeout is ignored. Otherwise the timer stops, success
        // is reported, the controller is told once and the core listener is notified.
        if (isTimeOut) {
            return;
        }
        if (AdsBidType.WTF == getBiddingType()) {
            setNumCount(1);
        }
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyRequestAdSuccess");
        stopTimer();
        reportRequestAdScucess();
        notifyControllerReqCallBack(true);
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }

    }

    @Override
    public void notifyShowAdError(int eventType, String errorMsg) {
        reportShowAdError(eventType,errorMsg);
    }

    public void notifyShowAd(String errorMsg, int failType) {
        // Show events after a request timeout are dropped.
        if (isTimeOut) {
            return;
        }
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyShowAd");
        reportShowAd(errorMsg, failType);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    @Override
    public void notifyClickAd() {
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }

    }

    public void notifyCloseAd() {
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    @Override
    public void notifyRequestAdFail(String msg) {
        // After a timeout, only the "requestTimeOut" message itself gets through. A non-preload
        // C2S failure becomes a price-0 bid instead of a request failure, and the core listener
        // hears of the failure in both branches.
        if (isTimeOut && !"requestTimeOut".equals(msg)) {
            return;
        }
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyRequestAdFail:" + msg);
        stopTimer();
        if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
            setBidAdPrice(0);
            if (coreListener != null) {
                coreListener.onBidPrice(this);
            }
            recordAdReqInterReceiveMessage(false);
        } else {
            reportRequestAdFail(msg);
            notifyControllerReqCallBack(false);
        }
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }

    }

    /**
     * A success that carries a price skips the plain success path and goes to bid evaluation after
     * stopping the timer.
     */
    public void notifyRequestAdSuccess(double price) {

        if (isTimeOut) {
            return;
        }
        stopTimer();
        AdsLog.LogD(getClass().getSimpleName()
                + " notifyRequestAdSuccess price");

        notifyBidPrice(price);
    }

    public void notifyControllerShow() {
        if (null != readBannerAdListener) {
            if (!isBannerShowCallBack) {
                isBannerShowCallBack = true;
                readBannerAdListener.BannerShowCallBack();
            }
        }
    }

    public void notifyBidPrice(double price) {
        // Acts only while bidding and before either timeout, and cancels the pending C2S timeout.
        // A price above the floor is kept. For example, with a floor of 1.0, a price of 0.8 counts
        // as received but is reported at once as a loss at 1.0 plus up to 0.01, and the kept price
        // becomes 0. A price of 0 or less is reported as a failure. The core listener always gets
        // onBidPrice afterwards.
        if (isBidding()) {
            if (isBidTimeOut || isTimeOut) {
                return;
            }
            if (getBiddingType() == AdsBidType.C2S) {
                mHandler.removeCallbacks(BidTimeDownRunnable);
            }
            AdsLog.LogDByDebug(" Bidding 返回价格: " + price + " 底价: " + floorPrice);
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
    }


    /**
     * 添加广告视图
     */
    public void addAdView(final View view, RelativeLayout.LayoutParams params) {
        // Views that arrive after a timeout, or a null view or container, are dropped. Otherwise
        // the container's contents are replaced on the main thread, either directly or posted to
        // the Activity.
        if (isTimeOut) {
            AdsLog.LogDByDebug("请求超时 舍弃 不加载");
            return;
        }
        if (view == null) {
            AdsLog.LogDByDebug(getClass().getSimpleName() + "addAdView adView is null");
            return;
        }
        if (rootView == null) {
            AdsLog.LogDByDebug(getClass().getSimpleName() + "addAdView rootView is null");
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            rootView.removeAllViews();
            rootView.addView(view, params);
        } else {
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            final RelativeLayout.LayoutParams finalParams = params;
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootView.removeAllViews();
                    rootView.addView(view, finalParams);
                }
            });
        }

    }
}
