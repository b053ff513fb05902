/*
 * Loads one image-based native ad through the Google Mobile Ads AdLoader, checks its assets, and
 * renders it into a collapsible banner view that startShowAd later attaches. startRequestAd builds
 * the placement id, initializes the SDK and starts the load; nativeAdLoadedListener filters and
 * renders the ad, while adListener reports clicks, load failures and impressions. The shared flags
 * isTimeOut, isloaded, isShowed and mHasBannerClick tie these callbacks together: a timeout
 * silences later callbacks, isloaded turns true only after rendering succeeds, and isShowed
 * decides whether clearing the cache reports a close.
 */
package com.jh.adapters;

import AdCallbacks.CollaspBannerListener2;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ads.utils.AdsLog;
import com.jh.view.NativeAdRenderer;

public class A4gNativeCollaspBannerAdapter extends DAUCollaspBannerAdapter {

	/**
	 * Listed in AdmobApp.PLAT_IDS alongside the video adapter ids.
	 */
	public final static int ADPLAT_ID = 144;//admob 广告的平台id

	private String mPid;
	private NativeAd mNativeAd;
	private NativeAdView nativeAdView;

	private NativeAdRenderer nativeBannerView;
	/**
	 * Shared by onAdClicked and onAdOpened so a loaded ad reports at most one click; reset when a
	 * new ad is accepted in the load listener.
	 */
	private boolean mHasBannerClick = false;
	/**
	 * Set only by a successful render and cleared at the start of each request; isLoaded returns
	 * it.
	 */
	private boolean isloaded = false;
	/**
	 * Set on impression and cleared per request, so onFinishClearCache reports a close only for an
	 * ad that was actually shown.
	 */
	private boolean isShowed = false;

	public A4gNativeCollaspBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, CollaspBannerListener2 logHelper) {
		super(viewGroup, context, adzConfig, adPlatConfig, logHelper);
	}


	private void log(String msg) {
		String tag = adPlatConfig.platformId + "------A4g Native Banner ";
		AdsLog.LogDByDebug(tag + msg);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// Any ad is destroyed; only one that has recorded an impression is reported closed.
		if (mNativeAd != null) {
			mNativeAd.destroy();
			mNativeAd = null;
			if (isShowed) {
				isShowed = false;
				notifyCloseAd();
			}
		}
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		// The load listener, the load-failure callback and onInitFail all read this flag and
		// return early, so a late response cannot report after the slot has moved on.
		isTimeOut = true;
		if (nativeBannerView != null) {
			//设置加载超时，防止超时后加载成功
			nativeBannerView.setTimeOut();
		}
		//超时后结束当前渠道去执行下一个渠道
		finish();
	}

	@Override
	public boolean startRequestAd() {
		// Both flags are reset so state from a previous ad cannot mark this request as loaded or
		// shown.
		isloaded = false;
		isShowed = false;
		log("广告开始");
		String[] ids = adPlatConfig.adIdVals.split(",");//分割adIdVals为appID和广告位adid


		log("ids : "+ids);
		// Only the first two comma-separated parts are kept and rejoined, e.g. "a,b,c" gives mPid
		// "a,b"; a value with no comma returns false before any SDK work.
		if (ids.length >= 2) {
			mPid = ids[0] + "," + ids[1];
		} else {
			return false;
		}

		log("pid : "+mPid);


		if (TextUtils.isEmpty(mPid)) {
			return false;
		}

		// ctx is cast to Activity here and in the callbacks, so it must be an Activity; a
		// finishing one aborts the request.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		log("start request");

		AdmobInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				// The loader is built only after SDK init succeeds; loaded ads go to
				// nativeAdLoadedListener and errors, clicks and impressions to adListener.
				// URL-only image assets are turned off so images carry drawables, which the
				// renderer reads from the first image.
				AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
				builder.forNativeAd(nativeAdLoadedListener)
						.withAdListener(adListener)
						.withNativeAdOptions(
								new NativeAdOptions.Builder()
										.setReturnUrlsForImageAssets(false)
										.setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
										.setRequestMultipleImages(true)
										.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build());


				AdLoader adLoader = builder.build();
				adLoader.loadAd(getRequest(ctx));
			}

			@Override
			public void onInitFail(Object o) {
				if (isTimeOut) {
					return;
				}
				notifyRequestAdFail("onInitFail");
			}
		});


		// True only means the request was started; success or failure arrives later through the
		// listeners.
		return true;
	}

	@Override
	public void startShowAd() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Relies on nativeBannerView having been built by a successful load; it is added full
		// width and centered in the parent.
		addAdView(nativeBannerView, params);

	}

	private AdRequest getRequest(Context context) {
		return AdmobManager.getInstance().getRequest(context, null, mPid);
	}

	@Override
	public int getCostomSkipOutTime() {
		return 10000;  //自定义该平台的超时时间
	}

	@Override
	public boolean isLoaded() {
		return isloaded;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}


	private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
		@Override
		public void onNativeAdLoaded(@NonNull final NativeAd unifiedNativeAd) {
			log("onNativeAdLoaded");
			// Drops the ad if the request already timed out or the activity is gone.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("requestNativeAds unifiedNativeAd "+unifiedNativeAd);
			log("requestNativeAds unifiedNativeAd.getImages() "+unifiedNativeAd.getImages());
			log("requestNativeAds unifiedNativeAd.getHeadline() "+unifiedNativeAd.getHeadline());
			log("requestNativeAds unifiedNativeAd.getIcon() "+unifiedNativeAd.getIcon());
			log("requestNativeAds unifiedNativeAd.getCallToAction() "+unifiedNativeAd.getCallToAction());
			log("requestNativeAds unifiedNativeAd.getBody() "+unifiedNativeAd.getBody());
			// Each check below rejects the ad through notifyRequestAdFail: a missing headline or
			// call-to-action, any video media, or an empty image list. Only image ads with both
			// text fields reach rendering, which keeps getImages().get(0) valid later.
			if (unifiedNativeAd.getHeadline() == null) {
				log("requestNativeAds unifiedNativeAd.getHeadline() is null");
				notifyRequestAdFail("onAdFailedToLoad");
				return;
			}

			if (unifiedNativeAd.getCallToAction() == null) {
				log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
				notifyRequestAdFail("onAdFailedToLoad");
				return;
			}

			if (unifiedNativeAd.getMediaContent() != null && unifiedNativeAd.getMediaContent().hasVideoContent()) {
				log("mediaView getMediaContent "+unifiedNativeAd.getMediaContent().hasVideoContent());
				notifyRequestAdFail("onAdFailedToLoad");
				return;
			}

			if (unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().size() == 0) {
				log("requestNativeAds unifiedNativeAd.getImages() is null");
				notifyRequestAdFail("onAdFailedToLoad");
				return;
			}


			log("requestNativeAds success");


			// The accepted ad becomes the one onFinishClearCache destroys, and click reporting
			// restarts for it.
			mNativeAd = unifiedNativeAd;
			mHasBannerClick = false;

			// Plain media, headline, body and call-to-action views are registered on the ad view
			// before setNativeAd, and the renderer then lays out these same views.
			nativeAdView = new NativeAdView(ctx);

			MediaView mediaView = new MediaView(ctx);
			mediaView.setMediaContent(mNativeAd.getMediaContent());
			nativeAdView.setMediaView(mediaView);

			TextView textHead = new TextView(ctx);
			nativeAdView.setHeadlineView(textHead);

			TextView textDes = new TextView(ctx);
			nativeAdView.setBodyView(textDes);

			TextView textView = new TextView(ctx);
			nativeAdView.setCallToActionView(textView);

			nativeAdView.setNativeAd(mNativeAd);

			// Re-checked before building the renderer so a timeout or finishing activity stops the
			// ad from being rendered.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}

			// The description falls back to the headline when the body is empty, and the first
			// image's drawable becomes the main picture.
			nativeBannerView = new NativeAdRenderer.RenderBuilder()
					.setRenderType(1)
					.setNativeAdLayout(nativeAdView)
					.setMediaView(mediaView)
					.setTitle(mNativeAd.getHeadline())
					.setTitleView(textHead)
					.setDesc(!TextUtils.isEmpty(mNativeAd.getBody()) ? mNativeAd.getBody() : mNativeAd.getHeadline())
					.setDescView(textDes)
					.setCtaText(mNativeAd.getCallToAction())
					.setActionView(textView)
					.setMediaLayoutType(0)
					.setFixType(2)
					.setMainDrawable(mNativeAd.getImages().get(0).getDrawable())
					.setBannerType(((RewardAdzConfig) adzConfig).retryCount2)
					.build(ctx);

			nativeBannerView.render(new NativeAdRenderer.RenderListener() {
				@Override
				public void onRenderFail(String message) {
					log("render fail");
					notifyRequestAdFail("onAdFailedToLoad");
				}

				@Override
				public void onRenderSuccess(NativeAdRenderer renderer) {

					// Success is reported only from the render callback, so a render failure
					// counts as a failed request.
					notifyRequestAdSuccess();
					isloaded = true;
				}
			});


		}
	};

	// <---------------------------------- AdListener ---------------------------------------->
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdClicked() {
			// Called when a click is recorded for an ad.
			log("onAdClicked");
			if (mHasBannerClick) {
				return;
			}
			mHasBannerClick = true;
			notifyClickAd();
		}

		@Override
		public void onAdClosed() {
			// Called when an ad is closed.
			log("onAdClosed");
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			// Called when an ad request failed.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("FailedToLoad = " +loadAdError.getCode());
			notifyRequestAdFail("FailedToLoad = "+loadAdError.getCode());
		}

		@Override
		public void onAdLoaded() {
			// Called when an ad is finished loading.
			log("onAdLoaded");

		}

		@Override
		public void onAdOpened() {
			// Called when an ad opens an overlay that covers the screen.
			log("Opened");
			if (mHasBannerClick)
				return;
			mHasBannerClick = true;
			notifyClickAd();
		}

		@Override
		public void onAdImpression() {
			// Marks the ad as shown so that onFinishClearCache will report its close.
			log("onAdImpression");
			notifyShowAd();
			isShowed = true;
		}
	};
}
