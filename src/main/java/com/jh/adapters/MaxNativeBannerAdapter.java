/*
 * Loads one AppLovin MAX native ad for a banner slot, lays it out with NativeAdRenderer and hands
 * the filled view to the base banner adapter. startRequestAd takes the first comma-separated id as
 * the placement, starts SDK initialization if needed, then builds a MaxNativeAdLoader whose
 * listener keeps the loaded MaxAd and its revenue and calls renderBannerView. The render callback
 * binds a MaxNativeAdView to the renderer's view ids, fills it and reports success with the price,
 * and startShowBannerAd later attaches that view. The loader, ad and view fields are shared by
 * these callbacks and released together in onFinishClearCache.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinMediationProvider;
import com.ads.utils.LogUtil;
import com.jh.view.NativeAdRenderer;

import java.util.HashMap;

public class MaxNativeBannerAdapter extends DAUBannerAdapter {

	public static final int ADPLAT_C2S_ID = 145;//平台id
	private String mPid;


	// if add mediation select ｜ 如果添加了聚合选项
	private static final String NETWORKNAME = "AppLovin"; //如果NETWORK为MAX，需配置该参数
	private static final String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";//exchage
	/**
	 * Revenue of the last loaded ad, reset to 0 on each request and returned by getSDKPrice.
	 */
	private double ecpm=0.0;
	private MaxNativeAdView maxNativeAdView;
	private MaxAd loadedNativeAd;
	private MaxNativeAdLoader nativeAdLoader;

	/**
	 * Filled by setBidPlatformId only for exchange wins and returned as-is by
	 * getExtraReportParameter; entries are never removed here.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

	public MaxNativeBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig adzConfig, PlatformWeight platformWeight,
                                  AdCoreListener adListener) {
		super(viewGroup, context, adzConfig, platformWeight, adListener);
	}

	@Override
	public boolean startRequestAd() {
		//app key,请求 banner 广告 唯一标识 code
		String[] appKeys = adPlatConfig.adIdVals.split(",");
		// split drops trailing empty strings, so an id list of only commas such as ",," gives an
		// empty array.
		if (appKeys.length < 1) {
			return false;
		}
		mPid = appKeys[0];

		log("广告开始 pid : " + mPid);

		// An empty first entry, as in ",abc", gives an empty pid and ends the request.
		if (TextUtils.isEmpty(mPid)) {
			return false;
		}
		// ctx is cast to Activity without a check, so it must be an Activity.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		// 如果没有初始化，自己尝试初始化
		if (!ApplovinInitManager.getInstance().isInit()) {
			// 初始化SDK
			ApplovinInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider(AppLovinMediationProvider.MAX);
			ApplovinInitManager.getInstance().initSDK(ctx, "", null);
			// This attempt loads nothing once initialization is started; a later call can proceed
			// once isInit reports true.
			return false;
		}


		// load ad
		ecpm = 0;
		nativeAdLoader = new MaxNativeAdLoader(mPid, ctx);
		nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
				log("creativeId:" + creativeId);
				// Forwards the creative id to the base adapter for its reports.
				setCreativeId(creativeId);
			}
		});
		nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
			@Override
			public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
				log("onNativeAdLoaded MaxNativeAdView " +maxNativeAdView  +" MaxAd "+ maxAd);


				// A load arriving after the timeout is dropped without reporting success or
				// failure.
				if(isTimeOut){
					return ;
				}

				if(ctx == null || ((Activity) ctx).isFinishing()){
					return ;
				}

				if (maxAd == null) {
					notifyRequestAdFail("");
					return;
				}
				// The native ad is rendered by the adapter itself, so it is kept from the ad object
				String revenuePrecision = maxAd.getRevenuePrecision();
				// Kept as ecpm and passed as the price to notifyRequestAdSuccess once rendering
				// succeeds.
				ecpm = maxAd.getRevenue();
				String networkName = maxAd.getNetworkName();
				log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + revenuePrecision);


				loadedNativeAd = maxAd;
				setBidPlatformId(networkName);

				// Success is not reported here; it waits for the render callback.
				renderBannerView(ecpm);


			}

			@Override
			public void onNativeAdLoadFailed(String s, MaxError maxError) {
				log(" onNativeAdLoadFailed error" + maxError.getMessage());
				// Failure is reported only while not timed out and the activity is still alive.
				if (!isTimeOut) {
					if (ctx == null || ((Activity) ctx).isFinishing()) {
						return;
					}
					notifyRequestAdFail("");
				}

			}

			@Override
			public void onNativeAdClicked(MaxAd maxAd) {
				log(" onNativeAdClicked ");
				notifyClickAd();
			}

			@Override
			public void onNativeAdExpired(MaxAd maxAd) {
				log(" onNativeAdExpired ");
			}
		});
		if (nativeAdLoader != null)
			nativeAdLoader.loadAd();

		// true means the load was started, not that an ad is ready.
		return true;
	}

	/**
	 * Builds a layout around the media content's aspect ratio, then, on success, fills it through
	 * the loader and reports the price captured at load time.
	 */
	private void renderBannerView(double price){
		MaxNativeAd maxNativeAd = loadedNativeAd.getNativeAd();

		FrameLayout nativeAdLayout = new FrameLayout(ctx);

		new NativeAdRenderer.RenderBuilder().setRenderType(2)
				.setNativeAdLayout(nativeAdLayout)
				.setMediaLayoutType(3)
				.setFixType(2)
				.setRatio(maxNativeAd.getMediaContentAspectRatio())
				.build(ctx)
				.render(new NativeAdRenderer.RenderListener() {
                    @Override
                    public void onRenderSuccess(NativeAdRenderer renderer) {
                        log("onRenderSuccess ");
                        MaxNativeAdView  nativeAdView = createNativeAdView(renderer);
						maxNativeAdView = nativeAdView;
                        // Fields may have been cleared by onFinishClearCache while rendering, or
                        // there may be no root view; either case is a failed request.
                        if (nativeAdLoader == null || loadedNativeAd == null || rootView == null) {
                            notifyRequestAdFail("");
                            return;
                        }
                        // Show ads
                        nativeAdLoader.render(nativeAdView, loadedNativeAd);
                        // Reported only after the loader has filled the view, so a later show has
                        // content.
                        notifyRequestAdSuccess(price);
                    }

                    @Override
                    public void onRenderFail(String s) {
                        log("onRenderFail ");
                        notifyRequestAdFail("");
                    }
                });
	}

	/**
	 * Each asset of the native ad is bound to the view id the renderer created for it.
	 */
	private MaxNativeAdView createNativeAdView(NativeAdRenderer renderer){
		MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(renderer)
				.setMediaContentViewGroupId(renderer.getMediaViewResId())
				.setTitleTextViewId(renderer.getTitleResId())
				.setBodyTextViewId(renderer.getDescResId())
				.setIconImageViewId(renderer.getIconViewResId())
				.setOptionsContentViewGroupId(renderer.getAdchoiceViewResId())
				.setCallToActionButtonId(renderer.getActionResId())
				.build();
		return  new MaxNativeAdView(binder,ctx);
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(adPlatConfig.platformId + "------Max C2S Native Banner " + msg);
	}

	@Override
	public void startShowBannerAd() {
		log("startShowBannerAd");
		// Shows only after a successful render has set maxNativeAdView.
		if (ctx == null || ((Activity) ctx).isFinishing() || loadedNativeAd == null || maxNativeAdView == null) {
			return;
		}
		notifyShowAd();
		addAdView(maxNativeAdView);

	}


	/**
	 * Only the exchange network adds report fields; the plain AppLovin name and any other network
	 * add nothing.
	 */
	private void setBidPlatformId(String netWorkName) {
		// 封装数据
		switch (netWorkName) {
			case NETWORKNAME:
				break;
			case NETWORKNAME_EXCHANGE:
				extraReportParameter.put("platformId", 146);
				extraReportParameter.put("isSubPlat", 3);
				extraReportParameter.put("pPlatId", adPlatConfig.platformId);
				break;
		}

	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}


	// 释放相关资源
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		// Release runs on the UI thread because it removes a view from rootView.
		if (ctx == null) {
			return;
		}

		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loader and ad are released only when a view was created; if rootView is null
				// the view reference is kept.
				if (maxNativeAdView != null) {
					if (rootView != null) {
						rootView.removeView(maxNativeAdView);
						maxNativeAdView = null;
					}

					// 释放
					if (nativeAdLoader != null && loadedNativeAd != null) {
						nativeAdLoader.destroy(loadedNativeAd);
						nativeAdLoader.destroy();
						loadedNativeAd = null;
					}
				}

			}
		});


	}

	@Override
	public double getSDKPrice() {
		// Any non-positive revenue is reported as 0.
		if (ecpm > 0) {
			return ecpm;
		}
		return 0;
	}
}
