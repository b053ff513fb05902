/*
 * Requests an AppLovin MAX app-open ad for the splash slot, in bidding or waterfall mode as
 * isBidding decides. startRequestAd reads the first placement id, reports child bidding requests
 * in bidding mode, and loadAd replaces any earlier MaxAppOpenAd with a new one wired to the shared
 * listeners. On load the winning network's child placement and virtual ids are looked up; bidding
 * mode reports the price and waits to be shown, while waterfall mode reports success and shows at
 * once. Revenue callbacks split AppLovin's own wins from mediated ones for price reports and send
 * a revenue record two seconds later with the creative id attached.
 */
package com.jh.adapters;

import ads.config.model.AdzInfo;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;
import AdCallbacks.AdsConfigParams;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.common.common.utils.PriceFormatter;
import com.google.ads.MaxReportManager;
import com.ads.utils.LogUtil;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.AdsRevenueReporter;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class MaxSplashAdapter extends DAUSplashAdapter {
	public static final int ADPLAT_ID = 760;
	public static final int ADPLAT_C2S_ID = 859;
	private static final String TAG = "------Max Splash ";

	private String mPid;
	private MaxAppOpenAd mMaxAppOpenAd;
	/**
	 * Child placement of the winning network, set in onAdLoaded and used when saving bidding
	 * prices at show time.
	 */
	private String childPlacementId;


	// if add mediation select ｜ 如果添加了聚合选项
	private static final String NETWORK_NAME = "AppLovin"; //如果NETWORK为MAX，需配置该参数
	private static final String NETWORK_NAME_EXCHANGE = "APPLOVIN_EXCHANGE";//exchage
	/**
	 * Virtual ids found for the child placement on each load, read by setBidPlatformId's default
	 * branch.
	 */
	private AdzInfo mVirIds = null;
	private double ecpm=0.0;

	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

	public MaxSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig adzConfig, PlatformWeight platformWeight,
			AdsConfigParams adsConfigParams) {
		super(viewGroup, context, adzConfig, platformWeight, adsConfigParams);
	}

	@Override
	public boolean startRequestAd() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		//app key,请求 splash 广告 唯一标识 code
		String[] appKeys = adPlatConfig.adIdVals.split(",");
		if (appKeys.length < 1) {
			return false;
		}
		mPid = appKeys[0];
		log("广告开始 pid : " + mPid);
		if (TextUtils.isEmpty(mPid)) {
			return false;
		}
		// Clears the previous ad's creative id before a new load.
		setCreativeId("");
		if (isBidding()) {
			reportChildBidRequest();
		}
		loadAd();
		return true;
	}

	protected void reportChildBidRequest() {
		List<VirIds> virIds = adPlatConfig.virIds;
		if (virIds != null && !virIds.isEmpty()) {
			for (VirIds ids : virIds) {
				// Only virtual ids flagged 1 are reported as bidding requests.
				if (ids.getBidding() == 1) { // 1 : bidding
					reportBidPriceRequest(ids.getPlatformId(), ids.getAdzPlat(), ids.getVirId(),
							3, adPlatConfig.platformId);
				}
			}
		}
	}

	private void loadAd() {
		ecpm = 0;
		// The earlier ad is destroyed before its reference is replaced.
		if (mMaxAppOpenAd != null) {
			mMaxAppOpenAd.destroy();
		}
		mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);
		mMaxAppOpenAd.setListener(maxAdListener);
		mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
		mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}
		});
		mMaxAppOpenAd.loadAd();
	}

	@Override
	public void startShowAd() {
		// Before showing, the price, loss price and losing platform are saved against
		// childPlacementId, which is still null if no load has succeeded.
		log("startShowAd ");
		// Show Max's Ad
		MaxReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Readiness is checked again on the UI thread, so an ad destroyed or not ready by
				// then is skipped without notice.
				if (isLoaded())
					mMaxAppOpenAd.showAd();
			}
		});

	}

	@Override
	public boolean isLoaded() {
		return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
	}

	//展示广告回调
	private MaxAdListener maxAdListener = new MaxAdListener() {
		@Override
		public void onAdLoaded(MaxAd ad) {


			if (isTimeOut) {
				return;
			}

			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}


			log("onAdLoaded ");
			String mSplashLoadName = "";
			// Defaults to an empty name so the later switch statements never receive null.
			if (ad.getNetworkName() != null) {
				mSplashLoadName = ad.getNetworkName();
			}
			log("mSplashLoadName: " + mSplashLoadName);
			// Maps the winning network and its placement to a child pid, then to its virtual ids.
			childPlacementId = BiddingReportManager.getInstance().getMaxBiddingReportPid(mSplashLoadName,ad.getNetworkPlacement(),adzConfig,mPid);
			mVirIds =BiddingReportManager.getInstance().getMaxVirIdsByUnitid(childPlacementId,mPid);
			ecpm = ad.getRevenue();
			// Bidding reports only the price and waits for the framework; waterfall reports
			// success and shows right away.
			if (isBidding()) {
				setBidPlatformId(mSplashLoadName);
				notifyPriceSuccess(ecpm);
			} else {
				setWFPlatformId(mSplashLoadName);
				notifyRequestAdSuccess();
				startShowAd();
			}


		}

		@Override
		public void onAdLoadFailed(String s, MaxError error) {

			if (isTimeOut) {
				return;
			}

			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}


			log("onAdLoadFailed: " + "errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
			// In waterfall mode a failed load is still counted as a request; bidding mode skips
			// it.
			if (!isBidding()) {
				reportRequestAd();
			}
			notifyRequestAdFail(error.getMessage());
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {
			log("onAdDisplayed: ");
			notifyShowAd();

		}

		@Override
		public void onAdDisplayFailed(MaxAd s, MaxError error) {
			log("onAdLoadFailed: " + "errorCode: " + error.getCode() + " errorMsg: " + error.getMessage());
			notifyShowAdError(error.getCode(),error.getMessage());
			// A display failure also closes the ad so the splash flow can move on.
			notifyCloseAd();

		}

		@Override
		public void onAdHidden(MaxAd ad) {
			log("onAdHidden: ");
			notifyCloseAd();


		}

		@Override
		public void onAdClicked(MaxAd ad) {
			log("onAdClicked: ");
			notifyClickAd();
		}
	};


	// Optional ad revenue listener to be notified when a splash ad is revenue paying
	private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
		@Override
		public void onAdRevenuePaid(final MaxAd ad) {
			log("onAdRevenuePaid " + ad);
			if (ad == null) {
				return;
			}
			String adNetWorkName = ad.getNetworkName();
			boolean isExchanger = false;
			// AppLovin's own network or its exchange counts as the exchanger; any other name is a
			// mediated network.
			if (TextUtils.equals(adNetWorkName, NETWORK_NAME) || TextUtils.equals(adNetWorkName, NETWORK_NAME_EXCHANGE)) {
				isExchanger = true; //true Exchanger   flase Mediation
			} else {
				isExchanger = false;
			}

			String adPid = "";
			if (ad.getRevenue() > 0) {
				// Scales revenue per impression by a million, e.g. 0.0025 becomes 2500.0 before
				// formatting.
				double price = ad.getRevenue() * 1000000;
				String priceString = PriceFormatter.format(price);
				if (!isExchanger) {
					// Mediated wins are reported under the child pid; exchanger wins go through
					// reportAdvPrice.
					adPid = MaxAdRevenueUtil.getReportPid(ad, adzConfig, isBidding());
					MaxReportManager.getInstance().reportPrice(adPid, priceString, mPid);
				} else {
					reportAdvPrice(priceString, 1);
				}
			}

			// Built for every revenue callback, even when revenue is 0 and no price was reported.
			AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(ad.getRevenue(), adPlatConfig.platformId, adzConfig.adzType, adNetWorkName);

			adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
			reportMaxValue(adsRevenueBean,isExchanger,adPid);

		}
	};

	private void log(String msg) {
		if (isBidding()) {
			LogUtil.LogDByDebug(adPlatConfig.platformId + "------Max C2S Splash " + msg);
		} else {
			LogUtil.LogDByDebug(adPlatConfig.platformId + TAG + msg);
		}
	}


	private void setBidPlatformId(String mNetWorkName) {
		// 封装数据
		Integer isSubplat = 3;
		// Cleared on each load so fields from an earlier winner do not carry over.
		extraReportParameter.clear();
		switch (mNetWorkName) {
			case NETWORK_NAME:
				canReportData = true;
				break;
			case NETWORK_NAME_EXCHANGE:
				canReportData = true;
				extraReportParameter.put("platformId", 871);
				extraReportParameter.put("isSubPlat", 3);
				extraReportParameter.put("pPlatId", adPlatConfig.platformId);
				break;
			// Any mediated network: bidding is reportable only when virtual ids were found with
			// flowId 1, and those ids fill the report fields.
			default:
				canReportData = false;
				if (mVirIds == null) {
					canReportBidding = false;

				} else {
					if (mVirIds.flowId == 1) {
						canReportBidding = true;
					} else {
						canReportBidding = false;
					}

					extraReportParameter.put("platformId", mVirIds.platformId);
					extraReportParameter.put("adzPlat", mVirIds.priority);
					extraReportParameter.put("adIdVals", mVirIds.virId);
					extraReportParameter.put("isSubPlat", isSubplat);
					extraReportParameter.put("pPlatId", adPlatConfig.platformId);
				}

				break;
		}

	}

	/**
	 * Waterfall counterpart: the request is reported only for AppLovin or its exchange; other
	 * networks just turn data reporting off.
	 */
	private void setWFPlatformId(String mNetWorkName) {
		extraReportParameter.clear();
		switch (mNetWorkName) {
			case NETWORK_NAME:
				canReportData = true;
				reportRequestAd();
				reportRequest();
				break;
			case NETWORK_NAME_EXCHANGE:
				canReportData = true;
				extraReportParameter.put("platformId", 805);
				extraReportParameter.put("isSubPlat", 3);
				extraReportParameter.put("pPlatId", adPlatConfig.platformId);
				reportRequestAd();
				reportRequest();
				break;
			default:
				canReportData = false;
				break;
		}

	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}


	@Override
	public boolean isCacheRequest() {
		// Splash ads are not requested ahead for a cache.
		return false;
	}

	@Override
	public double getSDKPrice() {
		if (ecpm > 0) {
			return ecpm;
		}
		return 0;
	}

	@Override
	public void requestTimeOut() {
		// Only logs; late callbacks are dropped by the isTimeOut checks in the listener.
		log("requestTimeOut");
	}

	// 释放相关资源
	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// Destroyed and cleared so isLoaded returns false afterwards.
		if (mMaxAppOpenAd != null) {
			mMaxAppOpenAd.destroy();
			mMaxAppOpenAd = null;
		}
	}

	/**
	 * Waits 2000 ms on the main looper before reporting so a creative id from the review listener
	 * can be attached; exchanger wins use this adapter's id, mediated ones the id stored for the
	 * child pid.
	 */
	private void reportMaxValue(final AdsRevenueReporter.AdsRevenueBean adsRevenueBean, final boolean primaryPlatform, String childId)    {
		final String pid = childId;
		Handler handler =new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adsRevenueBean.setCreativeIdPrimary(creativeId);      // 设置主平台的 creativeId
				if (primaryPlatform) {
					adsRevenueBean.setCreativeId(creativeId);
				} else {
					String creativeId = MaxReportManager.getInstance().getCreativeId(pid);
					adsRevenueBean.setCreativeId(creativeId);
				}

				AdsRevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean);
			}
		},2000);


	}

}
