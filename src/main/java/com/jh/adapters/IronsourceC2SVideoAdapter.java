/*
 * Adapts IronSource's manually loaded rewarded video to the framework's video adapter, with
 * bidding-aware reporting. startRequestAd reads an app key and an instance id from the configured
 * id string and initializes the SDK through IronsourceInitManager. It then installs a listener
 * that turns SDK events into the base class's notify calls and starts a load. When an ad is ready,
 * its network and instance are mapped to a child placement and virtual ids, which set the
 * reporting flags and extra report parameters. startShowAd relies on the childPlacementId set by
 * that earlier ready callback: it saves bid prices, registers revenue reporting for the
 * impression, and shows the video on the UI thread.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.google.ads.IronsourceReportManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.DebugLogger;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class IronsourceC2SVideoAdapter extends DAUVideoAdapter {
    private final static String NETWORKNAME = "ironsource";
    public final static int ADPLAT_C2S_ID = 235;

    /**
     * Stays null until onAdReady runs, so a show with no earlier ready callback passes null to
     * both IronsourceReportManager calls.
     */
    private String childPlacementId;
    private AdzInfo mVirIds = null;
    /**
     * Entries are only ever added, never removed, so values from an earlier win by another network
     * stay in the map after a later win by ironsource itself.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    public IronsourceC2SVideoAdapter(Context context, BannerAdzConfig adzConfig, PlatformWeight adPlatConfig, AdLoadCallback requestCallback) {
        super(context, adzConfig, adPlatConfig, requestCallback);
    }

    private void log(String msg) {
        DebugLogger.LogDByDebug(adPlatConfig.platformId + "------Ironsource C2S Video " + msg);
    }

    /**
     * Sets the reporting flags from the winning network's name. "ironsource" sets canReportData to
     * true and leaves canReportBidding unchanged. Any other name sets canReportData to false; then
     * a null mVirIds turns bidding off, and a flowId of 1 turns it on. Callers must assign mVirIds
     * first, as onAdReady does.
     */
    private void setBidPlatformId(String bidPlatformId) {
        // A switch on a String throws NullPointerException when the name is null.
        switch (bidPlatformId) {
            case NETWORKNAME:
                canReportData = true;
                // 本平台竞价
                break;
            default:
                canReportData = false;
                if (mVirIds == null) {
                    canReportBidding = false;
                } else {
                    if (mVirIds.flowId == 1) {
                        canReportBidding = true;
                    } else {
                        canReportBidding = false;
                    }

                    extraReportParameter.put("platformId", mVirIds.platformId);
                    extraReportParameter.put("adzPlat", mVirIds.priority);
                    extraReportParameter.put("adIdVals", mVirIds.virId);
                    extraReportParameter.put("isSubPlat", 5);
                    extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                }
                break;
        }

    }

    @Override
    public boolean isLoaded() {
        // The SDK call takes no placement, so it reports rewarded video availability for the SDK
        // as a whole.
        log(" isReady " + IronSource.isRewardedVideoAvailable());
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestTimeOut() {
    }

    @Override
    protected int getMediationType() {
        // The same 5 is passed as the fifth argument of reportBidPriceRequest and stored under
        // "isSubPlat".
        return 5;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    /**
     * Sends one bid-price request report per configured virtual id, each naming this adapter's
     * platformId as the parent; a null or empty list sends nothing.
     */
    protected void reportChildBidRequest() {
        List<VirIds> virIdsList = adPlatConfig.virIds;
        if (virIdsList != null && !virIdsList.isEmpty()) {
            for (VirIds virIds : virIdsList) {
                reportBidPriceRequest(virIds.getPlatformId(), virIds.getAdzPlat(), virIds.getVirId(), 5, adPlatConfig.platformId);
            }
        }
    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        String mAdIds = adPlatConfig.adIdVals;
        // The first comma-separated part is the app key and the second the instance id; any
        // further parts are ignored. For example, "k1,42,x" gives appKey "k1" and instanceid "42",
        // while "k1" alone fails here.
        String[] mIdsArr = mAdIds.split(",");
        if (mIdsArr.length < 2) {
            return false;
        }
        String appKey = mIdsArr[0];
        final String instanceid = mIdsArr[1];

        log("appkey : " + appKey);
        log("instanceid : " + instanceid);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(instanceid)) {
            return false;
        }

        // ctx must be an Activity, because the cast here and runOnUiThread in startShowAd both
        // depend on it.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (IronsourceInitManager.getInstance().isDemandMode()) {
            return false;
        }

        // Returns true once initialization has been requested; whether an ad loads is reported
        // only through the listener's notify calls.
        IronsourceInitManager.getInstance().initIronsourceJhSDK(ctx, appKey, new IronsourceInitManager.IronsourceJhInitListener() {
            @Override
            public void onInitSuccess() {

                //设置回调
                IronSource.setLevelPlayRewardedVideoManualListener(new LevelPlayRewardedVideoManualListener() {
                    @Override
                    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                        // Invoked when the rewarded video failed to show.

                        log(" onAdShowFailed");
                        notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                    }

                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        // Invoked when the video ad was loaded successfully.
                        log(" onAdReady ");
                        // A ready event without AdInfo is treated as a failed request.
                        if (adInfo == null) {
                            notifyRequestAdFail("");
                            return;
                        }

                        log("onVideoAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdUnit()
                                + " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() +
                                " Revenue " + adInfo.getRevenue());
                        // The order matters here: the child placement is resolved from the network
                        // and instance, the virtual ids are looked up from that placement, and
                        // only then does setBidPlatformId read mVirIds.
                        childPlacementId = BiddingReportManager.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig, instanceid);

                        mVirIds = BiddingReportManager.getInstance().getIrsVirIdsByUnitid(childPlacementId, instanceid);
                        setBidPlatformId(adInfo.getAdNetwork());

                        double revenue = adInfo.getRevenue();
                        // A loaded ad with zero or negative revenue is reported as a failure,
                        // because the success path needs a positive price to bid with.
                        if (revenue > 0) {
                            notifyRequestAdSuccess(revenue);
                            reportUnionBidRequestSuccess(revenue);
                        } else {
                            notifyRequestAdFail("");
                        }
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        // Invoked when the rewarded video failed to load.
                        log(" onAdLoadFailed " + ironSourceError.toString());
                        notifyRequestAdFail(" onAdLoadFailed");
                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        // Invoked when the rewarded video ad was successfully opened.

                        log(" onAdOpened");
                        notifyVideoStarted();
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        // Invoked when the rewarded ad was closed
                        log(" onAdClosed");

                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdRewarded(Placement placement, AdInfo adInfo) {
                        // Invoked when the user completed the video and should be rewarded.
                        log(" onAdRewarded");

                        // The reward is notified before completion, so both fire for every
                        // rewarded event.
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }

                    @Override
                    public void onAdClicked(Placement placement, AdInfo adInfo) {
                        // Invoked when the rewarded video ad was clicked.
                        log(" onAdClicked");
                        notifyClickAd();
                    }
                });

                // The load starts only after the listener is installed, so no load callback is
                // missed. The request time and both bid-request reports are recorded after the
                // load call.
                IronSource.loadRewardedVideo();
                setRotaRequestTime();
                reportChildBidRequest();
                reportUnionBidRequest();
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // Stores this ad's price together with the losing price and platform under the child
        // placement before showing.
        IronsourceReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        // A new impression listener is registered on every show under the "rewarded_video" key.
        IronsourceInitManager.getInstance().registerImpressionDataListener("rewarded_video", new IronsourceInitManager.CustomImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                log("onImpressionSuccess " + impressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, impressionData.getRevenue());
                String adPlatId = impressionData.getAdNetwork();
                boolean isSelf = TextUtils.equals(adPlatId, NETWORKNAME);

                if (impressionData.getRevenue() > 0) {
                    // Revenue is scaled by one million before formatting; for example, 0.002
                    // becomes 2000.
                    String revenue = PriceFormatter.formatPrice(impressionData.getRevenue() * 1000000);
                    if (isSelf) {
                        // A win by ironsource itself goes through the base price report; other
                        // networks report through IronsourceReportManager under the child
                        // placement.
                        reportAdvPrice(revenue, 1);
                    } else {
                        IronsourceReportManager.getInstance().reportPrice(childPlacementId, revenue, "");
                    }
                    reportUnionAdvPrice(revenue);
                }
                // 聚合上报代码
                AdsRevenueReporter.AdsRevenueBean adsRevenueBean = new AdsRevenueReporter.AdsRevenueBean(impressionData.getRevenue(), adPlatConfig.platformId, adzConfig.adzCode, adPlatId);
                // The purchase report is sent for every impression, including those with zero
                // revenue that skipped the price reports above.
                adsRevenueBean.setPrecisionTypeStr(impressionData.getPrecision());
                AdsRevenueReporter.getInstance().reportIrsAppPurchase(adsRevenueBean);
            }
        });
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Availability is checked again on the UI thread; if no ad is ready, nothing is
                // shown and no error is notified.
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
            }
        });
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        // Returns the live map rather than a copy, so later onAdReady calls change what the caller
        // holds.
        return extraReportParameter;
    }
}
