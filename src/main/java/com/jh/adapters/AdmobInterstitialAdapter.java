/*
 * Wraps a Google Mobile Ads interstitial in the DAUInterstitialAdapter lifecycle. startRequestAd
 * takes the first placement ID from the platform config and waits for AdmobInitManager to finish
 * initialising. It then loads on the UI thread, using a request built by AdmobManager and the
 * shared mInterAdLoadListener. On load, that listener stores the ad, attaches paid-event and
 * full-screen callbacks, and notifies the base class. isLoaded combines the loaded flag with a
 * one-hour freshness window, and startShowAd shows the stored ad. onFinishClearCache drops both
 * the ad and the load callback.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.ErrorMsgManager;

public class AdmobInterstitialAdapter extends DAUInterstitialAdapter {

	private InterstitialAd mInterstitialAd;

	/**
	 * admob的ID标识
	 */
	public static final int ADPLAT_ID = 108;
	/**
	 * 是否有广告
	 */
	private boolean interstialLoaded = false;
	private boolean isShow = false;
	private boolean isClick = false;
	private String mPid;

	/**
	 * Measured in seconds (3600), because both load and current times are epoch milliseconds
	 * divided by 1000.
	 */
	private static long ONE_HOUR_TIME = 60 * 60 ;//1h
	/**
	 * Epoch seconds of the last load served by the AdMob adapter itself; 0 means the ad never
	 * expires in isReadyShow.
	 */
	private long mInterLoadedTime = 0 ;

	private String mIntersLoadName = "";

	public AdmobInterstitialAdapter(Context ctx, SplashAdzConfig adzConfig, PlatformWeight adPlatConfig,
									AdsCallbackConfig adCfg) {
		super(ctx, adzConfig, adPlatConfig, adCfg);

	}
	/**
	 * 插页广告是否准备好
	 */
	private boolean isReadyShow() {

		long nowLoadedTime = System.currentTimeMillis() / 1000;
		// Example: loaded at 1000 and now 4700 gives 3700, which exceeds 3600, so the ad counts as
		// stale.
		long showTime = nowLoadedTime - mInterLoadedTime;
		AdsLog.LogE("showInterstitial time : " + showTime) ;
		if (mInterLoadedTime == 0 || showTime <= ONE_HOUR_TIME) {
			return true;
		}else {
			AdsLog.LogE("showInterstitial over time  ") ;
			return false;
		}
	}

	private void log(String msg) {
		String type = "Interstitial" ;
		if(TextUtils.equals("INTERSTITAL3", adzConfig.adzCode)) {
			type = "Home Interstitial";
		}
		String tag = adPlatConfig.platformId + "------Admob " + type;
		AdsLog.LogDByDebug(tag + msg);
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// Dropping the ad and the listener means a later show finds no ad.
		interstialLoaded = false;
		if (mInterAdLoadListener != null) {
			mInterAdLoadListener = null;
		}
		if (mInterstitialAd != null) {
			mInterstitialAd = null;
		}
	}

	@Override
	protected int getMediationType(){
		return 1;
	}


	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		// Resetting these flags lets a new request notify load, show and click again.
		interstialLoaded = false;
		isShow = false;
		isClick = false;

		// An empty adIdVals splits to [""], which the isEmpty check rejects; a value of only
		// commas, such as ",", splits to an empty array and fails the length check.
		String[] text = adPlatConfig.adIdVals.split(",");
		if (text.length < 1) {
			return false;
		}
		mPid = text[0];
		if (TextUtils.isEmpty(mPid)) {
			return false;
		}

		AdmobInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
			@Override
			public void onInitSucceed(Object data) {
				log("loadInters mInterstitialAd : " + mInterstitialAd);
				// ctx is cast to Activity, and the SDK load call is posted to its UI thread;
				// nothing is loaded if the activity is finishing.
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					((Activity) ctx).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							InterstitialAd.load(ctx, mPid, getRequest(), mInterAdLoadListener);
							//广告加载时国内上报
							setRotaRequestTime();
							reportUnionRequest();
						}
					});
				}
			}

			@Override
			public void onInitFail(Object data) {
			}
		});
		// Returning true only means a load was started; success or failure arrives later through
		// mInterAdLoadListener.
		return true;
	}

	@Override
	public boolean isCanReportWFUserValueGroup() {
		return false;
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	private InterstitialAdLoadCallback mInterAdLoadListener = new InterstitialAdLoadCallback() {
		@Override
		public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
			// 只处理首次加载回调
			if (!interstialLoaded) {
				// Setting this first makes any repeated onAdLoaded for the same request a no-op.
				interstialLoaded = true ;
				log(" Loaded");
				mInterstitialAd = interstitialAd;

				if (mInterstitialAd.getResponseInfo() != null) {
					mIntersLoadName = mInterstitialAd.getResponseInfo().getMediationAdapterClassName();
					String creativeId = mInterstitialAd.getResponseInfo().getResponseId();
					log(" creativeId:" + creativeId);
					setCreativeId(creativeId);
				}
				log("  Loaded name : " + mIntersLoadName);

				// Only ads served by the AdMob adapter enable data reporting and start the expiry
				// clock; mediated ads get a load time of 0 and so never expire.
				if (TextUtils.equals(mIntersLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
					canReportData = true ;
					mInterLoadedTime = System.currentTimeMillis() / 1000;
					//广告成功0国内上报
					reportRequestAd();
				} else {
					canReportData = false;
					mInterLoadedTime = 0;
				}

				//广告加载成功
				notifyRequestAdSuccess();
				ErrorMsgManager.getInstance().reportAdSuccess();
				mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
					@Override
					public void onPaidEvent(AdValue adValue) {
						AdsLog.LogE(" onPaidEvent mInterstitialAd adValue.getValueMicros() : " + adValue.getValueMicros() ) ;
						// Micros become currency units, for example 1,500,000 micros gives 1.5.
						double revenue = adValue.getValueMicros() / 1000000.0;
						AdsRevenueReporter.AdsRevenueBean bean = new AdsRevenueReporter.AdsRevenueBean(revenue, adPlatConfig.platformId, adzConfig.adzCode, mIntersLoadName);
						bean.setPrecisionType(adValue.getPrecisionType());
                        if (TextUtils.equals(mIntersLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
							bean.setCreativeId(creativeId);
						}

						// The reporter's gate runs before the zero-value check, so a rejected bean
						// stops all of the reporting below.
						if (!AdsRevenueReporter.getInstance().canReportAdmobPurchase(bean)) {
							return;
						}
						if(adValue.getValueMicros() <= 0){
							return;
						}
						// The user value group price is saved only for non-bidding placements.
						if (!isBidding()) {
							saveUserValueGroupPrice(revenue);
						}
						//ecpm回调
						AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, adValue.getValueMicros() / 1000000.0);
						String price = PriceFormatter.formatPrice(adValue.getValueMicros());
						//admob渠道上报
						if (TextUtils.equals(mIntersLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
							//admob收益上报
							reportAdvPrice(price, 1);
						} else {
							//带聚合上报
							String showId = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
							// With a show id the price is reported at once with mPid; without one
							// it is stored under the adz name.
							if (!TextUtils.isEmpty(showId)) {
								ReportManager.getInstance().reportPrice(showId, price, mPid);
							} else {
								ReportManager.getInstance().saveShowPrice(adzConfig.adzName, price);
							}
						}
						//Union渠道上报
						reportUnionAdvPrice(price);
					}
				});


				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdClicked() {
						// Called when a click is recorded for an ad.
						log(" onAdClicked");
						// isClick limits click notifications to one per load.
						if (!isClick) {
							notifyClickAd();
							isClick = true;
						}
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when ad is dismissed.
						log(" Closed");
						notifyCloseAd();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						// Called when ad fails to show.
						log(" onAdFailedToShowFullScreenContent");
						notifyShowAdError(adError.getCode(), adError.getMessage());
					}

					@Override
					public void onAdImpression() {
						// Called when an impression is recorded for an ad.
						log(" onAdImpression");
					}


					@Override
					public void onAdShowedFullScreenContent() {
						// Called when ad is shown.
						log(" Opened");
						// isShow limits show notifications to one per load, however often the SDK
						// reports the ad as opened.
						if (!isShow) {
							//广告展示上报
							notifyShowAd();
							isShow = true;
						}
					}
				});
			}
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			// A failed load still reports the request before notifying failure with the SDK error
			// code.
			interstialLoaded = false;
			reportRequestAd();
			log("FailedToLoad = " + loadAdError.getCode());
			notifyRequestAdFail("FailedToLoad = " + loadAdError.getCode());

			ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
		}
	};


	@Override
	public boolean isLoaded() {
		return interstialLoaded && isReadyShow();
	}

	@Override
	public void startShowAd() {
		log(" startShowAd  ");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If no ad has been stored, show is skipped silently.
					if (mInterstitialAd != null) {
						mInterstitialAd.show((Activity)ctx);
					}

				}
			});
		}
	}


	private AdRequest getRequest() {
		// No extra key-values are passed, so the request carries only the GDPR, union-id and
		// Amazon extras.
		return AdmobManager.getInstance().getRequestWithBundle(ctx, null, adzConfig, mPid);
	}
}
