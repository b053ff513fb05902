/*
 * Loads and shows an anchored adaptive banner through the Google Mobile Ads SDK for a
 * collapsible-banner slot. startRequestAd takes the first configured id, checks the activity and
 * asks AdmobInitManager to initialize; only on init success does reqAd build the AdView on the UI
 * thread, size it and start loading. The shared bannerListener turns SDK callbacks into the base
 * class's notify calls and sets isloaded, with mRequestBack making sure only the first load
 * outcome counts. startShowAd depends on reqAd having run, since it adds mBanner using the height
 * recorded there, and the paid-event listener reports revenue for each paid impression.
 */
package com.jh.adapters;

import AdCallbacks.CollaspBannerListener2;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.ErrorMsgManager;

/**
 * Google AdMob 折叠 Banner 广告适配器
 */
public class AdmobCollaspBannerAdapter extends DAUCollaspBannerAdapter {
    public static final int ADPLAT_ID = 108;

    private AdView mBanner = null;
    /**
     * Reset to false on every accepted load, so each loaded banner reports at most one click
     * across onAdClicked and onAdOpened.
     */
    private boolean mHasBannerClick = false;  //控制AdmobBanner广告点击的回调(方法)只执行一次
    /**
     * Cleared in startRequestAd; whichever of onAdLoaded or onAdFailedToLoad runs first sets it,
     * and any later load callback returns early.
     */
    private boolean mRequestBack = false;  //控制AdmobBanner广告加载的回调(方法)只执行一次
    private String mPid;  //广告位 Id
    /**
     * Filled from the response's mediation adapter class name in onAdLoaded and compared with
     * AdmobManager.ADMOB_ADAPTER_NAME to choose the reporting path for data and revenue.
     */
    private String mBannerLoadName = ""; //广告加载成功的bannner name
    /**
     * Pixel height of the AdSize chosen in reqAd, reused as the layout height in startShowAd.
     */
    private int mBannerHeight;

    /**
     * isloaded becomes true only after an accepted onAdLoaded; isShowed becomes true on
     * impression; startRequestAd clears both.
     */
    private boolean isloaded = false;
    private boolean isShowed = false;

    // 构造函数
    public AdmobCollaspBannerAdapter(ViewGroup viewGroup, Context context,
                                     RewardAdzConfig adzConfig, PlatformWeight adPlatConfig, CollaspBannerListener2 listener) {
        super(viewGroup, context, adzConfig, adPlatConfig, listener);
    }

    /**
     * 根据维度获取广告大小
     */
    private AdSize getAdSize(int px) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Width is capped at 1536 px and then converted to dp with truncation, e.g. 1080 px at
        // density 2.75 gives 392 dp, and 2000 px at density 2 is capped to 1536 and gives 768 dp.
        int adWidth = px > 1536 ? 1536 : px;
        int adWidthDp = (int) (adWidth / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidthDp);
    }

    // 打印日志
    private void log(String message) {
        String tag = adPlatConfig.platformId + "------Admob Banner ";
        AdsLog.LogDByDebug(tag + message);
    }

    /**
     * 移除并销毁已展示的广告视图
     */
    @Override
    public void onFinishClearCache() {
        // The view is detached whenever both views exist, even if it was never shown.
        if (rootView != null && mBanner != null) {
            rootView.removeView(mBanner);
        }
        // Listener removal and destroy happen for any banner; the close notification happens only
        // after an impression.
        if (mBanner != null) {
            mBanner.setAdListener(null);
            mBanner.destroy();
            mBanner = null;
            if (isShowed) {
                isShowed = false;
                notifyCloseAd();
            }
        }
    }

    // 暂停广告
    @Override
    public void onPause() {
        if (null != mBanner) {
            mBanner.pause();
        }
    }

    // 恢复广告
    @Override
    public void onResume() {
        if (null != mBanner) {
            mBanner.resume();
        }
    }

    // 【必须实现】请求广告实现，需要集成第三方 Activity 检测ctx | return: ture=adapter成功请求广告
    @Override
    public boolean startRequestAd() {
        // Cleared first so isLoaded reports false until this request's own onAdLoaded arrives.
        isloaded = false;
        isShowed = false;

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

        // ctx is cast to Activity here and in reqAd, so the adapter expects an Activity context; a
        // finishing activity refuses the request.
        if ( ctx == null || ((Activity)ctx).isFinishing()) {
            return false;
        }
        // 请求广告
        log("start request");
        mRequestBack = false;
        // 【必须实现】请求广告前需要判断init
        AdmobInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {

            @Override
            public void onInitSucceed(Object result) {
                reqAd();
            }

            @Override
            public void onInitFail(Object error) {
                notifyRequestAdFail("init fail");
            }
        });
        // True means the request was started, not that an ad has loaded.
        return true;
    }

    // 【必须实现】展示广告
    @Override
    public void startShowAd() {
        // 展示广告，添加一个 bannerView
        RelativeLayout.LayoutParams layoutParams;

        // Portrait uses full parent width (-1 is MATCH_PARENT); landscape uses a 360 dp box
        // centred in the parent, matching the 360 dp ad width chosen in reqAd.
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new RelativeLayout.LayoutParams(
                    -1,
                    mBannerHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(
                    CommonUtil.dip2px(ctx, 360),
                    mBannerHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        // mBanner and mBannerHeight must already have been set by reqAd before this runs.
        addAdView(mBanner, layoutParams);
    }

    //是否预缓存广告 return: pre=adapter预缓存成功
    @Override
    public boolean isCacheRequest() {
        return false;
    }

    // 是否在请求成功后，有缓存的操作,有cache广告 return: cache=adapter有预缓存
    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    // 请求超时不做处理
    @Override
    public void requestTimeOut() {

    }

    private void reqAd() {
        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A new AdView is created for every request, replacing the previous reference
                // without destroying it here.
                mBanner = new AdView(ctx);
                mBanner.setOnPaidEventListener(new OnPaidEventListener() {

                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        if(adValue != null){
                            // Micros are converted to whole currency units, e.g. 2,500 micros
                            // becomes 0.0025.
                            AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros()  / 1000000d,
                                    adPlatConfig.platformId, adzConfig.adzCode, mBannerLoadName);
                            adsRevenueBean.setPrecisionType(adValue.getPrecisionType());
                            // The creative id is attached only when the fill came from the AdMob
                            // adapter itself.
                            if(TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                                adsRevenueBean.setCreativeId(creativeId);
                            }
                            // Both the union report and the price report are skipped when the
                            // reporter declines this revenue event.
                            boolean canReport = AdsRevenueReporter.getInstance().canReportAdmobPurchase(adsRevenueBean);
                            if(!canReport){
                                return;
                            }

                            long uValue = adValue.getValueMicros(); // 单位： 微美元
                            // Zero or negative values stop here, after the purchase check but
                            // before any price report.
                            if (uValue <= 0) {
                                return;
                            }
                            String value = PriceFormatter.formatMicros(uValue);

                            // Direct AdMob fills report through reportAdvPrice; mediated fills go
                            // to ReportManager, sent at once when a show id exists for the slot or
                            // otherwise saved under the slot name.
                            if(TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                                reportAdvPrice(value, 1);
                            } else {
                                String showId = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
                                if (!TextUtils.isEmpty(showId)) {
                                    ReportManager.getInstance().reportPrice(showId, value, mPid);
                                } else {
                                    ReportManager.getInstance().saveShowPrice(adzConfig.adzName, value);
                                }
                            }

                            reportUnionAdvPrice(value);
                        }
                    }
                });
                mBanner.setAdUnitId(mPid);
                AdSize adSize;
                if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int widthPixel = CommonUtil.getScreenWidth(ctx);
                    adSize = getAdSize(widthPixel);
                } else {
                    // Landscape always asks for a 360 dp wide ad instead of using the screen
                    // width.
                    adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                            ctx,
                            360);
                }
                mBanner.setAdSize(adSize);
                mBanner.setAdListener(bannerListener);
                mBanner.loadAd(getRequest(ctx));
                // Height is read from the requested AdSize right after loadAd starts, so
                // startShowAd can size the container without waiting for the load.
                mBannerHeight = adSize.getHeightInPixels(ctx);
                setRotaRequestTime();
                reportUnionRequest();
            }
        });
    }

    /**
     * 生成 AdRequest 对象
     */
    private AdRequest getRequest(Context context) {

        AdRequest request = AdmobManager.getInstance().getRequestWithBundle(context, null, adzConfig, mPid);
        return request;
    }

    @Override
    protected int getMediationType() {
        return 1;
    }

    private AdListener bannerListener = new AdListener() {

        // 广告点击的回调
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        // 広告が閉じた時の回调
        @Override
        public void onAdClosed() {
            log("Closed");
            notifyCloseAd();
        }

        // 广告加载失败的回调
        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            // Results that arrive after the base class marked the request as timed out are
            // ignored.
            if (isTimeOut)
                return;
            if (ctx == null || ((Activity)ctx).isFinishing()) {
                return;
            }
            if (!mRequestBack) {
                mRequestBack = true;
            } else {
                return;
            }

            // Every accepted failure reports the request, unlike onAdLoaded, which reports it only
            // for direct AdMob fills.
            reportRequestAd();
            log("FailedToLoad = " + errorCode.getCode());
            notifyRequestAdFail("FailedToLoad = " + errorCode.getCode());
            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(errorCode.getCode(), errorCode.getMessage()));
            setRotaRequestTime();
        }

        // 广告曝光的回调
        @Override
        public void onAdImpression() {
            // 展示广告曝光
            log("onAdImpression");
            // Setting isShowed here is what later lets onFinishClearCache destroy the banner.
            notifyShowAd();
            isShowed = true;
        }

        // 广告加载完成的回调
        @Override
        public void onAdLoaded() {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity)ctx).isFinishing() || mBanner == null) {
                return;
            }
            if (!mRequestBack) {
                mRequestBack = true;
            } else {
                return;
            }

            log("Loaded");
            // A fresh load re-enables the single click notification.
            mHasBannerClick = false;

            if(mBanner.getResponseInfo() != null){
                mBannerLoadName = mBanner.getResponseInfo().getMediationAdapterClassName();
            }
            // Only a direct AdMob fill enables canReportData and reports the request; a mediated
            // fill turns data reporting off for this ad.
            if(!TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                canReportData = false;
            } else {
                canReportData = true;
                reportRequestAd();
            }
            ErrorMsgManager.getInstance().reportAdSuccess();

            notifyRequestAdSuccess();
            // isloaded is set after the success notification, so isLoaded still returns false
            // inside notifyRequestAdSuccess listeners.
            isloaded = true;

        }

        // 广告打开物料
        @Override
        public void onAdOpened() {
            log("Opened");
            // An open also counts as the click, sharing the flag so onAdClicked and onAdOpened
            // together notify only once.
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }
    };
}
