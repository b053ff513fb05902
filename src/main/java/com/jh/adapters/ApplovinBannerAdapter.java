/*
 * Shows AppLovin banners for three platform ids. It creates an AppLovinAdView on the UI thread,
 * starts its load on an async task and attaches it to rootView when asked to show. startRequestAd
 * needs an initialized SDK and a non-empty first id before loadAd runs. Load results reach the
 * base adapter unless the request has timed out or the activity is finishing. onFinishClearCache
 * detaches and destroys the view.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.ads.utils.AdsLog;
import com.ads.utils.GdprHelper;

public class ApplovinBannerAdapter extends DAUBannerAdapter {

    public static final int ADPLAT_ID = 657;
    public static final int ADPLAT_ID2 = 658;
    public static final int ADPLAT_ID3 = 659;

    /**
     * Replaced on each loadAd and released in onFinishClearCache.
     */
    private AppLovinAdView bannerView;
    private String mPid;

    public ApplovinBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig adzConfig, PlatformWeight platformWeight, AdCoreListener adCoreListener) {
        super(viewGroup, context, adzConfig, platformWeight, adCoreListener);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Applovin Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {

        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }

        if (bannerView != null) {
            bannerView.setAdLoadListener(null);
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public boolean startRequestAd() {
        String pid = adPlatConfig.adIdVals;
        // split drops trailing empty strings, so "," gives no parts and fails here, while ",x"
        // gives an empty first id that the check below rejects.
        String[] ids = pid.split(",");
        if (ids.length < 1) {
            return false;
        }
        mPid = ids[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If the SDK is not initialized, this request fails but starts init, so a later request
        // can succeed.
        if(!ApplovinInitManager.getInstance().isInit()){
            ApplovinInitManager.getInstance().initSDK(ctx, "", null);
            return false;
        }

        loadAd();
        return true;
    }


    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Width is fixed at 320dp and height follows the AppLovin banner size, both
                // converted to pixels.
                int width = CommonUtil.dip2px(UserAppHelper.curApp(), 320.0F);
                int height = CommonUtil.dip2px(UserAppHelper.curApp(), AppLovinAdSize.BANNER.getHeight());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (rootView != null) {
                    // Previous content is cleared first, and the show is reported only when a
                    // banner view exists to add.
                    rootView.removeAllViews();
                    if (bannerView != null) {
                        rootView.addView(bannerView,lp);
                        notifyShowAd();
                    }
                }
            }
        });
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new view is created for every load.
                bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, mPid, ctx);
                bannerView.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        log("adClicked");
                        notifyClickAd();
                    }
                });
                bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        log("adDisplayed");
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        log("adHidden");
                    }
                });

                bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        // Results that arrive after a timeout, or on a finishing activity, are
                        // dropped.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log("adReceived");
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log("failedToReceiveAd:" + errorCode);
                        notifyRequestAdFail(String.valueOf(errorCode));

                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerView != null && bannerView.getParent() != null) {
                                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                                }
                            }
                        });
                    }
                });

                // The listeners are attached before the load starts on GdprHelper's async task;
                // the null check covers a cache clear that runs before the task does.
                GdprHelper.getInstance().startAsyncTask(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerView != null) {
                            bannerView.loadNextAd();
                        }
                    }
                });
            }
        });
    }

}
