/*
 * Runs splash loads and sends load, bid, show, click and close events to an AdsConfigParams
 * listener. starLoadSplash starts the inherited timer and calls startRequestAd on the caller's
 * thread, and the result methods stop that timer. Once the inherited isTimeOut flag is set, late
 * success, price and show callbacks are dropped. A failure after a timeout is accepted only when
 * its message is "requestTimeOut". In bidding, handleBidder either arms a bid timeout for a
 * preloaded bid or starts a live load.
 */
package com.jh.adapters;

import AdCallbacks.AdsConfigParams;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

import app.bid.parse.BidInfoBean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ads.utils.AdsLog;
import com.utils.AdsBidType;

import java.util.HashMap;

/**
 * 业务DAUAdsAdapter的实现类
 * 实现业务的需求，根据业务要求修改
 *
 */
public abstract class DAUSplashAdapter extends DAUAdsAdapter {
	protected ViewGroup rootView;
	/**
	 * Set to null by finish, so every callback checks it first.
	 */
	protected AdsConfigParams coreListener;
	/**
	 * Main-looper handler, used here only for the bid timeout.
	 */
	private Handler mHandler;

	public DAUSplashAdapter(ViewGroup rootView, Context ctx, InterstitialAdzConfig adzDataConfig,
			PlatformWeight adPlatConfig, AdsConfigParams coreListener) {
		this.ctx = ctx;
		this.rootView = rootView;
		this.adzConfig = adzDataConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 请求广告
	 */
	@Override
	public boolean handle(int index) {

		// For C2S without preload, handleBidder already loaded the ad, so only the request and
		// success are reported. Otherwise the result is whether startRequestAd began.
		if(getBiddingType() == AdsBidType.C2S&&!isPreLoadBid()){
			reportRequestAd();
			notifyRequestAdSuccess();
			return true;
		}
		return starLoadSplash();
	}

	/**
	 * 加载预处理竞价对象
	 */
	@Override
	public BidInfoBean handleBidder() {
		isBidTimeOut = false;
		setBidAdPrice(0d);
		BidInfoBean bid = preLoadBid();
		if (null != bid) {
			// 加载到直接发出竞价请求
			notifyBidPriceRequest();
		}
		
		if (getBiddingType() == AdsBidType.C2S) {
			if(isPreLoadBid()){
				// 竞价类型为C2S时,有预加载标识时预处理
				long delay = bid != null ? getReqOutTime():0;
				mHandler.postDelayed(BidTimeDownRunnable, delay);
			}else{
				// 竞价类型为C2S时,不预处理,实时加载广告
				starLoadSplash();
			}
		}
		return bid;
	}

	/**
	 * 控制竞价请求时长
	 */
	private Runnable BidTimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			// After this runs, notifyBidPrice ignores late prices, and the auction gets price 0.
			isBidTimeOut = true;
			AdsLog.LogDByDebug("TimeDownBideRequestRunnable run banner : " + adPlatConfig.platformId);
			setBidAdPrice(0d);
			if (coreListener != null) {
				coreListener.onBidPrice(DAUSplashAdapter.this);
			}
		}
	};

	public void notifyBidPrice(double price) {
		if (!isBidding() || isBidTimeOut || isTimeOut) {
			return;
		}
		if (getBiddingType() == AdsBidType.C2S) {
			// Only the bid timer is cancelled here; notifyPriceSuccess stops the request timer
			// first.
			mHandler.removeCallbacks(BidTimeDownRunnable);
		}
		AdsLog.LogDByDebug(" Bidding 返回价格: " + price +" 底价: " + floorPrice);
		if (price > floorPrice) {
			setBidAdPrice(price);
			notifyBidPriceRequestSuccess();
		} else {
			if (price > 0) {
				// A positive price at or below the floor counts as a lost bid at the floor plus up
				// to 0.01, and the stored price stays 0.
				notifyBidPriceRequestSuccess();
				receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
			} else {
				//价格为无效值
				notifyReportBidPriceRequestFail("price 0");
			}
			setBidAdPrice(0d);
		}
		if (coreListener != null) {
			coreListener.onBidPrice(DAUSplashAdapter.this);
		}
	}

	/**
	 * 开始请求广告
	 * @return
	 */
	private boolean starLoadSplash(){
		// The timer starts before startRequestAd, so a callback made during that call can already
		// stop it.
		startTimer();
		boolean isStart = startRequestAd();
		if(isStart){
			if(getBiddingType() == AdsBidType.C2S &&!isPreLoadBid()){
				notifyBidPriceRequest();
			}else{
				if(isCacheRequest()){
				reportRequestAd();
				}
			}
		}else{
			stopTimer();
			// A C2S request that never started still answers the auction with onBidPrice.
			if(getBiddingType() == AdsBidType.C2S){
				if(coreListener != null){
					 coreListener.onBidPrice(DAUSplashAdapter.this);
				}
			}
		}
		return isStart;
	}

	/**
	 * 预加载
	 * @return
	 */
	protected BidInfoBean preLoadBid(){
		return null;
	}

	/***
	 * 销毁业务，在这里清理业务代码的缓存
	 */
	@Override
	public void finish() {
		onFinishClearCache();
		coreListener = null;
		// Also clears rootView and ctx, so the adapter cannot load again after finish.
		rootView = null;
		ctx = null;
	}

	public abstract boolean startRequestAd();

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	/**
	 * 请求广告失败
	 *
	 * @param error
	 *            错误信息
	 */
	@Override
	public void notifyRequestAdFail(final String error) {
		// After a timeout, only the timeout's own "requestTimeOut" failure gets through; other
		// late failures are dropped.
		if (isTimeOut && !"requestTimeOut".equals(error)) {
			return;
		}
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyRequestAdFail:" + error);
		stopTimer();
		// For C2S without preload, the failure becomes a zero bid. Both paths then also send
		// onReceiveAdFailed.
		if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
			setBidAdPrice(0d);
			if (coreListener != null) {
				coreListener.onBidPrice(DAUSplashAdapter.this);
			}
		} else {
			reportRequestAdFail(error);
		}
		if (coreListener != null) {
			coreListener.onReceiveAdFailed(DAUSplashAdapter.this,error);
		}
	}

	public void notifyPriceSuccess(double price) {
		// A price arriving after the timeout is dropped. Otherwise the timer stops before the bid
		// is evaluated.
		if (isTimeOut) {
			return;
		}
		stopTimer();
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyRequestAdSuccess price");
		notifyBidPrice(price);
	}

	/**
	 * 请求广告成功
	 */
	@Override
	public void notifyRequestAdSuccess() {
		if (isTimeOut) {
			return;
		}
		if(AdsBidType.WTF == getBiddingType()) {
			setNumCount(1);
		}
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyRequestAdSuccess");
		stopTimer();
		// Cache and bidding loads report request success; plain waterfall loads report waterfall
		// success.
		if (isCacheRequest() || isBidding()) {
			reportRequestAdScucess();
		} else {
			reportWaterFallSuccess();
		}
		if (coreListener != null) {
			coreListener.onReceiveAdSuccess(DAUSplashAdapter.this);
		}
	}

	// 三方SDK关闭广告

	public void notifyCloseAd() {
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyCloseAd");
		if (coreListener != null) {
			coreListener.onCloseAd(DAUSplashAdapter.this);
		}

	}

	/**
	 * 三方SDK展示成功的回调
	 */
	@Override
	public void  notifyShowAd() {
		// A show after a timeout is neither reported nor forwarded.
		if (isTimeOut) {
			return;
		}
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyShowAd");
		reportShowAd(null, 0);
		if (coreListener != null) {
			coreListener.onShowAd(DAUSplashAdapter.this);
		}
	}

	@Override
	public void notifyShowAdError(int errorCode, String error) {
		reportShowAdError(errorCode, error);
	}

	// 三方SDK广告点击

	@Override
	public void notifyClickAd() {
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyClickAd");
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickAd(DAUSplashAdapter.this);
		}
	}

	/**
	 *  在这里释放业务代码的资源。
	 */
	public abstract void onFinishClearCache();
}
