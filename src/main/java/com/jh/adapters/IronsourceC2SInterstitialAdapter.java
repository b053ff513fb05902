/*
 * Loads and shows an IronSource LevelPlay interstitial and reports its bid and impression revenue.
 * startRequestAd reads "appKey,instanceId", declines in demand mode, and asks
 * IronsourceInitManager to initialize. Only in the init-success callback does it set the global
 * interstitial listener, start the load and send the bid-request reports. The ready callback
 * records the winning placement id and waterfall entry, sets the reporting flags, and reports
 * success with the revenue. startShowAd uses that recorded state to save prices, registers an
 * impression listener, and shows the ad on the UI thread when the SDK reports one ready. Readiness
 * comes from the SDK's global interstitial state, not from fields of this adapter.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.AdzInfo;
import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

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
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.AdsRevenueReporter;

import gson.config.bean.local.VirIds;

import java.util.HashMap;

public class IronsourceC2SInterstitialAdapter extends DAUInterstitialAdapter {
    // 广告源ID
    public final static int ADPLAT_C2S_ID = 235;
    /**
     * Compared with the network name from ready and impression callbacks to separate own fills
     * from fills by other bidding networks.
     */
    private static final String NETWORKNAME = "ironsource";
    /**
     * Waterfall entry found in onAdReady for the winning placement; when it is null,
     * setBidPlatformId turns off bidding reports.
     */
    private AdzInfo mVirIds = null;
    /**
     * Set in onAdReady and read in startShowAd to save bidding prices and to report prices for
     * other networks' fills.
     */
    private String childPlacementId;
    /**
     * Filled only for fills by other networks that have a waterfall entry, and returned by
     * getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * 插屏广告
     *
     * @param context      上下文
     * @param adzConfig    配置
     * @param platConfig   平台配置
     * @param baseCallBack 广告核心接口回调
     */
    public IronsourceC2SInterstitialAdapter(Context context, SplashAdzConfig adzConfig, PlatformWeight platConfig,
                                     AdsCallbackConfig baseCallBack) {
        super(context, adzConfig, platConfig, baseCallBack);

    }
    @Override
    protected int getMediationType() {
        // Matches the 5 sent with each child bid-request report and stored as "isSubPlat".
        return 5;
    }
    private void log(String msg) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Ironsource C2S Inter " + msg);
    }
    @Override
    public void requestTimeOut() {

    }
    @Override
    public boolean isLoaded() {
        // Asks the SDK directly, so the answer reflects any interstitial loaded through the global
        // IronSource API.
        log("interstitialAd isReady " + IronSource.isInterstitialReady() );

        return IronSource.isInterstitialReady();
    }
    @Override
    public boolean isCacheRequest() {
        return false;
    }

    /**
     * Sends one bid-request report for each configured virtual id, tagged with 5 and this platform
     * id; nothing is sent for a null or empty list.
     */
    protected void reportChildBidRequest() {
        if(adPlatConfig.virIds !=null && !adPlatConfig.virIds.isEmpty()){

            for (VirIds virId:adPlatConfig.virIds) {
                reportBidPriceRequest(virId.getPlatformId(), virId.getAdzPlat(),virId.getVirId(), 5, adPlatConfig.platformId);
            }

        }
    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // For example "abc,123" gives appKey "abc" and instanceid "123"; a value without a comma
        // fails the request.
        String[] prams = adPlatConfig.adIdVals.split(","); // appKey,instanceId
        if (prams.length < 2)
            return false;
        final String appKey = prams[0];
        final String instanceid = prams[1];
        log("appkey : " + appKey);
        log("instanceid : " + instanceid);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(instanceid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // In demand mode the request is declined without initializing or loading.
        if (IronsourceInitManager.getInstance().isDemandMode()) {
            return false;
        }
        // The listener, the load and the bid-request reports all wait for initialization to
        // succeed; if it never succeeds, none of them happen.
        IronsourceInitManager.getInstance().initIronsourceJhSDK(ctx, appKey, new IronsourceInitManager.IronsourceJhInitListener() {
            @Override
            public void onInitSuccess() {

                // The listener is set on the global IronSource API just before loading, so the
                // ready and failure callbacks for this load reach this adapter.
                IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
                    @Override
                    public void onAdReady(AdInfo adInfo) {

                        log(" onAdReady ");
                        if(adInfo ==null){
                            notifyRequestAdFail("");
                            return;
                        }
                        log("onInterAdLoaded" + " network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdUnit() +
                                " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() +
                                " Revenue " + adInfo.getRevenue());

                        // 获取 竞价平台的广告位ID
                        childPlacementId = BiddingReportManager.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(),
                                adInfo.getInstanceId(),adzConfig,instanceid);
                        // 获取对应的瀑布流ID
                        mVirIds = BiddingReportManager.getInstance().getIrsVirIdsByUnitid(childPlacementId, instanceid);
                        // This runs after mVirIds is assigned because setBidPlatformId reads it.
                        setBidPlatformId(adInfo.getAdNetwork());

                        double revenue = adInfo.getRevenue();
                        // Only a positive revenue counts as a fill; for example, 0.0 reports
                        // failure even though the SDK called onAdReady.
                        if (revenue > 0) {
                            notifyRequestAdSuccess(revenue);
                            reportUnionBidRequestSuccess(revenue);
                        } else {
                            notifyRequestAdFail("");
                        }

                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {

                        log(" onAdLoadFailed "+ironSourceError.toString());
                        // Only a fixed message is passed on; the SDK error text goes to the log
                        // line above.
                        notifyRequestAdFail(" onAdLoadFailed");

                    }

                    @Override
                    public void onAdOpened(AdInfo adInfo) {
                        log("onAdOpened");
                        // The show is reported when the ad opens; onAdShowSucceeded does nothing.
                        notifyShowAd();

                    }

                    @Override
                    public void onAdShowSucceeded(AdInfo adInfo) {

                    }

                    @Override
                    public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                        log("onAdShowFailed");

                        // The SDK error code and message are passed through so the base class can
                        // record why the show failed.
                        notifyShowAdError(ironSourceError.getErrorCode(),ironSourceError.getErrorMessage());
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        log("onAdClicked");

                        notifyClickAd();
                    }

                    @Override
                    public void onAdClosed(AdInfo adInfo) {
                        log("onAdClosed");
                        notifyCloseAd();
                    }
                });
                IronSource.loadInterstitial();
                setRotaRequestTime();
                reportChildBidRequest();
                reportUnionBidRequest();
            }
        });

        // Returns true once initialization has been requested; the load result arrives later
        // through notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }
    @Override
    public void onFinishClearCache() {

        // Nothing is cleared because the loaded interstitial is held by the SDK rather than by
        // this adapter.
        log("onFinishClearCache");

    }
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return ;
        }
        // Saves the bid price, the losing price and the losing platform under the placement id
        // from onAdReady.
        IronsourceReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        // The impression listener is registered under the key "interstitial" on each show.
        IronsourceInitManager.getInstance().registerImpressionDataListener("interstitial",new IronsourceInitManager.CustomImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                log("onImpressionSuccess " + impressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,impressionData.getRevenue());
                String networkName = impressionData.getAdNetwork();
                boolean isOwn = TextUtils.equals(networkName,NETWORKNAME);

                if(impressionData.getRevenue()>0){

                    // For example, a revenue of 0.004 becomes 4000.0 before formatting.
                    String revenue = PriceFormatter.format(impressionData.getRevenue() * 1E06);
                    if(isOwn){
                        reportAdvPrice(revenue,1);
                    }else{
                        IronsourceReportManager.getInstance().reportPrice(childPlacementId,revenue,"");
                    }
                    reportUnionAdvPrice(revenue);
                }

                // A revenue bean is reported for every impression, whether or not its revenue is
                // positive.
                AdsRevenueReporter.AdsRevenueBean revenueBean =  new AdsRevenueReporter.AdsRevenueBean(impressionData.getRevenue(),adPlatConfig.platformId,adzConfig.adzCode,networkName);
                revenueBean.setPrecisionTypeStr(impressionData.getPrecision());
                AdsRevenueReporter.getInstance().reportIrsAppPurchase(revenueBean);

            }

        });
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Readiness is checked again on the UI thread; if no ad is ready, nothing is shown
                // and no error is reported.
                if (IronSource.isInterstitialReady()) {
                    log("IronSource showInterstitial " );
                    IronSource.showInterstitial();
                }

            }
        });
    }
    private void setBidPlatformId(String adNetwork){
        // Own fills set only canReportData; for other networks canReportData is false and
        // canReportBidding depends on flowId being 1. For example, an entry with flowId 1 enables
        // bidding reports and fills five extra parameters.
        switch (adNetwork){

            case NETWORKNAME:
                canReportData = true;
                break;
            default:
                canReportData = false;
                if(mVirIds == null){
                    canReportBidding= false;
                    return;
                }
                canReportBidding = mVirIds.flowId == 1;
                extraReportParameter.put("platformId", this.mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.priority);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 5);
                extraReportParameter.put("pPlatId",adPlatConfig.platformId);
                break;
        }
    }
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return this.extraReportParameter;
    }
}
