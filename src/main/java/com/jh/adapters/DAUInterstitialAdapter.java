/*
 * Runs one interstitial load at a time: it tracks progress in the inherited state field and passes
 * results to an AdsCallbackConfig listener on the main thread. handle or handleBidder starts a
 * load. startLoadInter then sets STATE_REQUEST, arms a timeout runnable on a main-looper Handler
 * and calls the subclass's startRequestAd through GdprHelper's async task. The subclass reports
 * back through notifyRequestAdSuccess, notifyRequestAdFail or notifyBidPrice. A success or failure
 * that arrives within 500 ms of the request start is held back 500 ms. Results are acted on only
 * while the state allows it, so one arriving after a timeout or an earlier result is dropped. The
 * show and close callbacks allow one show report per successful load and report how long the ad
 * stayed open.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import app.bid.parse.BidInfoBean;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ads.utils.AdsLog;
import com.ads.utils.PlayNumCounter;
import com.ads.utils.FullScreenViewUtil;
import com.ads.utils.GdprHelper;
import com.utils.AdsBidType;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务DAUAdsAdapter的实现类
 * 实现业务的需求，根据业务要求修改
 *
 */
public abstract class DAUInterstitialAdapter extends DAUAdsAdapter{
	/**
	 * Set to null by finish, so every use below checks for null first.
	 */
	protected AdsCallbackConfig coreListener;

	/**
	 * Bound to the main looper: timeouts, delayed results and retried callbacks all run there, and
	 * stopLoad clears every pending post on it.
	 */
	private Handler mHandler;
	/**
	 * Set by notifyAdSuccess and cleared by the first notifyShowAd, so each loaded ad reports at
	 * most one show.
	 */
	private boolean canReportShow = false;
	/**
	 * Stored in seconds; zero means no show is pending, and notifyCloseAd then skips the duration
	 * report.
	 */
	private long intersShowTime = 0;//插屏显示的时间

	/**
	 * Only stopLoad sets this to true. After that, every startLoadInter ends at once with
	 * STATE_FAIL.
	 */
	private boolean mStopLoad = false;

	private FullScreenViewUtil fullScreenViewUtil = null;
	protected boolean isInterClose;


	public DAUInterstitialAdapter(Context ctx,SplashAdzConfig adzDataConfig, PlatformWeight adPlatConfig,
								  AdsCallbackConfig coreListener) {
		this.ctx = ctx;
		this.adzConfig = adzDataConfig;
		this.adPlatConfig = adPlatConfig;
		this.coreListener = coreListener;
		mHandler = new Handler(Looper.getMainLooper());
		mStopLoad = false;
	}

	/**
	 * Set when startLoadInter enters STATE_REQUEST. It is zero before the first request, so the
	 * elapsed-time checks then see a huge gap and add no delay.
	 */
	private long mFirstRequestTime;
	/**
	 * 请求广告
	 */
	@Override
	public boolean handle(int index) {
		// Config is refreshed before the path is chosen, because getBiddingType and isPreLoadBid
		// depend on it.
		setNewConfig();
		// For C2S without preload, handleBidder has already started the load. Here the request is
		// only reported and success is posted.
		if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
			reportRequestAd();
			notifyRequestAdSuccess();
		} else {
			startLoadInter();
		}
		// Returns false on both paths.
		return false;
	}

	/**
	 * 请求超时处理
	 */
	private Runnable TimeDownRunnable = new Runnable() {
		
		@Override
		public void run() {
			// In a waterfall, a timeout is recorded as a missed receive.
			if(!isBidding()){
				recordAdReqInterReceiveMessage(false);
			}
			AdsLog.LogDByDebug("TimeDownRunnable run inter : " + adPlatConfig.platformId);
			// A live bid with no preload is forced to price 0 and answered with onBidPrice.
			// isTimeOut then makes notifyBidPrice ignore any late price.
			if (isBidding() && !isPreLoadBid() ) {
				isTimeOut = true;
				setBidAdPrice(0d);
				if (coreListener != null) {
					coreListener.onBidPrice(DAUInterstitialAdapter.this);
				}
			}

			// Acts only while still requesting. A success or failure that already arrived has
			// moved the state on, so it is not reported twice.
			if (mState == DAUAdsAdapter.STATE_REQUEST) {
				setLoadFail("time out");
				// For C2S without preload, the listener already got onBidPrice above, so the
				// timeout is only recorded and not sent as a receive failure.
				if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
					recordAdReqInterReceiveMessage(false);
				} else {
					reportTimeOutFail();
					if (coreListener != null) {
						coreListener.onReceiveAdFailed(DAUInterstitialAdapter.this, "time out");
					}
					// For S2S, finish runs onFinishClearCache and detaches the listener after the
					// failure is sent.
					if (getBiddingType() == AdsBidType.S2S) {
						finish();
					}
				}
			} else {
				AdsLog.LogD(getClass().getSimpleName()+"inter notifyRequestAdFail 已触发过回调，不重复接收");
			}
		}
	};

	public void startLoadInter(){
		// Leaves STATE_START on the early exits that go through notifyOnReceiveAdFailed; that
		// method sets STATE_FAIL 300 ms later.
		mState = DAUAdsAdapter.STATE_START;
		if (mStopLoad) {
			mState = DAUAdsAdapter.STATE_FAIL;
			return;
		}
		// Only waterfall requests must pass canReqInterAd; bidding requests skip this gate.
		if (!isBidding()) {
			boolean isRequest = canReqInterAd();
			if (!isRequest) {
				notifyOnReceiveAdFailed("canReqInterAd false");
				return;
			}
		}
		if (!canShowFourLimit() && getBiddingType() == AdsBidType.WTF) {
			notifyOnReceiveAdFailed("show four limit");
			return;
		}
		// The timestamp and STATE_REQUEST are set before the timeout is armed and before
		// startRequestAd runs, so even an immediate callback finds the state it expects.
		mFirstRequestTime = System.currentTimeMillis();
		mState = DAUAdsAdapter.STATE_REQUEST;
		mHandler.postDelayed(TimeDownRunnable,getReqOutTime());
		GdprHelper.getInstance().startAsyncTask(new Runnable() {
			@Override
			public void run() {
				boolean isStart = startRequestAd();
				if (isStart) {
					// For C2S without preload, a started request counts as a bid request;
					// otherwise it is reported only for cache requests.
					if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
						notifyBidPriceRequest();
					} else {
						if (isCacheRequest()) {
							reportRequestAd();
						}
					}
					if (getBiddingType() == AdsBidType.WTF) {
						// WTF counts reset to 0 here and are raised to 1 in notifyAdSuccess.
						setNumCount(0);
					}
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// When the request cannot start, C2S still answers the auction with onBidPrice
							// so it is not left waiting.
							if (getBiddingType() == AdsBidType.C2S) {
								if (coreListener != null) {
									coreListener.onBidPrice(DAUInterstitialAdapter.this);
								}
							}
							// Cancels the timeout and fails quietly; no onReceiveAdFailed is sent on this
							// path.
							mHandler.removeCallbacks(TimeDownRunnable);
							mState = DAUAdsAdapter.STATE_FAIL;
						}
					});
				}
			}
		});
	}

	private void notifyOnReceiveAdFailed(final String message){
		// The failure is posted 300 ms later and the state is set to STATE_FAIL only when it runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mState = DAUAdsAdapter.STATE_FAIL;
				if (coreListener != null) {
					coreListener.onReceiveAdFailed(DAUInterstitialAdapter.this,message);
				}
			}
		},300);
	}

	private void delayFail(String error) {
		// Duplicate failures, or a failure after success or timeout, are logged and dropped.
		if (mState == DAUAdsAdapter.STATE_REQUEST) {
			mState = DAUAdsAdapter.STATE_FAIL;
			mHandler.removeCallbacks(TimeDownRunnable);
			AdsLog.LogD(this.getClass().getSimpleName() + " notifyRequestAdFail:" + error);
			// For C2S without preload, failure means a zero bid sent through onBidPrice, not a
			// receive failure.
			if (getBiddingType() == AdsBidType.C2S && !isPreLoadBid()) {
				setBidAdPrice(0d);
				if (coreListener != null) {
					coreListener.onBidPrice(DAUInterstitialAdapter.this);
				}
				recordAdReqInterReceiveMessage(false);
			} else {
				reportRequestAdFail(error);
				if (coreListener != null) {
					coreListener.onReceiveAdFailed(DAUInterstitialAdapter.this, error);
				}
			}
			if (!isBidding()) {
				recordAdReqInterReceiveMessage(false);
			}
			setLoadFail("fail");
		} else {
			AdsLog.LogD(this.getClass().getSimpleName()+"inter notifyRequestAdFail 已触发过回调，不重复接收");
		}
	}

	private void setLoadFail(String error) {
		mState = DAUAdsAdapter.STATE_FAIL;
	}

	/**
	 * Returns null by default. A subclass that overrides it and returns a bid makes handleBidder
	 * report the bid request right away.
	 */
	protected BidInfoBean preLoadBid() {
		return null;
	}

	/**
	 * 控制竞价请求时长
	 */
	private Runnable BidTimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			// isBidTimeOut makes notifyBidPrice drop any price that arrives after this runs.
			isBidTimeOut = true;
			AdsLog.LogDByDebug("TimeDownBideRequestRunnable run inter : " + adPlatConfig.platformId);
			setBidAdPrice(0d);
			if (coreListener != null) {
				coreListener.onBidPrice(DAUInterstitialAdapter.this);
			}
			recordAdReqInterReceiveMessage(false);
		}
	};

	@Override
	public BidInfoBean handleBidder() {
		// The bid timeout flag and price are reset before each bidding round.
		isBidTimeOut = false;
		setBidAdPrice(0d);
		BidInfoBean bidInfoBean = preLoadBid();
		if (null != bidInfoBean) {
			//加载到直接发出竞价请求
			notifyBidPriceRequest();
		}
		if (getBiddingType() == AdsBidType.C2S) {
			if (isPreLoadBid()) {
				//竞价类型为C2S时
				long delay = bidInfoBean != null ? getReqOutTime():0;
				mHandler.postDelayed(BidTimeDownRunnable, delay);
			} else {
				//不预处理,实时加载广告
				startLoadInter();
			}
		}
		return bidInfoBean;
	}

	public void notifyBidPrice(double price) {
		// Ignored outside bidding or after either timeout has fired, since the auction was already
		// answered with price 0.
		if (!isBidding() || isBidTimeOut || isTimeOut) {
			return;
		}
		if (getBiddingType() == AdsBidType.C2S) {
			// For C2S a price also ends the load request, so both timers are cancelled.
			mHandler.removeCallbacks(BidTimeDownRunnable);
			mHandler.removeCallbacks(TimeDownRunnable);
		}
		AdsLog.LogDByDebug(" Bidding 返回价格: " + price +" 底价: " + floorPrice);
		if (price > floorPrice) {
			setBidAdPrice(price);
			notifyBidPriceRequestSuccess();
		} else {
			// A positive price at or below the floor is reported as a lost bid just above the
			// floor. For example, floor 1.5 and price 1.2 give receiveBidResult(false, 1.5 to
			// 1.51). The stored price stays 0.
			if (price > 0) {
				notifyBidPriceRequestSuccess();
				receiveBidResult(false, floorPrice + Math.random() / 100, "wtf", new HashMap<String, Object>());
			} else {
				//价格为无效值
				notifyReportBidPriceRequestFail("price 0");
			}
			setBidAdPrice(0d);
		}
		// The listener always gets onBidPrice, even when the stored price is 0.
		if (coreListener != null) {
			coreListener.onBidPrice(DAUInterstitialAdapter.this);
		}
	}

	public void notifyRequestAdSuccess(double price) {
		notifyBidPrice(price);
	}

	/**
	 * 开始展示广告
	 */
	@Override
	public abstract void startShowAd();

	/**
	 * 是否加载成功
	 * @return
	 */
	@Override
	public abstract boolean isLoaded();

	/**
	 * Returns false by default.
	 */
	public boolean reLoadByConfigChang() {
		return false;
	}

	/**
	 * 调用三方的广告请求
	 *
	 * @return 是否成功发起请求
	 */
	public abstract boolean startRequestAd();

	/**
	 * 销毁业务，在这里清理业务代码的缓存
	 */
	@Override
	public void finish() {
		onFinishClearCache();
		coreListener = null;
	}

	/***
	 * 重新配置数据
	 * @param adzDataConfig
	 * @param adPlatConfig
	 */
	public void reSetConfig(SplashAdzConfig adzDataConfig,
							PlatformWeight adPlatConfig) {
		this.adzConfig = adzDataConfig;
		this.adPlatConfig = adPlatConfig;
	}
	
	@Override
	public void stopLoad() {
		mStopLoad = true;
		// removeCallbacksAndMessages(null) drops the timeouts and any delayed success or failure
		// still pending on the main handler.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 三方广告生命周期方法

	/**
	 * 请求超时
	 */
	@Override
	public void requestTimeOut() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 请求广告失败
	 *
	 * @param error
	 *            错误信息
	 */
	@Override
	public void notifyRequestAdFail(final String error) {
		long delay = 0;
		// The delay is a flat 500 ms, not the remaining time. A failure 200 ms after the request
		// runs at about 700 ms.
		if ((System.currentTimeMillis() - mFirstRequestTime) < 500) {
			delay = 500;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayFail(error);
			}
		},delay);
	}

	/**
	 * 请求广告成功
	 */
	@Override
	public void notifyRequestAdSuccess() {
		long delay = 0;
		// Uses the same flat 500 ms delay rule as notifyRequestAdFail.
		if ((System.currentTimeMillis() - mFirstRequestTime) < 500) {
			delay = 500;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delaySuccess();
			}
		},delay);
	}

	private void delaySuccess() {
		// Bidding results always pass. Waterfall results count only while STATE_REQUEST still
		// holds.
		if (mState != DAUAdsAdapter.STATE_REQUEST && !isBidding()) {
			//已经失败了不回调
			AdsLog.LogD(this.getClass().getSimpleName()+"inter notifyRequestAdSuccess 已触发过回调，不重复接收");
			return;
		}
		notifyAdSuccess();
	}

	public void notifyWFRequestAdSuccessWithTimeOut() {
		// Before the request timeout this is a normal success. After it, the ad is marked with the
		// timeout show type and success is still delivered, directly on the main thread or posted
		// there.
		if (System.currentTimeMillis() - mFirstRequestTime < getReqOutTime()) {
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

	/**
	 * 超时后加载成功
	 */
	private void delaySuccessWithStateFail() {
		setTimeOutShowType();
		notifyAdSuccess();
	}

	private void notifyAdSuccess() {
		// Setting STATE_SUCCESS makes a later timeout or failure for this request a no-op.
		mState = DAUAdsAdapter.STATE_SUCCESS;
		mHandler.removeCallbacks(TimeDownRunnable);
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyRequestAdSuccess");
		if (coreListener != null) {
			coreListener.onReceiveAdSuccess(DAUInterstitialAdapter.this);
		}
		reportRequestAdScucess();
		canReportShow = true;

		if (getBiddingType() == AdsBidType.WTF) {
			setNumCount(1);
			recordAdReqInterReceiveMessage(true);
		}
	}

	/**
	 * 三方SDK关闭广告
	 */
	public void notifyCloseAd() {

		// Only the first close counts, whether it comes from the SDK or the overlay.
		// addFullScreenView clears the flag for the next show.
		if (isInterClose) {
			return;
		}
		isInterClose = true;
		if (fullScreenViewUtil != null) {
			fullScreenViewUtil.removeFullScreenView();
		}
		// Elapsed seconds since the show are capped at 3600. For example, shown at 100 and closed
		// at 160 reports 60. A negative gap, or no recorded show, skips the report.
		long showTime = System.currentTimeMillis() / 1000 - intersShowTime;
		if ((intersShowTime != 0) && (showTime >=0) ) {
			intersShowTime = 0;
			if(showTime>=3600){
				showTime=3600;
			}
			reportIntersClose((int) showTime);
			adsOnInsertCloseNewEvent();
		}

		// Returning to STATE_START lets the adapter load again.
		mState = DAUAdsAdapter.STATE_START;
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyCloseAd");
		if (coreListener != null) {
			coreListener.onCloseAd(DAUInterstitialAdapter.this);
		}
	}

	/**
	 * 三方SDK展示成功的回调
	 */
	@Override
	public void notifyShowAd() {
		notifyShowAd(null, 0);
	}

	// 三方SDK广告点击

	@Override
	public void notifyClickAd() {
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyClickAd");
		reportClickAd();
		if (coreListener != null) {
			coreListener.onClickAd(DAUInterstitialAdapter.this);
		}
	}
		
	@Override
	public Double getShowNumPercent(){
		AdsLog.LogDByDebug("adPlatConfig.percent : " + this.adPlatConfig.percent);
		// The shown count for key adzId_platformId_2 is divided by the configured percent. For
		// example, count 3 and percent 0.5 give 6.0.
		double count = PlayNumCounter.getInstance().getNumCount(adzConfig.adzId + "_" + this.adPlatConfig.platformId + "_2");
		double showPercent = count / adPlatConfig.percent;
		return showPercent;
	}

	@Override
	public int getAdGroupId() {
		return adPlatConfig.status;
	}

	@Override
	public double getAdPercent() {
		return adPlatConfig.percent;
	}

	@Override
	public int getAdPlatId() {
		return adPlatConfig.platformId;
	}

	@Override
	public int getAdPriority() {
		return adPlatConfig.priority;
	}

	@Override
	public double getAdPriorityPercent() {
		PlatformWeight adPlatConfig = this.adPlatConfig;
		// Priority and percent set the rank, and platformId adds a tiny tiebreak. For example,
		// priority 2, percent 0.3 and platform 108 give 230.000108.
		return (adPlatConfig.priority + adPlatConfig.percent) * 100.0 + adPlatConfig.platformId / 1E06;
	}

	/**
	 * 倒计时时长，未配置（小于0）时默认为5
	 */
	public double getCountDown() {
		// Assumes adzConfig is a SplashAdzConfig. A negative countDown becomes 5.0, and zero is
		// kept.
		double countDown = ((SplashAdzConfig) adzConfig).ratio3;
		return countDown < 0.0 ? 5.0 : countDown;
	}

	@Override
	public void receiveBidResult(boolean win, double price, String reason, Map<String, Object> params) {
		super.receiveBidResult(win, price, reason, params);
	}
	
	@Override
	public void notifyShowAdError(int errorCode, String message) {
		reportShowAdError(errorCode, message);
	}

	public void notifyShowAd(String pid,int rw){
		AdsLog.LogD(this.getClass().getSimpleName()+" notifyShowAd");
		// A show without a prior successful load, or a second show, is ignored apart from the log
		// line.
		if(!canReportShow){
			return;
		}
		canReportShow = false;
		intersShowTime = System.currentTimeMillis()/1000;
		if(coreListener != null){
			coreListener.onShowAd(DAUInterstitialAdapter.this);
		}
		reportShowAd(pid,rw);
	}

	/**
	 * 是否需要自定义视图插入
	 */
	@Override
	public void addFullScreenView() {
		// The close flag is cleared so the next close is handled. Touching the overlay routes
		// through notifyCloseAd like an SDK close.
		isInterClose = false;
		if (fullScreenViewUtil == null) {
			fullScreenViewUtil = new FullScreenViewUtil(ctx);
		}
		fullScreenViewUtil.addFullScreenView(new FullScreenViewUtil.OnTouchCloseAdListener() {
			@Override
			public void onTouchCloseAd() {
				AdsLog.LogDByDebug("notifyCloseAd int 蒙层 通知关闭");
				notifyCloseAd();
			}
		});
	}

	/**
	 *  在这里释放业务代码的资源。
	 */
	public abstract void onFinishClearCache();
		
}
