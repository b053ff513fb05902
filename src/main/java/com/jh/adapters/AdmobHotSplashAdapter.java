/*
 * Loads and shows a full-screen app-open ad through the Google Mobile Ads SDK for a hot-splash
 * slot. startRequestAd checks the activity and the first configured id, then loadAd calls
 * AppOpenAd.load on the UI thread with the orientation taken from AdmobAppOpenAdManager.
 * appOpenAdLoadCallback stores the loaded ad in mAppOpenAd, which alone decides isLoaded, and
 * attaches fullScreenContentCallback and a revenue-reporting paid-event listener. startShowAd
 * shows the stored ad only when one is held, and the full-screen callbacks forward show, error,
 * close and click events to the base class.
 */
package com.jh.adapters;

import AdCallbacks.DAUHotSplashCoreListener;

import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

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
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;

public class AdmobHotSplashAdapter extends DAUHotSplashAdapter {
    public static final int ADPLAT_ID = 108;
    private static final String TAG = "------Admob HotSplash ";
    /**
     * Null before a load, after a failed load and at the start of each loadAd; any non-null value
     * makes isLoaded return true.
     */
    private AppOpenAd mAppOpenAd;
    private String mPid;
    /**
     * Mediation adapter class name from the load response, compared with
     * AdmobManager.ADMOB_ADAPTER_NAME to choose the reporting path.
     */
    private String mSplashLoadName;


    // 将 AppOpenAd.AppOpenAdLoadCallback 传递给 AppOpenAd 的`load（）`方法来设置您的广告加载回调
    AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Handle error.
            log("onAdFailedToLoad errorCode: "+loadAdError.getCode()+" errorMsg: "+loadAdError.getMessage());
            // Clearing the ad keeps isLoaded false after a failure; the request is reported on
            // every failure.
            mAppOpenAd = null;
            reportRequestAd();
            notifyRequestAdFail(loadAdError.getMessage());
        }

        @Override
        public void onAdLoaded(AppOpenAd appOpenAd) {
            // Hold on to the AppOpenAd object.
            log("onAdLoaded ");
            // The ad is stored before the response check below, so isLoaded is true even when
            // response info is missing.
            mAppOpenAd = appOpenAd;
            if (mAppOpenAd == null) {
                return;
            }
            ResponseInfo responseInfo = mAppOpenAd.getResponseInfo();
            // The success notification and both callbacks are applied only when response info is
            // present.
            if(responseInfo !=null){
                // The response id serves as the creative id.
                String creativeId = responseInfo.getResponseId();
                log("creativeId:"+creativeId);
                setCreativeId(creativeId);
                mSplashLoadName = responseInfo.getMediationAdapterClassName();
                 log("  Loaded name : "+ mSplashLoadName);
                // Only a direct AdMob fill enables canReportData and reports the request; mediated
                // fills turn data reporting off.
                if(!TextUtils.equals(mSplashLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                    canReportData = false;
                } else {
                    canReportData = true;
                    reportRequestAd();
                }
                notifyRequestAdSuccess();
                // Callbacks are attached at load time, before startShowAd can show the ad.
                mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                mAppOpenAd.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(@NonNull AdValue adValue) {
                        AdsLog.LogE(" onPaidEvent mHotSplash adValue.getValueMicros() : " + adValue.getValueMicros());
                        // Micros are converted to whole units, e.g. 1,500,000 becomes 1.5.
                        double micros = adValue.getValueMicros()  / 1000000d;

                        AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(micros,
                                adPlatConfig.platformId, adzConfig.adzCode, mSplashLoadName);
                        adsRevenueBean.setPrecisionType(adValue.getPrecisionType());
                        boolean canReport = AdsRevenueReporter.getInstance().canReportAdmobPurchase(adsRevenueBean);
                        if(!canReport){
                            return;
                        }
                        // The user value group price is saved only for ads that are not bidding.
                        if(!isBidding()){
                            saveUserValueGroupPrice(micros);
                        }
                        // The eCPM callback runs before the non-positive check below, so a zero
                        // value still reaches it.
                        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,  adValue.getValueMicros()  / 1000000d);


                        long uValue = adValue.getValueMicros(); // 单位： 微美元
                        if (uValue <= 0) {
                            return;
                        }
                        String value = PriceFormatter.formatMicros(uValue);
                        // Direct AdMob fills report through reportAdvPrice; mediated fills go to
                        // ReportManager, sent at once when the slot has a show id or otherwise
                        // saved under the slot name.
                        if(TextUtils.equals(mSplashLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                            reportAdvPrice(value, 1);
                        } else {
                            String showId = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
                            if (!TextUtils.isEmpty(showId)) {
                                ReportManager.getInstance().reportPrice(showId, value, mPid);
                            } else {
                                ReportManager.getInstance().saveShowPrice(adzConfig.adzName, value);
                            }
                        }
                    }
                });
            }

        }
    };

    /**
     * Maps the full-screen lifecycle onto the base class notifications one to one, with no
     * once-only guard on clicks.
     */
    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            log("onAdFailedToShowFullScreenContent adError : "+adError.getCode()+" "+adError.getMessage());
            notifyShowAdError(adError.getCode(),adError.getMessage());
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            log("onAdShowedFullScreenContent");
            notifyShowAd();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            log("onAdDismissedFullScreenContent");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            log("onAdClicked ");
            notifyClickAd();
        }
    };

    public AdmobHotSplashAdapter(ViewGroup viewGroup, Context context, InterstitialAdzConfig adzConfig, PlatformWeight adPlatConfig, DAUHotSplashCoreListener listener) {
        super(viewGroup, context, adzConfig, adPlatConfig, listener);

    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        if (mAppOpenAd != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        // 超时处理
        log("requestTimeOut");
        // A timeout ends the adapter through the base class finish.
        finish();
    }

    @Override
    public boolean startRequestAd() {
        if ( ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log("广告开始");

        // 获取 ADMOB 广告位 Id（需要注意的是第三方 SDK 的 ids 中可能含有多个 broadpid）
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length >= 1) {
            mPid = ids[0];
        } else {
            return false;
        }

        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        loadAd();
        return true;
    }

    private void loadAd() {
        // A plain request is built here instead of going through AdmobManager.
        AdRequest request = new AdRequest.Builder().build();
        // Orientation is read from the activity before the load is posted to the UI thread.
        int orientation = AdmobAppOpenAdManager.getOrientation((Activity) ctx);
        // Cleared synchronously so isLoaded is false while the new load is in flight.
        mAppOpenAd = null;

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppOpenAd.load(ctx, mPid, request, orientation, appOpenAdLoadCallback);
                // The request time is recorded on the UI thread right after the load starts.
                setRotaRequestTime();
            }
        });



    }

    // 启动第三方广告展示
    @Override
    public void startShowAd() {
        log("startShowAd ");
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                 // Checked again inside the posted task; when no ad is held, the show request does
                 // nothing.
                 if (isLoaded()){
                     mAppOpenAd.show((Activity) ctx);
                 }
            }
        });
    }

    // 打印日志
    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
    }

}
