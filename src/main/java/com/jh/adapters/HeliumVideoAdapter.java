/*
 * Loads and plays Helium C2S rewarded video ads. startRequestAd checks the credentials and has
 * HeliumInitManager start the SDK, whose success listener calls load. load builds a
 * HeliumRewardedAd, sends the bid-request reports and starts loading. The cache callback records
 * the creative id, partner and price, sets isLoad and reports success, and the reward callback
 * signals both reward and completion. startShowAd plays the ad on the UI thread, and
 * onFinishClearCache clears the flag at once and destroys the ad on the UI thread.
 */
package com.jh.adapters;

import AdCallbacks.AdLoadCallback;

import ads.config.model.AdzInfo;
import ads.config.model.BannerAdzConfig;
import ads.config.model.PlatformWeight;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chartboost.heliumsdk.ad.HeliumFullscreenAdListener;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;
import com.common.common.utils.PriceFormatter;
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeliumVideoAdapter extends DAUVideoAdapter {
    public final static int ADPLAT_C2S_ID = 128;
    //Helium
    private HeliumRewardedAd mHeliumRewardedAd;
    /**
     * True only between a successful onAdCached and the next startRequestAd or onFinishClearCache;
     * isLoaded returns it.
     */
    private boolean isLoad = false;
    private String mPartnerName = "";
    private AdzInfo mVirIds = null;
    private volatile HashMap<String,Object> extraReportParameter=new HashMap<>();

    public HeliumVideoAdapter(Context context, BannerAdzConfig config, PlatformWeight i, AdLoadCallback listener) {
        super(context, config, i, listener);
    }

    /**
     * Runs from onInitSucceed. The child and union bid-request reports are sent before load,
     * whatever the load's outcome.
     */
    private void load(String placementId) {
        log("load");
        mHeliumRewardedAd = new HeliumRewardedAd(ctx, placementId, new HeliumFullscreenAdListener() {
            @Override
            public void onAdCached(@NonNull String placementName, @NonNull String loadId, @NonNull Map<String, String> map, @Nullable ChartboostMediationAdException heliumAdError) {
                log("onAdCache placementName: " + placementName + " heliumAdError: " + heliumAdError);
                // On error isLoad stays false, and the failure message is "null" when the
                // exception has none.
                if (heliumAdError != null) {
                    notifyRequestAdFail(String.valueOf(heliumAdError.getMessage()));
                    return;
                }
                // The price is divided by 1000, so a parsed 800 gives an ecpm of 0.8. Success is
                // reported for any ecpm, including 0.
                double ecpm = PriceFormatter.parsePrice(map.get("price")) / 1000.0;
                log("didReceiveWinningBid ecpm: " + ecpm);
                String creativeId = PriceFormatter.getStringOrDefault(map.get("auction-id"), "");
                log(" creativeId:" + creativeId);
                setCreativeId(creativeId);
                mPartnerName = PriceFormatter.getStringOrDefault(map.get("partner_id"), "");
                mVirIds = BiddingReportManager.getInstance().getVirIdsByName(adzConfig, mPartnerName, ADPLAT_C2S_ID);
                log("mPartnerName " + mPartnerName);
                log("mVirIds " + mVirIds);
                // isLoad is set before the success notice, so isLoaded already returns true when
                // that notice goes out.
                isLoad = true;
                reportUnionBidRequestSuccess(ecpm);
                setBidPlatformId();
                notifyRequestAdSuccess(ecpm);
            }

            @Override
            public void onAdClicked(@NonNull String placementName) {
                log("onAdClick placementName: " + placementName);
                notifyClickAd();
            }

            // The close is reported even when the SDK passes an error.
            @Override
            public void onAdClosed(@NonNull String placementName, @Nullable ChartboostMediationAdException heliumAdError) {
                log("onAdClose placementName: " + placementName + " heliumAdError: " + heliumAdError);
                notifyCloseVideoAd();
            }

            // Both reward and completion come from this one callback, reward first, with an empty
            // reward string.
            @Override
            public void onAdRewarded(@NonNull String placementName) {
                log("onAdReward placementName: " + placementName);
                notifyVideoRewarded("");
                notifyVideoCompleted();
            }

            // The video counts as started once the SDK reports it shown, whatever the error
            // argument is.
            @Override
            public void onAdShown(@NonNull String placementName, @Nullable ChartboostMediationAdException heliumAdError) {
                log(" onAdShown");
                notifyVideoStarted();
            }

            @Override
            public void onAdImpressionRecorded(@NonNull String placementName) {
                log(" onImpressionRecorded");
            }
        });

        reportChildBidRequest();
        reportUnionBidRequest();
        mHeliumRewardedAd.load();
    }

    private void log(String msg){
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------Helium C2S Video " + msg);
    }

    private void setBidPlatformId() {
        BiddingReportManager.setChildParam(extraReportParameter, mVirIds, adPlatConfig.platformId, getMediationType());
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // isLoad is cleared on the calling thread at once. The destroy is posted to the UI thread,
        // so the ad object can outlive this call briefly.
        isLoad = false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHeliumRewardedAd != null) {
                    mHeliumRewardedAd.destroy();
                    mHeliumRewardedAd = null;
                }
            }
        });
    }

    /**
     * One bid-price request report is sent per child entry, with mediation type 73 and the C2S id.
     * A null or empty list sends none.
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
        isLoad = false;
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

        // Returns true once init is requested. The load runs later in onInitSucceed, and an init
        // failure is reported as a request failure.
        HeliumInitManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitFail(Object errorMsg) {
                log("init fail: " + errorMsg);
                notifyRequestAdFail("init fail: " + errorMsg);
            }

            @Override
            public void onInitSucceed(Object action) {
                load(placementId);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHeliumRewardedAd != null) {
                    mHeliumRewardedAd.show();
                }
            }
        });
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 73;
    }
    @Override
    public boolean isLoaded() {
        return isLoad;
    }
    @Override
    public void onPause() {
        log(" onPause");
    }
    @Override
    public void onResume() {
        log(" onResume");
    }
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

}
