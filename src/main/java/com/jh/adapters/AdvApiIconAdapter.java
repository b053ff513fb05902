/*
 * Loads a set of icon ads through IconAdView, for platform 528 only, and shows them when asked.
 * startRequestAd resets the load state, takes the placement from the first adIdVals entry with a
 * fixed app id of "1", maps the platform id to an API id and loads on the UI thread. The
 * list-based success callback marks every received creative id as click-reportable, sets isloaded
 * and reports success. Click and show callbacks then report per creative id, and each creative's
 * click flag drops to false after its first click.
 */
package com.jh.adapters;

import AdCallbacks.CoreListener;

import ads.config.model.NativeAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ads.utils.AdsLog;
import com.common.common.net.NetworkHelper;
import com.ixnovio.api.config.AdsConfigManager;
import com.ixnovio.api.utils.AdData;
import com.ixnovio.api.utils.VideoAdData;
import com.ixnovio.api.view.IconAdView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AdvApiIconAdapter extends DAUIconAdapter {    // 你的广告平台定义的唯一编码
	public static final int ADPLAT_ID = 0;
	// icon的view
	private IconAdView iconView;
	/**
	 * Start time of the current request, used only to log how long the load took.
	 */
	private long time;
	/**
	 * Written from ad callbacks and read by isLoaded, hence volatile.
	 */
	private volatile boolean isloaded = false;
	/**
	 * Maps creative id to whether its next click may be reported; cleared at the start of each
	 * request.
	 */
	private final ConcurrentHashMap<String, Boolean> isCreativeIdCanReportClick = new ConcurrentHashMap<>();
	private int mApiId;
	private String mLocaionId;
	public AdvApiIconAdapter(Context context, NativeAdzConfig cfg1, PlatformWeight cfg2, CoreListener ylistener) {
		super(context, cfg1, cfg2, ylistener);

	}

	@Override
	public boolean startRequestAd() {
		// The previous creative id is cleared so a new request never inherits it.
		setCreativeId("");
		log(" 广告开始 " + adPlatConfig.adIdVals);
		// 检测是否有网络
		boolean isNetWrok = NetworkHelper.getInstance().isNetworkAvailable(ctx);
		if (!isNetWrok) {
			log("无网不请求");
			return false;
		}
		time = System.currentTimeMillis();
		isloaded = false;
		isCreativeIdCanReportClick.clear();

		int platId = adPlatConfig.platformId;
		// Sub-variant ids are reduced to their base the same way as the banner, e.g. 52801 becomes
		// 528.
		if (platId > 10000) {
			platId = platId / 100;
		}
		// Any base id other than 528 is rejected as a configuration error.
		if (528!=platId){
			log("platId 配置错误 非528！！！ platId "+platId);
			return false;
		}

		String pid = "1";
		// 检测参数是否正常
		String[] adIdArr = adPlatConfig.adIdVals.split(",");
		// String.split drops trailing empty parts, so an input such as "," gives an empty array
		// and is caught here.
		if (adIdArr.length < 1) {
			log("广告id不正确");
			return false;
		}
		String placementId = adIdArr[0]; //pid
		mLocaionId = placementId;
		if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(placementId)  ) {
			return false;
		}
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			int[] ids = AdvApiAdapterConfig.getApiIds(platId);
			if(ids==null || ids.length<2){
				log("映射id失败");
				return false;
			}
			// ids[1] is the API id, so a mapping with fewer than two entries is refused above.
			final int apiId = ids[1];
			mApiId = apiId;
			log("apiId : "+apiId);
			final String appid=pid; //appid

			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ctx != null && !((Activity) ctx).isFinishing()) {
						// As AdvApiBannerAdapter does: the in-house ads start reading their config (a load before it is read fails and the slot retries).
						if (apiId == 21) {
							AdsConfigManager.getInstance().initSDK(ctx);
						}
						iconView = new IconAdView(ctx, apiId, appid, placementId, mAdvDelegate);
						log("开始请求 api icon request");
						iconView.load();
					}
				}
			});
			// True only means the load was dispatched; isloaded becomes true later in the list
			// callback.
			return true;
		}
		return false;
	}

	// 展示广告
	@Override
	public void startShowAd() {
		if (ctx != null && !((Activity) ctx).isFinishing()) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Showing does nothing if no view was ever created.
					if (iconView != null) {
						iconView.showIconAds();
					}
				}
			});
		}
	}

	@Override
	public boolean isLoaded() {
		// Both the load flag and the view are needed, so a cleared cache reads as not loaded even
		// while the view still exists.
		if (isloaded && iconView != null) {
			return true;
		} else {
			return false;
		}

	}

	private void log(String str) {
		AdsLog.LogDByDebug(adPlatConfig.platformId + "------" + "AdvApi Icon " + str);
	}

	/**
	 * Only the flag is reset; iconView is kept and startShowAd can still call it.
	 */
	@Override
	public void onFinishClearCache() {
		// 不用的时候清除广告
		isloaded = false;
	}

	AdData mAdvDelegate = new AdData() {

		// This single-view success only logs; success is reported from the list variant below.
		public void onRecieveSuccess(View paramView, String s) {

			log("onRecieveSuccess");
		}

		public void onRecieveFailed(View paramView, String paramString) {
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					// isloaded is cleared so isLoaded stays false after a failed request.
					isloaded = false;
					log("请求失败 " + paramString);
					notifyRequestAdFail(paramString);
				}
			}
		}

		public void onClicked(View paramView) {
			log("点击 " + "onClicked ");
		}

		public void onCompleted(View paramView) {
			log("onCompleted");
		}

		public void onDisplayed(View paramView) {
			log("onDisplayed  ");

		}

		@Override
		public void onRecieveSuccess(View view, final List<VideoAdData> list) {
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					for (VideoAdData adData : list) {
						if (!TextUtils.isEmpty(adData.getId())) {
							// Creative ids that are empty cannot be clicked for reporting, so they
							// are not stored.
							isCreativeIdCanReportClick.put(adData.getId(), Boolean.TRUE);
						}
					}
					Long loadTime = System.currentTimeMillis() - time;
					log("请求成功  " + loadTime + "ms 真实请求到的icon广告数量为：" + list.size());
					isloaded = true;
					// Every successful load sets the inherited isCanReportControllerIconShow to
					// true.
					isCanReportControllerIconShow = true;
					notifyRequestAdSuccess();
				}
			}
		}

		@Override
		public void onClickIconView(final String s) {
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					log("onClickIconView CreativeId " + s);
					setCreativeId(s);
					// An id that was never received leaves canReportClick unchanged; e.g. creative
					// "a" reports with true on its first click, then is stored as false for later
					// clicks.
					Boolean canReportDou = isCreativeIdCanReportClick.get(s);
					if (canReportDou != null) {
						canReportClick = canReportDou;
					}
					notifyClickAd();
					isCreativeIdCanReportClick.put(s, Boolean.FALSE);
				}
			}
		}

		@Override
		public void onShowIconView(final String s) {
			if (!isTimeOut) {
				if (ctx != null && !((Activity) ctx).isFinishing()) {
					log("onShowIconView CreativeId " + s);
					setCreativeId(s);
					notifyShowAd();
				}
			}
		}

		@Override
		public void onClosedAd(View view) {
			log("onClosedAd isloaded : ");
			notifyCloseAd();
		}

		@Override
		public void onSpreadPrepareClosed() {
			log("SpreadPrepareClosed");

		}
	};

}
