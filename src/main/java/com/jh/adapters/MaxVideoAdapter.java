/*
 * Adapts an AppLovin MAX rewarded ad to the DAUVideoAdapter lifecycle. startRequestAd takes the
 * first configured id and starts SDK initialisation; on success loadAd builds or reuses the
 * MaxRewardedAd and attaches review, ad and revenue listeners. A fill is handed to the base class
 * 200 ms later on the main thread: the bidding path reports its revenue as the price, and the
 * waterfall path sets report flags by the network that filled. Revenue callbacks report a price
 * per network and post a revenue record two seconds later with creative ids. extraReportParameter,
 * ecpm and childPlacementId carry state from request through load to show.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.common.common.utils.PriceFormatter;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.BiddingReportManager;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class MaxVideoAdapter extends DAUVideoAdapter {

    public static final int ADPLAT_ID = 760;

    private MaxRewardedAd rewardedAd;

    public static final int ADPLAT_C2S_ID = 859;
    private final static String NETWORKNAME = "AppLovin";
    private final static String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";
    private String mPid;
    /**
     * Set on each fill from BiddingReportManager and read by startShowAd when it saves the bidding
     * price; it stays null if no fill has arrived.
     */
    private String childPlacementId;//bidding
    /**
     * Null until a fill resolves it; in setBidPlatformId a null value turns off bidding reports
     * for networks other than AppLovin.
     */
    private AdzInfo mVirIds = null;
    private double ecpm = 0;
    /**
     * Cleared at the start of every request and filled by setBidPlatformId or setWFPlatformId;
     * getExtraReportParameter returns this same map, not a copy.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    
    public MaxVideoAdapter(Context ctx, BannerAdzConfig adzConfig, PlatformWeight platConfig, AdLoadCallback loadCallback) {
        super(ctx, adzConfig, platConfig, loadCallback);
    }

    private void loadAd(String pid) {
        // The existing instance is kept only for the same pid; a new pid or a cleared cache
        // fetches one from the SDK and registers it with AmazonManager, once per fetch.
        if (rewardedAd == null || !pid.equals(mPid)) {
            // ctx must be an Activity here, otherwise the cast throws.
            rewardedAd = MaxRewardedAd.getInstance(pid, (Activity) ctx);

            AmazonManager.getInstance().addMaxAmazonVideo(ctx,adzConfig, rewardedAd);
        }
        mPid = pid;
        // Reset so that getSDKPrice returns 0 until this load fills.
        ecpm = 0;

        // creativeId 回调
        rewardedAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                // Stored in the base class; reportMaxValue reads it later when it builds the
                // revenue record.
                setCreativeId(creativeId);
            }
        });

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                log(" onAdLoaded");
                // The fill is processed 200 ms later on the main looper, and the check inside
                // drops it if the request has timed out or the activity is finishing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // An empty default keeps the later string switches from receiving null,
                        // because a switch on a null String throws.
                        String adNetworkClassName = "";
                        if (ad.getNetworkName() != null) {
                            adNetworkClassName = ad.getNetworkName();
                        }

                        log(" Video Loaded name : " + adNetworkClassName + " pid " + ad.getNetworkPlacement());
                        //上报外层模版获取承接位置pid
                        childPlacementId = BiddingReportManager.getInstance().getMaxBiddingReportPid(adNetworkClassName,ad.getNetworkPlacement(),adzConfig, mPid);
                        mVirIds = BiddingReportManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
                        // Revenue of the filling ad; it is used as the bid price and is returned
                        // by getSDKPrice.
                        ecpm = ad.getRevenue();
                        // Bidding reports success at once with ecpm as the price; waterfall first
                        // sets flags, which may report the request, then notifies through the
                        // timeout-aware call.
                        if (isBidding()) {  // 竞价类型
                            setBidPlatformId(adNetworkClassName);
                            notifyRequestAdSuccess(ecpm);
                            reportUnionBidRequestSuccess(ecpm);
                        } else {
                            setWFPlatformId(adNetworkClassName);
                            notifyWFRequestAdSuccessWithTimeOut();
                        }

                    }
                }, 200);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                log(" onUserRewarded");
                // A reward sends completion and then reward; onRewardedVideoCompleted itself only
                // logs.
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log("  onAdDisplayFailed : ");
                notifyShowAdError(error.getCode(), error.getMessage());

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" onAdHidden");
                notifyCloseVideoAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("  onAdClicked : ");
                notifyClickAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {

                log("onAdLoadFailed: " + error.getMessage());
                // Failures after a timeout or while the activity is finishing are ignored, so the
                // base class is not notified again.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // In waterfall mode a failed request is reported here; a filled one is reported in
                // setWFPlatformId, and only for the two AppLovin names.
                if (!isBidding()) {
                    reportRequestAd();
                }

                notifyRequestAdFail(error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" onAdDisplayed");
                notifyVideoStarted();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                log("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                log(" onRewardedVideoCompleted");

            }
        });

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                log("onAdRevenuePaid ad " + ad);
                if (ad != null) {
                    double singleShowPrice = ad.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + singleShowPrice);
                    // Only waterfall requests store the value-group price.
                    if (!isBidding()) {
                        saveUserValueGroupPrice(singleShowPrice);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());

                    String networkName = ad.getNetworkName();//真正的平台名称，不一定是Applovin
                    // True for either AppLovin network name; other names mean a third-party
                    // network served through MAX.
                    boolean isApplovinAll = TextUtils.equals(networkName, NETWORKNAME) || TextUtils.equals(networkName, NETWORKNAME_EXCHANGE);
                    String pid = "";
                    String price = "";
                    // Zero or negative revenue skips every price report and leaves pid and price
                    // empty. Example: a revenue of 0.0025 is passed as 2500.0 to PriceFormatter.
                    if (ad.getRevenue() > 0) {
                        price = PriceFormatter.formatPrice(ad.getRevenue()*1000000);
                        if (isApplovinAll) {
                            reportAdvPrice(price, 1);
                        } else {
                            // Third-party prices go to MaxReportManager, keyed by the pid that
                            // MaxAdRevenueUtil derives for this ad and mode.
                            pid = MaxAdRevenueUtil.getReportPid(ad, adzConfig, isBidding());
                            MaxReportManager.getInstance().reportPrice(pid, price, mPid);
                        }
                        reportUnionAdvPrice(price);
                    }
                    // Built for every revenue callback, including zero revenue, with the real
                    // network name.
                    AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(ad.getRevenue(), adPlatConfig.platformId, adzConfig.adzCode, networkName);
                    adsRevenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());
                    reportMaxValue(adsRevenueBean, isApplovinAll, pid);
                }
            }
        });

        // Request reporting follows loadAd: bidding reports child and union bid requests, while
        // waterfall reports only the union request.
        rewardedAd.loadAd();
        setRotaRequestTime();
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        }else{
            reportUnionRequest();
        }
    }

    /**
     * Bidding report flags: the exchange gets fixed sub-platform parameters, plain AppLovin only
     * enables data reports, and any other network depends on mVirIds.
     */
    private void setBidPlatformId(String digPlatformName) {
        switch (digPlatformName) {
            case NETWORKNAME_EXCHANGE:
                extraReportParameter.put("platformId", 871);
                //1:聚合平台;2:平台;3:子平台;
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                canReportData = true;
                break;
            case NETWORKNAME:
                canReportData = true;
                break;
            default:
                canReportData = false;
                // Third-party fills never report data; bidding reports need a resolved VirIds
                // whose flowId is 1, though its parameters are filled whenever it is present.
                if(mVirIds==null){
                    canReportBidding = false;
                }else{
                    if(mVirIds.flowId==1){
                        canReportBidding = true;
                    }else{
                        canReportBidding = false;
                    }
                    extraReportParameter.put("platformId",mVirIds.platformId);
                    extraReportParameter.put("adzPlat",mVirIds.priority);
                    extraReportParameter.put("adIdVals",mVirIds.virId);
                    extraReportParameter.put("isSubPlat",3);
                    extraReportParameter.put("pPlatId",adPlatConfig.platformId);
                }
                break;
        }
    }
    /**
     * Waterfall report flags: only the two AppLovin names enable data and report the request, and
     * the exchange also adds sub-platform parameters; any other network disables data reports.
     */
    private void setWFPlatformId(String digPlatformName) {
        switch (digPlatformName) {
            case NETWORKNAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                reportRequestAd();
                break;
            case NETWORKNAME:
                canReportData = true;
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }
    @Override
    public boolean isLoaded() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            log(" isLoad true : ");
            return true;
        }
        return false;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The listener is detached and the field nulled, so the next loadAd fetches an instance
        // again and re-registers it with AmazonManager.
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd = null;
        }
    }

    /**
     * 上报竞价承接请求
     */
    protected void reportChildBidRequest() {
        // Sends a bid request report only for configured sub-ids marked bidding 1, with
        // sub-platform type 3 under this adapter's platform id.
        List<VirIds> childBidPlats = adPlatConfig.virIds;
        if (childBidPlats != null && !childBidPlats.isEmpty()) {
            for (VirIds childBidPlat : childBidPlats) {
                if (childBidPlat.getBidding() == 1) {
                    reportBidPriceRequest(childBidPlat.getPlatformId(), childBidPlat.getAdzPlat(), childBidPlat.getVirId(), 3, adPlatConfig.platformId);
                }
            }
        }
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // Parameters from the previous fill are dropped so they cannot leak into this request's
        // reports.
        if(extraReportParameter.size()>0){
            extraReportParameter.clear();
        }

        String adIdVals = adPlatConfig.adIdVals;
        // Only the first id is used, so "a,b" loads "a"; an empty or leading-comma value gives an
        // empty first id, which the isEmpty check rejects.
        String[] adIdValArry = adIdVals.split(","); // 广告id数组
        if (adIdValArry.length < 1) {
            return false;
        }
        String pid = adIdValArry[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // Cleared so that a revenue record for this request does not carry the previous ad's
        // creative id.
        setCreativeId("");

        // 在广告加载前，使用 ApplovinInitManager 进行 SDK 初始化设置
        ApplovinInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");

        // Loading starts only from onInitSucceed, so a return of true means the request started,
        // not that an ad is ready.
        ApplovinInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                //再加载广告
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object o) {
                log("onInitFail");
                // An init failure after a timeout is not passed on.
                if (isTimeOut) {
                    return;
                }
                notifyRequestAdFail("init fail");
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Saved before showing and keyed by childPlacementId, which stays null if nothing has
        // filled yet.
        MaxReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; if the ad is missing or not ready, nothing is shown and
                // no error is raised.
                if (rewardedAd != null) {
                    if (rewardedAd.isReady()) {
                        rewardedAd.showAd();
                    }
                }
            }
        });
    }

    private void log(String msg) {
        String adType = "Video ";
        String head = isBidding() ? adPlatConfig.platformId + "------Max C2S " + adType : adPlatConfig.platformId + "------Max " + adType;
        AdsLog.LogDByDebug(head + msg);
    }

    /**
     * Posts the report two seconds after revenue, so the creative ids are read when the task runs;
     * the primary id is always the adapter's own, and the secondary comes from MaxReportManager by
     * pid for third-party networks.
     */
    private void reportMaxValue(AdsRevenueReporter.AdsRevenueBean adsRevenueBean, boolean isApplovinAll, String pid){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adsRevenueBean.setCreativeIdPrimary(creativeId);
                if(isApplovinAll){
                    adsRevenueBean.setCreativeId(creativeId);
                }else{
                    String creativeId = MaxReportManager.getInstance().getCreativeId(pid);
                    adsRevenueBean.setCreativeId(creativeId);
                }
                AdsRevenueReporter.getInstance().reportMaxAppPurchase(adsRevenueBean);
            }
        }, 2000);
    }
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    public double getSDKPrice() {
        // Returns 0 for an unloaded request and also for a non-positive revenue.
        if (ecpm > 0) {
            return ecpm;
        }

        return 0;
    }
}
