/*
 * Loads a rewarded video through the Google Mobile Ads SDK and shows it on request, forwarding
 * load, show, click, reward and close events to the base adapter. startRequestAd builds the
 * placement id and, after SDK init, loads on the UI thread with mRewardedAdLoadCallback; that
 * callback stores the ad, its load time and a full-screen callback. isLoaded combines the loaded
 * flag, which is cleared once the ad is shown, with a one-hour expiry measured from the load time.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ads.utils.AdsLog;
import com.ads.utils.ErrorMsgManager;

/**
 * admob渠道激励视频
 */
public class A4gVideoAdapter extends DAUVideoAdapter {

    public final static int ADPLAT_ID = 807;//admob Video
	/**
	 * Both ids are served by this adapter and both appear in AdmobApp.PLAT_IDS.
	 */
	public final static int ADPLAT_ID2 = 881;//admob Video
	/**
	 * Expiry in seconds (3600), matching the second-based timestamps compared in isReadyShow.
	 */
	private static long ONE_HOUR_TIME = 1 * 60 * 60;
	private RewardItem item;
	private RewardedAd mVideoAd = null;
	private String mPid;
	private boolean loaded = false;
	/**
	 * Seconds since the epoch at the last successful load; 0 means nothing has loaded yet, which
	 * isReadyShow treats as ready.
	 */
	private long mVideoLoadedTime = 0;
	private boolean isClick = false;
	public A4gVideoAdapter(Context ctx, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback adLoadCallback) {
		super(ctx, adzConfig, adPlatConfig, adLoadCallback);
	}


	private boolean isReadyShow() {
        long curTime = (System.currentTimeMillis() / 1000);
        // Example: loaded at 1000 s and now 4700 s gives an offset of 3700, above 3600, so the ad
        // is stale; at 4500 s the offset is 3500 and it is still ready.
        long offerTime = curTime - this.mVideoLoadedTime;
        AdsLog.LogE("isLoaded time : " + offerTime);
        if (this.mVideoLoadedTime != 0 && offerTime > ONE_HOUR_TIME) {
            AdsLog.LogE("isLoaded over time  " );
            return false;
        } else {
            return true;
        }
    }

	private void log(String msg) {
		String tag = adPlatConfig.platformId + "------A4g Video ";
		AdsLog.LogDByDebug(tag + msg);
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (mVideoAd != null) {
			mVideoAd = null;
		}

		if (mRewardedAdLoadCallback != null) {
			mRewardedAdLoadCallback = null;
		}
	}

	@Override
	public void requestTimeOut() {
		log("requestTimeOut");
		//超时后结束当前渠道去执行下一个渠道
		finish();
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		String[] ids = adPlatConfig.adIdVals.split(",");//分割adIdVals为appID和广告位adid
		// Flags are reset only when the id has at least two parts; as in the banner adapter, only
		// the first two comma-separated parts form mPid.
		if (ids.length >= 2) {
			loaded = false;
			isClick = false;
			mPid = ids[0] + "," + ids[1];
		} else {
			return false;
		}


		log("pid : "+mPid);


		if (TextUtils.isEmpty(mPid)) {
			return false;
		}



		AdmobInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
			@Override
			public void onInitSucceed(Object o) {
				if (ctx == null || ((Activity) ctx).isFinishing()) {
					return;
				}

				log("loadVideo");

				((Activity) ctx).runOnUiThread(new Runnable() {
					public void run() {
						RewardedAd.load(ctx, mPid, getRequest(), mRewardedAdLoadCallback);
					}
				});
			}

			@Override
			public void onInitFail(Object o) {

			}
		});


		return true;
	}

	@Override
	public void startShowAd() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}

		log("startShowAd");

		((Activity) ctx).runOnUiThread(new Runnable() {
			public void run() {
				// If no ad has loaded, the show request does nothing.
				if (mVideoAd != null) {
					mVideoAd.show(((Activity) ctx), new OnUserEarnedRewardListener() {

						@Override
						public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
							log("onUserEarnedReward:"+rewardItem.getType() + rewardItem.getAmount());
							// Earning the reward reports both rewarded and completed, in that
							// order.
							notifyVideoRewarded("");
							notifyVideoCompleted();
						}
					});
					
				}
			}

		});
}

	private AdRequest getRequest() {
		return AdmobManager.getInstance().getRequest(ctx, null, mPid);

	}

	private RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {

		@Override
		public void onAdFailedToLoad(LoadAdError loadAdError) {
			loaded = false;
			log("RewardedVideoAdFailedToLoad = " + loadAdError.getCode() + " " + loadAdError.getMessage());
			notifyRequestAdFail("RewardedVideoAdFailedToLoad = "+loadAdError.getCode());
			ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(loadAdError.getCode(), loadAdError.getMessage()));
		}

		@Override
		public void onAdLoaded(RewardedAd rewardedAd) {
			log("RewardedVideoLoaded");
			loaded = true;
			mVideoAd = rewardedAd;
			// Stored in seconds for the expiry check in isReadyShow.
			mVideoLoadedTime = System.currentTimeMillis() / 1000;

			if (mVideoAd != null) {
				ResponseInfo responseInfo = mVideoAd.getResponseInfo();
				// The response id is passed on as the creative id.
				String creativeId = responseInfo.getResponseId();
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}

			notifyRequestAdSuccess();
			ErrorMsgManager.getInstance().reportAdSuccess();

			item = mVideoAd.getRewardItem();


			mVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Called when ad is dismissed.
					log("onRewardedAdClosed");
					notifyCloseVideoAd();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
					// Called when ad fails to show.
					log("onRewardedAdFailedToShow:"+adError.getCode());
					// A failed show still reports a close before reporting the error.
					notifyCloseVideoAd();
					notifyShowAdError(adError.getCode(), adError.getMessage());
				}

				@Override
				public void onAdImpression() {
					// Called when an impression is recorded for an ad.
					log("onAdImpression");


				}

				@Override
				public void onAdShowedFullScreenContent() {
					// Called when ad is shown.
					log("onRewardedAdOpened");
					// Clearing loaded on display makes isLoaded false, so the same ad is not
					// offered twice.
					loaded = false;
					notifyVideoStarted();
				}

				@Override
				public void onAdClicked() {
					// Called when ad is clicked.
					log("onAdClicked");

					// isClick is reset per request, so each ad reports at most one click.
					if (!isClick) {
						notifyClickAd();
						isClick = true;
					}
				}
			});
		}
	};



	@Override
	public boolean isLoaded() {
		return loaded && isReadyShow();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}


}
