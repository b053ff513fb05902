/*
 * Shows Helium C2S banner ads inside a host view group. startRequestAd checks the comma-separated
 * credentials and whether the SDK has started, then builds a standard-size HeliumBannerAd and
 * starts its load, and finally sends the bid-request reports. The cache callback turns the winning
 * auction's id, partner and price into the creative id, the partner lookup and the ecpm.
 * startShowBannerAd later moves the cached view into rootView on the UI thread. onFinishClearCache
 * detaches and destroys that view. mVirIds and extraReportParameter carry the partner of the last
 * cached ad into the bidding reports.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.AdzInfo;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.ad.HeliumBannerAd;
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;
import com.common.common.utils.PriceFormatter;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeliumBannerAdapter extends DAUBannerAdapter {
    /**
     * Passed as the C2S platform id to each bid-request report and to the partner lookup in
     * onAdCached. The interstitial and video adapters use the same value.
     */
    public final static int ADPLAT_C2S_ID = 128;
    
    //Helium
    private HeliumBannerAd mHeliumBannerAd;
    private String mPartnerName = "";
    /**
     * Set in onAdCached from the winning partner name and read by setBidPlatformId. It stays null
     * until the first ad is cached.
     */
    private AdzInfo mVirIds = null;
    /**
     * Filled through setBidPlatformId and returned as-is by getExtraReportParameter. volatile
     * covers only the reference, not the map's contents.
     */
    private volatile HashMap<String,Object> extraReportParameter=new HashMap<>();

    public HeliumBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig rewardAdConfig, PlatformWeight weight, AdCoreListener ttmListener) {
        super(viewGroup, context, rewardAdConfig, weight, ttmListener);
    }

    private void log(String msg){
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Helium C2S Banner " + msg);
    }

    private void setBidPlatformId() {
        BiddingReportManager.setChildParam(extraReportParameter, mVirIds, adPlatConfig.platformId, getMediationType());
    }

    /**
     * Assumes ctx is an Activity, because the cast throws otherwise. The view work is posted to
     * the UI thread because Android views must be changed there.
     */
    private void showBannerAd(){
        log(" showAdView ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("rootview: " + rootView + " mHeliumBannerAd: " + mHeliumBannerAd);
                if (rootView != null && mHeliumBannerAd != null) {
                    // A view can have only one parent, so the ad is detached from any earlier
                    // container first. Without this, addView throws IllegalStateException.
                    ViewGroup parent = (ViewGroup) mHeliumBannerAd.getParent();
                    if (parent != null) {
                        parent.removeView(mHeliumBannerAd);
                    }
                    // Empties the root so the banner is its only child, centered by the rule
                    // below.
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootView.addView(mHeliumBannerAd, layoutParams);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHeliumBannerAd != null) {
                    if (rootView != null) {
                        rootView.removeView(mHeliumBannerAd);
                    }
                    mHeliumBannerAd.clearAd();
                    mHeliumBannerAd.destroy();
                    mHeliumBannerAd = null;
                }
            }
        });
    }

    /**
     * Sends one bid-price request report for each child entry in adPlatConfig.virIds, with
     * mediation type 73 and the C2S id. A null or empty list sends none.
     */
    protected void reportChildBidRequest(){
        List<VirIds> childs=adPlatConfig.virIds;
        if(childs!=null&&!childs.isEmpty()){
            for(VirIds virIds:childs){
                reportBidPriceRequest(virIds.getPlatformId(),virIds.getAdzPlat(),virIds.getVirId(),73,ADPLAT_C2S_ID);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] split = adPlatConfig.adIdVals.split(",");
        if (split.length < 3) {
            return false;
        }
        String appid = split[0];
        String appSignature = split[1];
        String placementId = split[2];
        log("appid : " + appid);
        log("appSignature : " + (TextUtils.isEmpty(appSignature) ? "" : "***"));
        log(" pid : " + placementId);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appSignature) || TextUtils.isEmpty(placementId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If the SDK has not started, init is triggered with no listener and this request returns
        // false. A later request can load once init has finished.
        boolean isInit = HeliumInitManager.getInstance().isInit();
        if (!isInit) {
            HeliumInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        mHeliumBannerAd = new HeliumBannerAd(ctx, placementId, HeliumBannerAd.HeliumBannerSize.STANDARD, new HeliumBannerAdListener() {
            @Override
            public void onAdCached(@NonNull String s, @NonNull String s1, @NonNull Map<String, String> map, @Nullable ChartboostMediationAdException e) {
                log(" onAdCached");
                if (e != null) {
                    log(" onAdCached error: " + e);
                    notifyRequestAdFail(String.valueOf(e.getMessage()));
                    return;
                }
                // The winning bid's auction id becomes the creative id. partner_id selects the
                // child entry that is used in the bid reports.
                String creativeId = PriceFormatter.getStringOrDefault(map.get("auction-id"), "");
                log(" creativeId:" + creativeId);
                setCreativeId(creativeId);
                mPartnerName = PriceFormatter.getStringOrDefault(map.get("partner_id"), "");
                mVirIds = BiddingReportManager.getInstance().getVirIdsByName(adzConfig, mPartnerName, ADPLAT_C2S_ID);

                // The map's price is divided by 1000, so a parsed 1500 gives an ecpm of 1.5.
                double ecpm = PriceFormatter.parsePrice(map.get("price")) / 1000.0;
                log("ecpm: " + ecpm);
                // Partner params and the union success report are sent only for a positive ecpm.
                // The request is still reported successful when the ecpm is 0.
                if (ecpm > 0) {
                    setBidPlatformId();
                    reportUnionBidRequestSuccess(ecpm);
                }
                notifyRequestAdSuccess(ecpm);
            }

            @Override
            public void onAdClicked(@NonNull String s) {
                log(" onAdClicked");
                notifyClickAd();
            }

            @Override
            public void onAdImpressionRecorded(@NonNull String s) {
                log(" onAdImpressionRecorded");
                notifyShowAd();
            }

            // delegates to the listener interface's default implementation
            @Override
            public void onAdCached(String s, String s1, Map map, ChartboostMediationAdException e, Size size) {
                HeliumBannerAdListener.DefaultImpls.onAdCached(this, s, s1, map, e, size);
            }

            // delegates to the listener interface's default implementation
            @Override
            public void onAdViewAdded(String s, View view) {
                HeliumBannerAdListener.DefaultImpls.onAdViewAdded(this, s, view);
            }
        });
        // The load starts first, and the bid-request reports follow whether or not the load later
        // succeeds.
        mHeliumBannerAd.load();

        reportChildBidRequest();
        reportUnionBidRequest();
        return true;
    }

    @Override
    public void startShowBannerAd() {
        log("startShowBannerAd");
        showBannerAd();
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 73;
    }

}
