/*
 * Connects an AppLovin MAX interstitial unit to the DAUInterstitialAdapter lifecycle.
 * startRequestAd takes the first comma-separated ad id and makes sure the SDK is initialised, then
 * loadAd builds or reuses a MaxInterstitialAd and attaches load, display, creative-id and revenue
 * listeners. When a load succeeds, the callback waits 200 ms on the main thread. It then resolves
 * the winning child network, stores its revenue as ecpm, and fills extraReportParameter through
 * setBidPlatformId or setWFPlatformId, depending on isBidding. startShowAd shows the ad only when
 * MAX reports it ready, and revenue is reported once at once and again two seconds later with
 * creative ids.
 */
package com.jh.adapters;

import AdCallbacks.AdsCallbackConfig;

import ads.config.model.AdzInfo;
import ads.config.model.PlatformWeight;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.PriceFormatter;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsRevenueReporter;
import com.ads.utils.BiddingReportManager;

import gson.config.bean.local.VirIds;

import java.util.HashMap;
import java.util.List;

public class MaxInterstitialAdapter extends DAUInterstitialAdapter {
    public final static int ADPLAT_ID = 760;
    /**
     * Reused across requests while the unit id stays the same, and dropped by onFinishClearCache.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * Unit id of the last loadAd call; it decides whether a new instance is needed and keys the
     * bidding and price report lookups.
     */
    private String mPid;

    public final static int ADPLAT_C2S_ID = 859;

    /**
     * Set on every successful load from the winning network and placement, and read by startShowAd
     * when saving bidding prices.
     */
    private String childPlacementId;

    private final static String NETWORKNAME = "AppLovin";
    private final static String NETWORKNAME_EXCHANGE = "APPLOVIN_EXCHANGE";

    /**
     * Virtual id record for the winning child network, looked up on each load; null makes
     * setBidPlatformId turn bidding reports off.
     */
    private AdzInfo mVirIds = null;

    /**
     * Cleared at the start of each request and filled only after a successful load;
     * getExtraReportParameter returns this same map instance.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();

    /**
     * Reset to 0 by every loadAd, so getSDKPrice gives 0 until a load succeeds.
     */
    private double ecpm = 0.0;

    public MaxInterstitialAdapter(Context ctx, SplashAdzConfig adzConfig, PlatformWeight adPlatConfig, AdsCallbackConfig adsCallbackConfig) {
        super(ctx, adzConfig, adPlatConfig, adsCallbackConfig);
    }

    @Override
    public boolean isLoaded() {
        // After onFinishClearCache the instance is null, so this returns false until a new load is
        // made.
        if (interstitialAd != null && interstitialAd.isReady()) {
            log(" isInterstitialReady true : ");
            return true;
        } else
            return false;
    }

    @Override
    protected int getMediationType() {
        return 3;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            // The listener is detached before the reference is dropped, so later callbacks from
            // the old instance no longer reach this adapter.
            interstitialAd.setListener(null);
            interstitialAd = null;
        }
    }


    protected void reportChildBidRequest() {
        // Only entries whose bidding flag is 1 are reported; a null or empty list reports nothing.
        List<VirIds> virIdsList = adPlatConfig.virIds;
        if (virIdsList != null && !virIdsList.isEmpty()) {
            for (VirIds virIds : virIdsList) {
                if (virIds.getBidding() == 1) {
                    reportBidPriceRequest(
                            virIds.getPlatformId(),
                            virIds.getAdzPlat(),
                            virIds.getVirId(),
                            3,
                            adPlatConfig.platformId
                    );
                }
            }
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // Clears the parameters of the previous load so that a new request starts without old
        // platform ids.
        if (extraReportParameter.size() > 0) {
            extraReportParameter.clear();
        }

        // Only the first id is used: "a,b" loads "a". An empty adIdVals splits to one empty
        // string, which the isEmpty check below rejects.
        String[] pidAry = adPlatConfig.adIdVals.split(",");
        if (pidAry.length < 1)
            return false;

        String pid = pidAry[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // A finishing activity ends the request before any SDK call.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Resets the creative id so that revenue reports for this load do not pick up the previous
        // ad's id.
        setCreativeId("");

        // The mediation provider is set on the SDK instance before initSDK runs.
        ApplovinInitManager.getInstance().getApplovinSdk(ctx).setMediationProvider("max");
        // Returning true only means the request started; the result comes through the listener
        // callbacks. onInitFail is empty, so a failed init sends no callback from this adapter.
        ApplovinInitManager.getInstance().initSDK(ctx, "", new AppBaseInitManager.OnInitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // The activity may have finished while initialisation was still pending.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object o) {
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

        // Prices are saved under the child placement resolved by the most recent load.
        MaxReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again inside the runnable, because the ad can change
                // between posting and running.
                if (interstitialAd != null) {
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd();
                    }
                }
            }
        });
    }

    private void loadAd(String pid) {
        // A new instance is built only when none exists or the unit id changed, and only a new
        // instance is registered with AmazonManager. Otherwise the same instance gets fresh
        // listeners and loads again.
        if (interstitialAd == null || !pid.equals(mPid)) {
            interstitialAd = new MaxInterstitialAd(pid, (Activity) ctx);
            AmazonManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig, interstitialAd);
        }
        mPid = pid;
        ecpm = 0.0;
        //设置广告监听器
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                log(" onAdLoaded");
                // Results are handled 200 ms later on the main looper and dropped if the timeout
                // flag is set or the activity is finishing by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeOut)
                            return;

                        if (ctx == null || ((Activity) ctx).isFinishing())
                            return;

                        // A null network name becomes "", which falls into the default branch of
                        // the setters; switching on null would throw.
                        String name = "";
                        if (ad.getNetworkName() != null) {
                            name = ad.getNetworkName();
                        }

                        log(" Inter Loaded name : " + name + " pid " + ad.getNetworkPlacement());

                        //加载成功时，保存vir的id
                        childPlacementId = BiddingReportManager.getInstance().getMaxBiddingReportPid(name, ad.getNetworkPlacement(), adzConfig, mPid);
                        mVirIds = BiddingReportManager.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);

                        // The revenue is kept as the ad price, for example 0.002 gives getSDKPrice
                        // 0.002.
                        ecpm = ad.getRevenue();
                        if (isBidding()) {
                            setBidPlatformId(name);
                            notifyRequestAdSuccess(ecpm);
                            reportUnionBidRequestSuccess(ecpm);
                        } else {
                            setWFPlatformId(name);
                            notifyWFRequestAdSuccessWithTimeOut();
                        }
                    }
                }, 200);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log(" onAdLoadFailed : " + error.getMessage());
                if (isTimeOut)
                    return;

                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                // In waterfall mode a failed request is reported here; a successful one is
                // reported only by setWFPlatformId, and only for AppLovin's own network names.
                if (!isBidding()) {
                    reportRequestAd();
                }

                notifyRequestAdFail(error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log(" onAdDisplayed ");
                notifyShowAd();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log(" onAdDisplayFailed :" + error.getMessage());
                notifyShowAdError(error.getCode(), error.getMessage());

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log(" onAdHidden ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log(" onAdClicked ");
                notifyClickAd();
            }
        });

        interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                log("onAdRevenuePaid " + ad);
                if (ad != null) {
                    double revenue = ad.getRevenue();
                    log("onAdRevenuePaid  singleShowPrice：" + revenue);

                    if (!isBidding()) {
                        saveUserValueGroupPrice(revenue);
                    }

                    // Receives the raw per-impression revenue, not the million-scaled price.
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());

                    boolean isPrimary = false;
                    String networkName = ad.getNetworkName();
                    // Revenue counts as primary only when it came from AppLovin itself or its
                    // exchange.
                    if (TextUtils.equals(networkName, NETWORKNAME) || TextUtils.equals(networkName, NETWORKNAME_EXCHANGE)) {
                        isPrimary = true;
                    }

                    String reportPid = "";
                    if (ad.getRevenue() > 0) {
                        // Revenue is scaled by a million before formatting: 0.0025 becomes 2500.
                        // Revenue of zero or less skips the price reports but still reaches
                        // reportMaxValue.
                        String price = PriceFormatter.format(ad.getRevenue() * 1000000);
                        if (isPrimary) {
                            reportAdvPrice(price, 1);
                        } else {
                            // Other networks report under the pid resolved by MaxAdRevenueUtil,
                            // with mPid as the parent unit.
                            reportPid = MaxAdRevenueUtil.getReportPid(ad, adzConfig, isBidding());
                            MaxReportManager.getInstance().reportPrice(reportPid, price, mPid);
                        }
                        reportUnionAdvPrice(price);
                    }

                    AdsRevenueReporter.AdsRevenueBean revenueBean = new AdsRevenueReporter.AdsRevenueBean(
                            ad.getRevenue(),
                            adPlatConfig.platformId,
                            adzConfig.adzType,
                            networkName

                    );
                    revenueBean.setPrecisionTypeStr(ad.getRevenuePrecision());

                    // reportPid stays empty for primary revenue and for revenue of zero or less.
                    reportMaxValue(revenueBean, isPrimary, reportPid);
                }
            }
        });
        //加载广告
        interstitialAd.loadAd();

        // Request time and request reports are recorded after loadAd is called; bidding reports
        // the child bid requests and the union bid request together.
        setRotaRequestTime();
        if (isBidding()) {
            reportChildBidRequest();
            reportUnionBidRequest();
        } else {
            reportUnionRequest();
        }
    }

    /**
     * 设置竞胜id
     */
    private void setBidPlatformId(String pName) {
        // The exchange gets fixed platform id 871 plus the parent platform id, while AppLovin
        // itself only enables data reporting. Any other network turns data reporting off and takes
        // its ids from mVirIds.
        switch (pName) {
            case NETWORKNAME_EXCHANGE:
                extraReportParameter.put("platformId", 871);
                extraReportParameter.put("isSubPlat", 3);
                extraReportParameter.put("pPlatId", adPlatConfig.platformId);
                canReportData = true;
                break;
            case NETWORKNAME:
                canReportData = true;
                break;
            default:
                canReportData = false;

                // Without a resolved virtual id, no extra parameters are added and bidding reports
                // stay off.
                if (mVirIds == null) {
                    canReportBidding = false;
                    return;
                }

                // Bidding reports are enabled only when the record's flowId is 1.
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
     * 瀑布流设置上报平台id
     */
    private void setWFPlatformId(String pName) {
        // In waterfall mode only the two AppLovin names enable data reporting and report the
        // request; the exchange also gets fixed platform id 805. Any other network does neither.
        switch (pName) {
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public double getSDKPrice() {
        // Negative or zero revenue is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    private void log(String msg) {
        String tag = "------Max Interstitial ";
        // The tag tells bidding (C2S) logs apart from waterfall logs.
        if (isBidding())
            tag = "------Max C2S Interstitial ";
        AdsLog.LogDByDebug(adPlatConfig.platformId + tag + msg);
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    private void reportMaxValue(AdsRevenueReporter.AdsRevenueBean revenueBean, boolean isPrimary, String pid) {
        // creativeId is read two seconds after the revenue event rather than at event time, so a
        // value set in the meantime by onCreativeIdGenerated is the one reported.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                revenueBean.setCreativeIdPrimary(creativeId);

                if (isPrimary) {
                    revenueBean.setCreativeId(creativeId);
                } else {
                    // For non-primary revenue, the creative id comes from MaxReportManager under
                    // the pid used for the price report.
                    String secondCreativeIds = MaxReportManager.getInstance().getCreativeId(pid);
                    revenueBean.setCreativeId(secondCreativeIds);
                }

                AdsRevenueReporter.getInstance().reportMaxAppPurchase(revenueBean);
            }
        }, 2000);
    }

}
