/*
 * Loads and shows an AppLovin MAX banner through the DAUBannerAdapter base, in bidding or
 * waterfall mode as isBidding() decides. startRequestAd builds a MaxAdView, attaches review, ad
 * and revenue listeners, sizes an adaptive banner, reports the request and starts the load.
 * onAdLoaded records the filling network, resolves its child placement and VirIds, fills the
 * report extras and notifies success; startShowBannerAd then adds the view on the UI thread.
 * Revenue callbacks report price through the adapter for AppLovin's own networks and through
 * MaxReportManager for others. The listeners and methods share bannerAdView, isLoadBack,
 * mBannerLoadName, childPlacementId, mVirIds and ecpm.
 */
package com.jh.adapters;

import AdCallbacks.AdCoreListener;

import ads.config.model.AdzInfo;
import ads.config.model.PlatformWeight;
import ads.config.model.RewardAdzConfig;

import adnetwork.NetworkNames;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.PriceFormatter;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.ads.utils.BiddingReportManager;
import com.ads.utils.AdsUtil2;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.AdsRevenueReporter.AdsRevenueBean;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class MaxBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 760;
    public final static int ADPLAT_C2S_ID = 859;
    /**
     * Both names are compared with MaxAd.getNetworkName() to tell fills from AppLovin or its
     * exchange apart from every other mediated network.
     */
    private final static String NETWORKNAME = "AppLovin";
    private final static String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";

    private MaxAdView bannerAdView;

    /**
     * Pixel height set in startRequestAd from the adaptive size in dp; showBannerView uses it as
     * the layout height.
     */
    private int mBannerHeight;

    private String mPid;
    /**
     * Looked up in onAdLoaded from childPlacementId; when the lookup gives null, setBidPlatformId
     * turns bidding reports off.
     */
    private AdzInfo mVirIds = null;
    /**
     * Revenue of the loaded ad. It is reset to 0 on every request and returned by getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Network of the latest fill. It keeps its earlier value when the SDK gives no name, and
     * showBannerView reads it to pick the bottom margin.
     */
    private String mBannerLoadName = "";
    /**
     * Child placement from BiddingReportManager; startShowBannerAd passes it to saveBiddingPrice.
     */
    private String childPlacementId;

    /**
     * Entries are cleared when a fill's network is set, so no keys from an earlier load stay in
     * the map. They are written from SDK callbacks and read through getExtraReportParameter.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<String, Object>();

    /**
     * Set by the first loaded or failed callback after a request, so later callbacks for the same
     * view notify nothing more; startRequestAd resets it.
     */
    private boolean isLoadBack;

    public MaxBannerAdapter(ViewGroup viewGroup, Context context, RewardAdzConfig mAdzConfig, PlatformWeight platformWeight, AdCoreListener levelListener) {
        super(viewGroup, context, mAdzConfig, platformWeight, levelListener);
    }

    private void log(String msg) {
        String tag = "";
        if(isBidding()){
            tag = "Max C2S Banner ";
        }else{
            tag = "Max Banner ";
        }
        AdsLog.LogDByDebug(adPlatConfig.platformId + "------" + tag + msg);
    }

    /**
     * Bidding fills. The exchange gets fixed sub-platform extras; AppLovin itself gets an empty
     * map. Any other network turns data reports off and lets bidding reports run only when mVirIds
     * exists with flowId 1, then copies its ids into the extras.
     */
    private void setBidPlatformId(String networkName) {
        extraReportParameter.clear();
        switch (networkName) {
            case NETWORKNAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                break;
            case NETWORKNAME:
                canReportData = true;
                break;
            default:
                canReportData = false;
                // With no VirIds the map stays cleared, so no sub-platform extras are reported for
                // this fill.
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }
                if (mVirIds.flowId == 1) {
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.priority);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                break;
        }
    }
    /**
     * Waterfall fills report the request here only for AppLovin and its exchange. Other networks
     * switch data reports off and send no request report on success.
     */
    private void setWFPlatformId(String networkName) {
        extraReportParameter.clear();
        switch (networkName) {
            case NETWORKNAME_EXCHANGE:
                canReportData = true;
                extraReportParameter.put("platformId", 805);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                // 上报请求
                reportRequestAd();
                break;
            case NETWORKNAME:
                canReportData = true;
                // 上报请求
                reportRequestAd();
                break;
            default:
                canReportData = false;
                break;
        }
    }

    /**
     * Portrait uses full width, landscape a 360 dp width; both use mBannerHeight and are centred.
     * Google fills get an extra bottom margin.
     */
    private void showBannerView(){
        RelativeLayout.LayoutParams bannerParams;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            bannerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBannerHeight);
        }else {
            bannerParams = new RelativeLayout.LayoutParams(CommonUtil.dip2px(ctx, 360), mBannerHeight);
        }
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        if (NetworkNames.GOOGLE.equalsIgnoreCase(mBannerLoadName) || NetworkNames.GOOGLE_EXCHANGE.equalsIgnoreCase(mBannerLoadName)) {
            bannerParams.bottomMargin = AdsUtil2.getAdmobBannerBottomMargin();
        }

        // 放置广告视图，让该视图以banner的样式显示广告
        if (bannerAdView != null) {
            addAdView(bannerAdView, bannerParams);
            notifyShowAd();
        }
    }

    @Override
    public void onFinishClearCache() {
        // The view is taken out of its parent and the listener is removed before destroy. The
        // field is then nulled, so every later null check in this class skips it.
        if (rootView != null && bannerAdView != null) {
            rootView.removeView(bannerAdView);
        }
        if (bannerAdView != null) {
            bannerAdView.setListener(null);
            bannerAdView.destroy();
            bannerAdView.removeAllViews();
            bannerAdView = null;
        }
    }

    @Override
    public void onPause() {
        // Only visibility changes here; load and refresh state are left as they are.
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called before loadAd, so auto-refresh is off when the load begins. The extra parameter is
     * set before stopAutoRefresh is called.
     */
    private void stopBannerRefresh() {
        if (bannerAdView != null) {
            bannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bannerAdView.stopAutoRefresh();
        }
    }

    /**
     * Sends one bid-price request report per virtual id whose bidding flag is 1, with sub-platform
     * 3 and this platform as parent. For example, three ids of which two bid give two reports; a
     * null or empty list gives none.
     */
    protected void reportChildBidRequest() {
        List<VirIds> list = adPlatConfig.virIds;
        if (list == null || list.isEmpty()) {
            return;
        }

        for (VirIds v : list) {
            if (v.getBidding() == 1) {
                reportBidPriceRequest(v.getPlatformId(), v.getAdzPlat(), v.getVirId(), 3,adPlatConfig.platformId);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        // The pid is the first comma-separated entry; "a,b" gives "a". An input of only commas
        // splits to an empty array and is rejected.
        String key = adPlatConfig.adIdVals;
        String[] keys = key.split(",");
        if (keys.length < 1) {
            return false;
        }
        mPid = keys[0];

        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }

        // ctx is cast to Activity here and below, so it must be one.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // If the SDK is not initialised yet, this starts initialisation and fails this request; a
        // later request can go on once init has finished.
        if(!ApplovinInitManager.getInstance().isInit()){
            AppLovinSdk sdk = ApplovinInitManager.getInstance().getApplovinSdk(ctx);
            sdk.setMediationProvider("max");
            String key1 = "";
            ApplovinInitManager.getInstance().initSDK(ctx, key1, null);
            return false;
        }
        // Per-request state is reset before the new view exists, so callbacks of this load start
        // from clean values.
        setCreativeId("");
        isLoadBack = false;
        ecpm = 0;
        bannerAdView = new MaxAdView(mPid, (Activity) ctx);

        bannerAdView.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        bannerAdView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                log(" Banner onAdExpanded : ");
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
                log(" Banner onAdCollapsed : ");
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
                log(" Banner onAdLoaded : ");

                // A result that comes after the timeout, or after the activity is finishing, is
                // dropped without notifying.
                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                if (bannerAdView == null) {
                    return;
                }
                if (isLoadBack) {
                    return;
                }
                isLoadBack = true;

                if(ad.getNetworkName() != null) {
                    mBannerLoadName = ad.getNetworkName();
                }

                log(" Banner Loaded name : " + mBannerLoadName + " pid " + ad.getNetworkPlacement());

                // The child placement and mVirIds must be set before setBidPlatformId, which reads
                // mVirIds.
                childPlacementId = BiddingReportManager.getInstance().
                        getMaxBiddingReportPid(mBannerLoadName, ad.getNetworkPlacement(),adzConfig,mPid);
                mVirIds = BiddingReportManager.getInstance().
                        getMaxVirIdsByUnitid(childPlacementId, mPid);
                ecpm = ad.getRevenue();
                // Bidding passes the ecpm to the success callback and reports bid success.
                // Waterfall sets the extras first, which may report the request before success is
                // notified.
                if(isBidding()){
                    setBidPlatformId(mBannerLoadName);
                    notifyRequestAdSuccess(ecpm);
                    reportUnionBidRequestSuccess(ecpm);
                }else{
                    setWFPlatformId(mBannerLoadName);
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" Banner onAdDisplayed : ");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" Banner onAdHidden : ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" Banner onAdClicked : ");
                notifyClickAd();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" Banner onAdLoadFailed code: "+error.getCode()+" msg: " +error.getMessage());
                if (isTimeOut) {
                    return;
                }
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if (isLoadBack) {
                    return;
                }
                isLoadBack = true;
                // Waterfall requests are reported when the load result arrives, so a failure
                // reports its request here. Bidding already reported its request before the load.
                if(!isBidding()){
                    reportRequestAd();
                }
                notifyRequestAdFail(error.getCode() + "");
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(" Banner onAdDisplayFailed : ");
                notifyShowAdError(error.getCode(), error.getMessage());
            }
        });

        // The price is revenue in millionths: 0.0025 × 1,000,000 gives 2500 before formatting. A
        // revenue of 0 or less skips price reports, but the revenue bean is still sent.
        bannerAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                log("onAdRevenuePaid " + maxAd);
                if (maxAd == null) {
                    return;
                }

                AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, maxAd.getRevenue());

                boolean isVerifyNetworkName = false;
                String networkName = maxAd.getNetworkName();
                if (TextUtils.equals(networkName, NETWORKNAME) ||
                        TextUtils.equals(networkName, NETWORKNAME_EXCHANGE)) {
                    isVerifyNetworkName = true;
                }

                String pid = "";
                if (maxAd.getRevenue() > 0) {
                    String price = PriceFormatter.format(maxAd.getRevenue() * (1000 * 1000));
                    if (isVerifyNetworkName) {
                        reportAdvPrice(price, 1);
                    }else{
                        // For other networks the pid comes from MaxAdRevenueUtil and is also used
                        // later to fetch that network's creative id.
                        pid = MaxAdRevenueUtil.getReportPid(maxAd,adzConfig,isBidding());
                        MaxReportManager.getInstance().reportPrice(pid, price,mPid);
                    }
                    reportUnionAdvPrice(price);
                }

                // pid stays empty when the fill is AppLovin's own or the revenue is not positive.
                AdsRevenueBean bean = new AdsRevenueBean(maxAd.getRevenue(), adPlatConfig.platformId, adzConfig.adzCode, networkName);
                bean.setPrecisionTypeStr(maxAd.getRevenuePrecision());
                reportMaxValue(bean,isVerifyNetworkName,pid);
            }

        });

        // 根据屏幕方向确定 banner 高度
        int height;
        if (ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            height = MaxAdFormat.BANNER.getAdaptiveSize((Activity) ctx).getHeight();
        }else {
            int width = 360;
            height = MaxAdFormat.BANNER.getAdaptiveSize(width, ctx).getHeight();
        }

        mBannerHeight = AppLovinSdkUtils.dpToPx(ctx, height);
        bannerAdView.setExtraParameter("adaptive_banner", "true");

        // Amazon is attached to the view before loadAd.
        AmazonManager.getInstance().addMaxAmazonBanner(ctx, adzConfig, bannerAdView);

        if(isBidding()){
            reportChildBidRequest();
            reportUnionBidRequest();
        }else{
            reportUnionRequest();
        }

        stopBannerRefresh();

        if (bannerAdView == null) {
            return false;
        }
        // 加载广告
        bannerAdView.loadAd();
        // The rotation request time is recorded only after loadAd has been called.
        setRotaRequestTime();
        return true;
    }

    @Override
    public void startShowBannerAd() {
        log(" startShowBannerAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The bidding price data is saved under childPlacementId before the view is shown.
        MaxReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
                getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView();
            }
        });
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }


    /**
     * creativeId is read when the task runs, 2000 ms after the revenue callback on the main
     * looper, not when revenue arrives. AppLovin fills use this adapter's creative id; other
     * networks use the one MaxReportManager holds for pid.
     */
    private void reportMaxValue(final AdsRevenueBean bean, final boolean isVerifyNetworkName, final String pid) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bean.setCreativeIdPrimary(creativeId);
                if (isVerifyNetworkName){
                    bean.setCreativeId(creativeId);
                }else {
                    String cid = MaxReportManager.getInstance().getCreativeId(pid);
                    bean.setCreativeId(cid);
                }
                AdsRevenueReporter.getInstance().reportMaxAppPurchase(bean);
            }
        },2000);
    }

    /**
     * Returns the live map, not a copy, so the caller sees later clears and writes.
     */
    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    /**
     * Gives the loaded revenue, or 0 when none is set or it is not positive.
     */
    @Override
    public double getSDKPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        return 0;
    }

    @Override
    public int getCostomSkipOutTime() {
        return 10000;
    }
}
