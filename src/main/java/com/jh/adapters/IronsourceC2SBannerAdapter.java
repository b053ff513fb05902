/*
 * Loads an IronSource LevelPlay banner, reports bid prices for it, and shows it in the host
 * layout. startRequestAd reads "appKey,instanceId" from the config and returns false until the
 * shared IronsourceInitManager has initialized the SDK, starting initialization on the first such
 * call. Once initialized, it destroys the banner layout the manager saved from the last request,
 * then creates, registers and loads a new one. The load listener records the winning network's
 * placement id and waterfall entry, sets the reporting flags, and reports success with the bid
 * revenue or reports failure. startShowBannerAd reads that recorded state to save prices,
 * registers an impression listener that reports revenue, and attaches the banner on the UI thread,
 * so it relies on a completed load.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.AdzInfo;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adv.core.AdsManager;
import com.common.common.utils.PriceFormatter;
import com.google.ads.IronsourceReportManager;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.AdsRevenueReporter;

import gson.config.bean.local.VirIds;

import java.util.HashMap;

public class IronsourceC2SBannerAdapter extends DAUBannerAdapter {
    // 广告源ID
    public final static int ADPLAT_C2S_ID = 235;
    /**
     * Compared with the ad network name from load and impression callbacks to tell this platform's
     * own fill from a fill by another bidding network.
     */
    private static final String NETWORKNAME = "ironsource";
    /**
     * Layout for the current request; it is also saved in IronsourceInitManager so the next
     * request can destroy it, and onFinishClearCache sets it to null.
     */
    private IronSourceBannerLayout banner;
    /**
     * Waterfall entry looked up in onAdLoaded for the winning placement; null when the lookup
     * finds nothing, which turns off bidding reports in setBidPlatformId.
     */
    private AdzInfo mVirIds = null;
    /**
     * Set in onAdLoaded and read in startShowBannerAd, both to save bidding prices and to report
     * prices for fills by other networks.
     */
    private String childPlacementId;
    /**
     * Filled by setBidPlatformId only when another network wins and a waterfall entry was found,
     * and returned by getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * 横幅广告
     *  @param context  上下文
     * @param adzConfig 配置
     * @param platConfig 平台配置
     * @param baseCallBack    广告核心接口回调
     */
    public IronsourceC2SBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig adzConfig, PlatformWeight platConfig,
                                      AdCoreListener baseCallBack) {
        super(viewGroup, context, adzConfig, platConfig, baseCallBack);

    }

    @Override
    protected int getMediationType() {
        // The same value 5 is passed to reportBidPriceRequest and stored as "isSubPlat" in the
        // extra report parameters.
        return 5;
    }

    private void log(String message) {
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Ironsource C2S Banner " + message);
    }

    /**
     * 不支持 loop 匹配
     */
    @Override
    public boolean canShowLoad(){
        return false;
    }

    /**
     * Sends one bid-request report for each configured virtual id, tagged with 5 and this
     * platform's id as the parent; nothing is sent when the list is null or empty.
     */
    protected void reportChildBidRequest() {

        if(adPlatConfig.virIds !=null && !adPlatConfig.virIds.isEmpty()){

            for (VirIds virId:adPlatConfig.virIds) {
                reportBidPriceRequest(virId.getPlatformId(), virId.getAdzPlat(),virId.getVirId(), 5, adPlatConfig.platformId);
            }

        }
    }

    /**
     * 开始请求广告
     *
     * @return 当返回 true 时，代表广告请求成功
     */
    @Override
    public boolean startRequestAd() {

        log(" 广告开始");
        // For example "abc,123" gives appKey "abc" and instanceid "123", and any further fields
        // are ignored; a value without a comma splits into one element and the request fails.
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
        // ctx is cast to Activity here and below, so the adapter needs an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // When the SDK is not yet initialized, initialization starts with no listener and this
        // request fails, so only a later request can load.
        if (!IronsourceInitManager.getInstance().isIronsourceJhInit()) {
            IronsourceInitManager.getInstance().initIronsourceJhSDK(ctx, appKey, null);
            return false;
        }

        // The manager holds the banner from the previous request, and it is destroyed before the
        // new one is created.
        IronSourceBannerLayout bannerLayout = IronsourceInitManager.getInstance().getBannerInstance();
        if (bannerLayout != null) {
            log(" destroyLastBanner");
            IronSource.destroyBanner(bannerLayout);
        }

        // isTimeOut comes from the base class; once the request has timed out, no banner is
        // created and the request fails.
        if (!isTimeOut) {

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }
            banner = IronSource.createBanner((Activity) ctx, ISBannerSize.BANNER);
            if (banner != null) {
                // 添加广告监听
                banner.setLevelPlayBannerListener(new LevelPlayBannerListener() {

                    @Override
                    public void onAdLoaded(AdInfo adInfo) {
                        // Results that arrive after a timeout are dropped so that a request
                        // already counted as timed out is not reported again.
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        log(" onAdLoaded ");
                        if(adInfo ==null){
                            notifyRequestAdFail("");
                            return;
                        }
                        log("onBannerAdLoaded" + " network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdUnit() +
                                " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() +
                                " Revenue " + adInfo.getRevenue());

                        // 获取 竞价平台的广告位ID
                        childPlacementId = BiddingReportManager.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(),
                                adInfo.getInstanceId(),adzConfig,instanceid);
                        // 获取对应的瀑布流ID
                        mVirIds = BiddingReportManager.getInstance().getIrsVirIdsByUnitid(childPlacementId, instanceid);
                        // This must run after mVirIds is assigned, because setBidPlatformId reads
                        // it.
                        setBidPlatformId(adInfo.getAdNetwork());

                        // Only a positive revenue counts as a fill: 0.0035 calls
                        // notifyRequestAdSuccess(0.0035), while 0.0 reports failure even though
                        // the banner loaded.
                        double revenue = adInfo.getRevenue();
                        if (revenue > 0) {
                            notifyRequestAdSuccess(revenue);
                            reportUnionBidRequestSuccess(revenue);
                        } else {
                            notifyRequestAdFail("");
                        }
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        String failMsg = " onAdLoadFailed 请求失败 " + " msg:" + ironSourceError.toString();
                        log(failMsg);
                        notifyRequestAdFail(failMsg);
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                        log(" onAdClicked ");
                        // 通知平台 广告点击
                        notifyClickAd();
                    }

                    @Override
                    public void onAdScreenPresented(AdInfo adInfo) {

                    }

                    @Override
                    public void onAdScreenDismissed(AdInfo adInfo) {

                    }

                    @Override
                    public void onAdLeftApplication(AdInfo adInfo) {

                    }
                });

                // Saved so the next startRequestAd can destroy this layout before creating its
                // own.
                IronsourceInitManager.getInstance().saveBannerInstance(banner);
                // 加载广告
                IronSource.loadBanner(banner, instanceid);
                setRotaRequestTime();
            }
            // These reports and the true result also follow when createBanner returned null; the
            // load outcome arrives later through the listener.
            reportChildBidRequest();
            reportUnionBidRequest();
            return true;
        }
        return false;

    }

    /**
     * 开始轮询展示广告
     */
    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        IronsourceReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        // The impression listener is registered under the key "banner" on each show.
        IronsourceInitManager.getInstance().registerImpressionDataListener("banner",new IronsourceInitManager.CustomImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                log("onImpressionSuccess " + impressionData.toString());
                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,impressionData.getRevenue());
                String networkName = impressionData.getAdNetwork();
                boolean isOwn = TextUtils.equals(networkName,NETWORKNAME);

                if(impressionData.getRevenue()>0){

                    // The revenue is multiplied by 1E06 before formatting, so 0.0025 becomes
                    // 2500.0 before PriceFormatter formats it.
                    String revenue = PriceFormatter.format(impressionData.getRevenue() * 1E06);
                    // Own-network fills report through reportAdvPrice; fills by other networks are
                    // reported against the placement id recorded at load.
                    if(isOwn){
                        reportAdvPrice(revenue,1);
                    }else{
                        IronsourceReportManager.getInstance().reportPrice(childPlacementId,revenue,"");
                    }
                    reportUnionAdvPrice(revenue);
                }

                // The revenue bean is reported for every impression, including impressions with
                // zero revenue.
                AdsRevenueReporter.AdsRevenueBean revenueBean =  new AdsRevenueReporter.AdsRevenueBean(impressionData.getRevenue(),adPlatConfig.platformId,adzConfig.adzCode,networkName);
                revenueBean.setPrecisionTypeStr(impressionData.getPrecision());
                AdsRevenueReporter.getInstance().reportIrsAppPurchase(revenueBean);

            }

        });
        showBannerView();
    }
    private void showBannerView() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" showBannerView");
                if (banner != null) {
                    ViewGroup parent = (ViewGroup) banner.getParent();
                    if (parent != null) {
                        parent.removeView(banner);
                    }
                    addAdView(banner);
                    notifyShowAd();

                }
            }
        });
    }

    /**
     * 请求结束时，清除广告缓存
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The banner is removed from the layout and the reference is cleared, so a later
        // showBannerView finds no banner and does nothing.
        if(rootView!=null && banner!=null){
            rootView.removeView(banner);
            banner = null;
        }

    }

    /**
     * Own-network fills set only canReportData to true and leave canReportBidding as it was. For
     * other networks canReportData is false, and canReportBidding is true only when the waterfall
     * entry has flowId 1; for example, flowId 2 gives false, but the extra parameters are still
     * filled.
     */
    private void setBidPlatformId(String adNetwork){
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

    @Override
    public boolean isCacheRequest(){return false;}
}
