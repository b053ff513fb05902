/*
 * Loads and shows an AppLovin MAX app-open ad as a hot-splash adapter, in either a bidding or a
 * waterfall flow chosen by isBidding(). startRequestAd reads the placement id, initializes the
 * SDK, and on success calls loadAd, which builds a fresh MaxAppOpenAd with the shared listeners.
 * Load callbacks record the winning network, its price and sub-placement, and fill
 * extraReportParameter; revenue callbacks report prices and, after a delay, a revenue record.
 * startShowAd must come after a successful load, because it uses the childPlacementId that
 * onAdLoaded sets.
 */
package com.jh.adapters;

import AdCallbacks.DAUHotSplashCoreListener;

import ads.config.model.AdzInfo;
import ads.config.model.InterstitialAdzConfig;
import ads.config.model.PlatformWeight;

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
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.AdsRevenueReporter;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class MaxHotSplashAdapter extends DAUHotSplashAdapter{

    public static final int ADPLAT_ID = 760;
    public static final int ADPLAT_C2S_ID = 859;
    private static final String TAG = "------Max HotSplash ";
    private static final String NETWORK_NAME = "AppLovin";
    private static final String NETWORK_NAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private MaxAppOpenAd mMaxAppOpenAd;
    private String mPid;
    /**
     * Sub-placement config looked up in onAdLoaded; it stays null until a load succeeds and may be
     * null afterwards when no match exists.
     */
    private AdzInfo mVirIds = null;
    /**
     * Revenue of the loaded ad; reset to 0 in loadAd so getSDKPrice reports 0 until a new load
     * finishes.
     */
    private double ecpm = 0;
    private String childPlacementId;

    /**
     * Extra fields for the base class's reports. It is cleared at each new request so sub-platform
     * values from a previous ad do not carry over.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public MaxHotSplashAdapter(ViewGroup mPullToReflushRefreshView, Context context, InterstitialAdzConfig adzConfig, PlatformWeight pwc, DAUHotSplashCoreListener adsListener) {
        super(mPullToReflushRefreshView, context, adzConfig, pwc, adsListener);
    }

    private void log(String msg) {
        if (isBidding()) {
            AdsLog.LogDByDebug(adPlatConfig.platformId + "------Max C2S HotSplash " + msg);
        } else {
            AdsLog.LogDByDebug(adPlatConfig.platformId + TAG + msg);
        }
    }

    @Override
    public double getSDKPrice() {
        // Negative or unset revenue is clamped to 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity here and in the callbacks, so this adapter assumes an Activity
        // context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }
        // Only the first comma-separated id is used, e.g. "a,b" gives pid "a". A value of ","
        // splits to an empty array and is rejected below.
        String[] adidStrs = adPlatConfig.adIdVals.split(",");
        if (adidStrs.length < 1) {
            return false;
        }

        mPid = adidStrs[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // Clears the creative id from any earlier ad before the new request.
        setCreativeId("");

        // 初始化适配器的SDK
        ApplovinInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        // The load starts only from onInitSucceed; true is returned once init has been requested,
        // before any load result is known.
        ApplovinInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // The Activity may have finished while the SDK was initializing, so this is
                // checked again.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd();
            }

            @Override
            public void onInitFail(Object error) {

            }
        });

        return true;
    }

    /**
     * 保存竞价价格后，开始展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd ");
        // Stores the prices under the sub-placement resolved in onAdLoaded, which is null if no
        // load has succeeded yet.
        MaxReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The readiness check runs on the UI thread just before showing, since the ad may
                // have expired or been destroyed in between.
                if (isLoaded()) {
                    mMaxAppOpenAd.showAd();
                }
            }
        });
    }


    @Override
    public boolean isLoaded() {
        return mMaxAppOpenAd != null && mMaxAppOpenAd.isReady();
    }

    private void loadAd() {
        // Destroys any earlier instance so only one ad object and one set of listeners are active.
        if (mMaxAppOpenAd != null) {
            mMaxAppOpenAd.destroy();
            mMaxAppOpenAd = null;
        }
        ecpm = 0;
        mMaxAppOpenAd = new MaxAppOpenAd(mPid, ctx);

        // Listeners are attached before loadAd so no callback is missed.
        mMaxAppOpenAd.setListener(maxAdListener);

        // 预估价值回调
        mMaxAppOpenAd.setRevenueListener(maxAdRevenueListener);
        // Request reports go out before the load. In bidding, each sub-platform flagged for
        // bidding is reported as well.
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();

        }
        mMaxAppOpenAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String s, @NonNull MaxAd maxAd) {
                log("creativeId:" + s);
                setCreativeId(s);
            }
        });
        mMaxAppOpenAd.loadAd();
        // Request time is recorded after the load call.
        setRotaRequestTime();
    }

    private MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Results arriving after the base class marks a timeout, or after the Activity
            // finishes, are dropped with no notification.
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdLoaded ");
                // A null network name becomes "", so the switch statements in setBidPlatformId and
                // setWFPlatformId never get null.
                String mSplashLoadName = ad.getNetworkName() != null ? ad.getNetworkName() : "";
                log("mSplashLoadName: " + mSplashLoadName);
                childPlacementId = BiddingReportManager.getInstance().getMaxBiddingReportPid(mSplashLoadName, ad.getNetworkPlacement(),adzConfig,mPid);
                mVirIds = BiddingReportManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                ecpm = ad.getRevenue();

                // Bidding passes the revenue as the bid price; waterfall notifies success without
                // a price.
                if (isBidding()) {
                    setBidPlatformId(mSplashLoadName);
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                } else {
                    setWFPlatformId(mSplashLoadName);
                    notifyRequestAdSuccess();
                }
            }
        }


        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                log("onAdLoadFailed: errorCode: " + maxError.getCode() + " errorMsg: " + maxError.getMessage());
                // In waterfall mode the request report is otherwise sent only from
                // setWFPlatformId, so a failed load sends it here.
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(maxError.getMessage());
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            log("onAdHidden: ");
            notifyCloseAd();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            log("onAdDisplayed: ");
            notifyShowAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            log("onAdClicked: ");
            notifyClickAd();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            log("onAdLoadFailed： errorCode: " + maxError.getCode() + " errorMsg: " + maxError.getMessage());
            notifyShowAdError(maxError.getCode(), maxError.getMessage());
        }
    };

    private MaxAdRevenueListener maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            log("onAdRevenuePaid " + ad);

            // Primary means the network name is exactly "AppLovin" or "APPLOVIN_EXCHANGE". Other
            // networks are reported under a sub-placement pid.
            if (ad != null) {
                String adNetwork = ad.getNetworkName();
                boolean isPrimaryPlatform = TextUtils.equals(adNetwork, NETWORK_NAME) || TextUtils.equals(adNetwork, NETWORK_NAME_EXCHANGE);
                String reportPid = "";

                // Price reports need positive revenue. For example, revenue 0.0005 gives cpm 500
                // before formatting. The revenue record below is sent even at zero revenue, with
                // an empty reportPid.
                if (ad.getRevenue() > 0) {
                    double cpm = ad.getRevenue() * 1000000;
                    String adPrice = PriceFormatter.format(cpm);
                    if (isPrimaryPlatform) {
                        reportAdvPrice(adPrice, 1);
                    } else {
                        reportPid = MaxAdRevenueUtil.getReportPid(ad,adzConfig,isBidding());
                        MaxReportManager.getInstance().reportPrice(reportPid, adPrice, mPid);
                    }
                    reportUnionAdvPrice(adPrice);
                }
                AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(ad.getRevenue(), adPlatConfig.platformId, adzConfig.adzCode, adNetwork);
                adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                reportMaxValue(adsRevenueBean, isPrimaryPlatform, reportPid);
            }
        }
    };

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    /**
     * 竞价 Max聚合逻辑
     */
    private void setBidPlatformId(String networkName) {
        // Sets canReportData true only for the two primary network names. Other networks depend on
        // the sub-placement config: canReportBidding is true only when its flowId equals 1, and
        // false when no config was found.
        switch (networkName) {
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                // For the exchange network, platformId in the extra parameters is overridden by a
                // fixed value, and the parent id is kept in pPlatId.
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                break;
            case NETWORK_NAME:
                canReportData = true;
                break;
            default:
                canReportData = false;
                if (null == mVirIds) {
                    canReportBidding = false;
                    break;
                }
                int canReport = mVirIds.flowId;
                if (canReport == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }

                // These values take the sub-placement's identity from mVirIds and keep the
                // adapter's own id as pPlatId.
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.priority);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                break;
        }
    }

    /**
     * 瀑布流 Max聚合逻辑
     */
    private void setWFPlatformId(String networkName) {
        // In waterfall mode only the two primary networks trigger the request report. Any other
        // network sets canReportData false and reports nothing here.
        switch (networkName) {
            case NETWORK_NAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                reportRequestAd();
                break;
            case NETWORK_NAME:
                canReportData = true;
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    protected void reportChildBidRequest(){
        List<VirIds> list = adPlatConfig.virIds;
        // A null or empty list reports nothing. Only entries whose bidding flag equals 1 get a bid
        // request report.
        if (null != list && !list.isEmpty()) {
            for (VirIds virIds : list) {
                if (virIds.getBidding() == 1) {
                    reportBidPriceRequest(virIds.getPlatformId(), virIds.getAdzPlat(), virIds.getVirId(), 3, adPlatConfig.platformId);
                }
            }
        }
    }

    /**
     * 延迟回传收益数据
     */
    private void reportMaxValue(AdsRevenueReporter.AdsRevenueBean adsRevenueBean, boolean isPrimaryPlatform, String reportPid) {
        // Waits 2000 ms on the main thread before reporting. creativeId is read when the runnable
        // runs, so an id set by onCreativeIdGenerated within that window is included.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // The primary creative id is always the adapter's own. The non-primary one is
                // looked up by reportPid.
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                if (isPrimaryPlatform) {
                    adsRevenueBean.setCreativeId(creativeId);
                } else {
                    String creativeId = MaxReportManager.getInstance().getCreativeId(reportPid);
                    adsRevenueBean.setCreativeId(creativeId);
                }
                AdsRevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean);
            }
        }, 2000);

    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        // Returns the live map, not a copy, so its contents change at the next request and load.
        return extraReportParameter;
    }

}
