/*
 * Loads and shows an AdMob banner inside a host view group, reporting request, load, click,
 * impression and paid-revenue events to the mediation core. startRequestAd takes the first
 * comma-separated id as the unit id and makes sure the SDK is initialised. It then builds an
 * AdView on the UI thread, sizes it by orientation and loads it. The shared listener acts only on
 * the first load or failure of each request, gated by mRequestBack. startShowBannerAd later places
 * the loaded view at bottom centre, using the height saved at request time, and onFinishClearCache
 * detaches and destroys it.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.adv.core.AdsManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.ads.ReportManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.ads.utils.AdsLog;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.AdsUtil2;
import com.ads.utils.AdsRevenueReporter;

public class AdmobBannerAdapter extends DAUBannerAdapter {
    // 渠道ID
    public static final int ADPLAT_ID = 108;
    /**
     * Created anew on the UI thread by each request and set back to null by onFinishClearCache;
     * startShowBannerAd does nothing while it is null.
     */
    private AdView mBanner = null;
    private String mPid;
    /**
     * Lets onAdClicked and onAdOpened together report at most one click per loaded ad; onAdLoaded
     * clears it.
     */
    private boolean mHasBannerClick = false;
    /**
     * Cleared just before each request and set by the first load or failure callback, so any later
     * callback for the same request is ignored.
     */
    private boolean mRequestBack = false;
    /**
     * Mediation adapter class name from the load response; it decides whether load and revenue are
     * reported as AdMob's own fill or through ReportManager.
     */
    private String mBannerLoadName = "";
    /**
     * Pixel height of the size chosen at request time, reused as the layout height when the banner
     * is shown.
     */
    private int mBannerHeight;
    private AdListener bannerListener = new AdListener() {

        @Override
        public void onAdClicked() {
            log("onAdClicked");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

        // 广告被关闭的回调
        @Override
        public void onAdClosed() {
            log("Closed");
            notifyCloseAd();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            // Results that arrive after the timeout or while the activity is finishing are
            // dropped; the cast requires ctx to be an Activity.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (mRequestBack) {
                return;
            }
            mRequestBack = true;
            // A failed request is still counted as a request before the failure is passed on.
            reportRequestAd();
            log("FailedToLoad = " + errorCode.getCode());
            notifyRequestAdFail("FailedToLoad = " + errorCode.getCode());
            ErrorMsgManager.getInstance().reportErrorMsg(new ErrorMsgManager.ErrorInfo(errorCode.getCode(), errorCode.getMessage()));
        }

        @Override
        public void onAdImpression() {
            log("onAdImpression");
            notifyShowAd();
        }

        @Override
        public void onAdLoaded() {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || mBanner == null) {
                return;
            }
            if (mRequestBack) {
                return;
            }
            mRequestBack = true;
            log("Loaded");
            // Each newly loaded ad may report its own single click.
            mHasBannerClick = false;
            if (mBanner.getResponseInfo() != null) {
                mBannerLoadName = mBanner.getResponseInfo().getMediationAdapterClassName();
                String creativeId = mBanner.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            // Only a fill served by AdMob's own adapter turns canReportData on and counts the
            // request here; any other mediated adapter turns it off.
            if (!TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                canReportData = false;
            } else {
                canReportData = true;
                reportRequestAd();
            }

            ErrorMsgManager.getInstance().reportAdSuccess();
            notifyRequestAdSuccess();

        }

        @Override
        public void onAdOpened() {
            log("Opened");
            if (!mHasBannerClick) {
                mHasBannerClick = true;
                notifyClickAd();
            }
        }

    };

    public AdmobBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig dau, PlatformWeight cfg, AdCoreListener listener) {
        super(viewGroup, context, dau, cfg, listener);

    }

    private AdSize getAdSize(int adWidth) {
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Width is capped at 1536 pixels before conversion to dp; for example, 1536 px at density
        // 3.0 gives 512 dp.
        if (adWidth > 1536) {
            adWidth = 1536;
        }
        float adDistance = adWidth / density;

        double scale = AdsUtil2.getAdmobBannerScale();
        // A scale of exactly 100 selects the fixed BANNER size. Any other value multiplies the dp
        // width and truncates it to int, so 360 dp with a scale of 0.9 asks for a 324 dp adaptive
        // banner.
        if(scale == 100){
            return AdSize.BANNER;
        }
        int adSize = (int) (adDistance*scale);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adSize);
    }


    private void log(String log) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Admob Banner " + log);

    }

    /**
     * 释放资源
     */
    @Override
    public void onFinishClearCache() {
        if (bannerListener != null) {
            bannerListener = null;
        }
        // The view leaves the layout before it is destroyed, so the host never keeps a destroyed
        // AdView.
        if (rootView != null && mBanner != null) {
            rootView.removeView(mBanner);
        }
        if (mBanner != null) {
            mBanner.setAdListener(null);
            mBanner.destroy();
            mBanner = null;
        }
    }

    /**
     * 应用转到后台的时候回调
     */
    @Override
    public void onPause() {
        if (mBanner != null) {
            mBanner.pause();
        }
    }

    /**
     * 应用从后台转到前台的时候回调
     */
    @Override
    public void onResume() {
        if (mBanner != null) {
            mBanner.resume();
        }
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        String idVal = adPlatConfig.adIdVals;
        String[] params = idVal.split(",");
        if (params.length >= 1) {
            // Only the first comma-separated value is used as the unit id; an empty id makes the
            // method return false.
            mPid = params[0];
            log("pid : " + mPid);
            if (!TextUtils.isEmpty(mPid) && ctx != null && !((Activity) ctx).isFinishing()) {
                // When the SDK is not initialised, initialisation is started and no ad is
                // requested this time.
                if(!AdmobInitManager.getInstance().isInit()){
                    AdmobInitManager.getInstance().initSDK(ctx,"",null);
                    return false;
                }
                // Reset before the UI work is posted, so the listener accepts the result of this
                // new request.
                mRequestBack = false;
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Runs later on the UI thread; the method has already returned true by the
                        // time the view is built and loaded.
                        mBanner = new AdView(ctx);//生成AdView
                        mBanner.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                if (adValue != null){
                                    // Micros are divided by 1,000,000 into currency units, so 2500
                                    // micros becomes 0.0025.
                                    AdsRevenueReporter.AdsRevenueBean revenueBean = new AdsRevenueReporter.AdsRevenueBean(adValue.getValueMicros() / (double) 1000000,adPlatConfig.platformId,adzConfig.adzType,mBannerLoadName);
                                    revenueBean.setPrecisionType(adValue.getPrecisionType());
                                    if(TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)) {
                                        // The creative id is attached only when AdMob's own
                                        // adapter served the ad.
                                        revenueBean.setCreativeId(creativeId);
                                    }
                                    // If the revenue reporter refuses the event, none of the
                                    // callbacks below run.
                                    boolean canReport = AdsRevenueReporter.getInstance().canReportAdmobPurchase(revenueBean);
                                    if (!canReport) {
                                        return;
                                    }
                                    // The eCPM callback fires even for a zero value; the price
                                    // reports below need a positive value.
                                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, adValue.getValueMicros() / (double) 1000000);
                                    long valueMicros = adValue.getValueMicros();
                                    if(valueMicros <= 0){
                                        return;
                                    }
                                    String price = PriceFormatter.formatPrice(adValue.getValueMicros());
                                    // AdMob fills report the price directly. Other adapters report
                                    // it against the show id when ReportManager has one; otherwise
                                    // the price is saved under the slot name.
                                    if(TextUtils.equals(mBannerLoadName, AdmobManager.ADMOB_ADAPTER_NAME)){
                                        reportAdvPrice(price,1);
                                    }else {
                                        String ad = ReportManager.getInstance().getShowIdValue(adzConfig.adzName);
                                        if (!TextUtils.isEmpty(ad)){
                                            ReportManager.getInstance().reportPrice(ad,price,mPid);
                                        }else {
                                            ReportManager.getInstance().saveShowPrice(adzConfig.adzName,price);
                                        }
                                    }
                                    // The union price report is made for every positive value,
                                    // whichever branch ran.
                                    reportUnionAdvPrice(price);
                                }
                            }
                        });
                        mBanner.setAdUnitId(mPid);
                        AdSize adSize;
                        // Portrait sizes the banner from the screen width through getAdSize, while
                        // landscape always asks for a 360 dp adaptive width.
                        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            int adWidth = CommonUtil.getScreenWidth(ctx);
                            adSize = getAdSize(adWidth);
                        }else {
                            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, 360);
                        }

                        mBanner.setAdSize(adSize);//设置banner广告尺寸
                        mBanner.setAdListener(bannerListener);//将AdmobBannerListener实例设置给banner
                        mBanner.loadAd(getRequest(ctx));//加载广告
                        // Computed after loadAd from the same AdSize, so the shown container
                        // matches the requested size.
                        mBannerHeight = adSize.getHeightInPixels(ctx);
                        setRotaRequestTime();
                        reportUnionRequest();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if(ctx != null && !((Activity)ctx).isFinishing()){
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A request that has not built a view yet, or a view already cleared, leaves
                    // nothing to show.
                    if(mBanner!=null){

                        RelativeLayout.LayoutParams lp;
                        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                            //竖屏
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mBannerHeight);
                        }else {
                            // In landscape the container width matches the 360 dp used when the ad
                            // was requested.
                            lp = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx,360.0f),mBannerHeight);
                        }

                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The bottom margin comes from AdsUtil2 rather than being fixed in this
                        // adapter.
                        lp.bottomMargin = AdsUtil2.getAdmobBannerBottomMargin();
                        addAdView(mBanner,lp);
                    }
                }
            });
        }
    }

    @Override
    protected int getMediationType() {
        return 1;
    }

    private AdRequest getRequest(Context context) {
        // No extras bundle is passed; AdmobManager builds the request from the ad zone config and
        // unit id.
        java.util.HashMap<String, Object> bundle = null;
        return AdmobManager.getInstance().getRequestWithBundle(context,bundle,adzConfig,mPid);

    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }
}
