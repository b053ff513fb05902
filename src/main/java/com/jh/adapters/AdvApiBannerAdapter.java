/*
 * Requests a banner from the in-house API view and, once one arrives, attaches it to the host
 * container. startRequestAd turns adIdVals into an app id and a placement id, maps the platform id
 * to an API id, then builds and loads a BannerAdView on the UI thread with mAdvDelegate as its
 * callback. The delegate keeps the received view in loadView and reports success, or failure after
 * one second; isBack lets only the first result of each request count. startShowBannerAd later
 * adds loadView to the container, and onFinishClearCache destroys the banner and drops the view.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ads.utils.AdsLog;
import com.common.common.net.NetworkHelper;
import com.ixnovio.api.base.BaseView;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.utils.ApiReportManager;
import com.ixnovio.api.view.BannerAdView;

public class AdvApiBannerAdapter extends DAUBannerAdapter {
	// 你的广告平台定义的唯一编码
	public static final int ADPLAT_ID = 0;
	private String TAG="AdvApi Banner ";
	private BannerAdView banner;
	private boolean isBack = false;
	private View loadView;
	private int mApiId;
	private String mLocaionId;

	public AdvApiBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig config, PlatformWeight cfg, AdCoreListener ylistener) {
		super(viewGroup, context, config, cfg, ylistener);
	}

	@Override
	public void onFinishClearCache() {

		log(" onFinishClearCache banner ： "+banner);
		if (banner != null){
			banner.onDestroy();
			banner = null;
		}

		if (loadView != null){
			loadView = null;
		}

	}

	@Override
	public boolean startRequestAd() {
		// TAG is rebuilt on every request so that each log line carries the configured platform
		// id.
		TAG=adPlatConfig.platformId+"----AdvApi Banner ";
		log("广告开始");
		boolean isNetWrok = NetworkHelper.getInstance().isNetworkAvailable(ctx);
		if (!isNetWrok) {
			return false;
		}
		String[] platArr = adPlatConfig.adIdVals.split(",");
		int platId = adPlatConfig.platformId;
		// Ids above 10000 are sub-variants of a base id, e.g. 52801 / 100 = 528, and the base id
		// drives the rules below.
		if (platId > 10000) {
			platId = platId / 100;
		}

		// Platform 521 ignores the configured ids and always uses app id "1" and placement "1".
		if (521 == platId){
			platArr = new String[]{"1", "1"};
		}
		// For 528 and 532 the first configured value is the placement and the app id is fixed,
		// e.g. "abc" becomes {"1", "abc"}.
		if (528 == platId || 532 == platId){
			platArr = new String[]{"1", platArr[0]};
		}

		String placementId = "";
		String appId;
		
		if (platArr.length >= 1) {
			appId=platArr[0];

			if (platArr.length >=2
					){
				 placementId = platArr[1];
			}
			log("appid : "+appId);
			log("pid : "+placementId);
			// A single value leaves placementId empty, so both parts are needed or the request is
			// refused.
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)){
				return false;
			}
		}else {
			return false;
		}

		// ctx must be an Activity, since it is cast without a type check here and in every
		// callback.
		if (ctx != null && !((Activity) ctx).isFinishing()) {

			String pId = placementId;
			int[] ids = AdvApiAdapterConfig.getApiIds(platId);
			// The API id is taken from ids[1], so a mapping with fewer than two entries cannot be
			// used.
			if (ids == null || ids.length < 2) return false;

			final int apiId = ids[1];
			log("apiId : "+apiId);

			if (ctx != null && !((Activity) ctx).isFinishing()) {
				// isBack is cleared before the load so the delegate accepts exactly one success or
				// failure for this request.
				isBack = false;

				((Activity) ctx).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// API id 21 starts the config manager before the view is created.
						if (apiId == 21){
							AdsConfigManager.getInstance().initSDK(ctx);
						}

						// The API id and placement are kept for the show and success report
						// events.
						mApiId = apiId;
						mLocaionId = pId;

						banner = new BannerAdView(ctx, apiId, appId, pId, mAdvDelegate);

						if (banner != null) {
							banner.setRotate(false);
							// A showCount of 1 turns on the banner's close button.
							boolean isClose = ((RewardAdzConfig) adzConfig).showCount == 1;
							AdsLog.LogDByDebug("isClose : " + isClose);
							banner.showClose(isClose);
							banner.load();
						}
					}
				});
				// True only means the load was dispatched; the outcome arrives later through
				// mAdvDelegate.
				return true;
			}
		}
		return false;
	}

	// 开始
	@Override
	public void startShowBannerAd() {
		log(" startShowBannerAd");
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is shown unless a prior success stored loadView.
					if (loadView != null){
						addAdView(loadView);
						notifyShowAd();
						ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_adapter_show, "ban",
								mApiId, mLocaionId);
					}
				}
			});
		}
	}

	private void log(String str) {
		AdsLog.LogDByDebug(TAG + str);
	}

	AdData mAdvDelegate = new AdData() {

		public void onRecieveSuccess(View paramView, String creativeId) {
			// Results that arrive after the base class marks the request timed out are ignored.
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					log(" 请求成功  paramView : " + paramView);
					// A second callback for the same request is dropped, so success is never
					// reported twice.
					if (isBack) {
						return;
					}

					setCreativeId(creativeId);//设置广告id
					isBack = true;
					loadView = paramView;
					notifyRequestAdSuccess();
					ApiReportManager.getInstance().reportEvent(ApiReportManager.api_ad_adapter_success, "ban",
							mApiId, mLocaionId);
				}
			}
		}

		public void onSpreadPrepareClosed() {
			log(" SpreadPrepareClosed");
		}

		public void onRecieveFailed(View paramView, final String paramString) {
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					log(" 请求失败 " + paramString);
					if (isBack) {
						return;
					}
					isBack = true;
					// The failure is reported one second later on the current thread's looper, and
					// the activity is checked again because it may finish during the wait.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ctx != null && !((Activity) ctx).isFinishing()) {
								notifyRequestAdFail(paramString);
							}
						}
					},1000);
				}
			}
		}

		public void onDisplayed(View paramView) {
			if (!isTimeOut) {
				if (ctx != null) {
					((Activity) ctx).isFinishing();
				}
			}
		}

		public void onClicked(View paramView) {
			log(" 点击  ");
			notifyClickAd();
		}

		public void onCompleted(View paramView) {
			log(" onCompleted");
		}

		// The close is reported only while the activity is still alive.
		public void onClosedAd(View paramView) {
			if (ctx != null && !((Activity) ctx).isFinishing()) {
				log(" 关闭  ");
				notifyCloseAd();
			}
		}
	};
}
