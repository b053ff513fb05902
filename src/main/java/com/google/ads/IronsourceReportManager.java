/*
 * Turns ad lifecycle callbacks for child placements under a mediation parent into server reports
 * and analytics events. Each child is identified by a child key plus a parent source. Every public
 * report method resolves the placement's AdzInfo through getChildConfig, which caches per
 * parent+child key and refreshes only on a request report. Most methods then go through the
 * central reportSever, which builds a report map and query string, sends them through SdkReporter
 * and EventReporter, and raises the matching event via adsOnNewEvent. State carries between calls,
 * so order matters: a request timestamp feeds fill and failure times; a show arms the one-shot
 * click and completion flags, stores the show time that close consumes, merges prices saved
 * earlier by saveBiddingPrice, and cancels the show timeout posted by postShowTimeOut.
 */
package com.google.ads;

import adevent.AdsEventType;

import ads.config.model.AdzInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.UserApp;
import com.common.common.statistic.AppConfig;
import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.StatisticUtils;
import com.jh.configmanager.AdConfigLoader;
import com.jh.sdk.AdsController;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsUtil2;
import com.ads.utils.AppUtil;
import com.ads.utils.ErrorMsgManager;
import com.ads.utils.PlayNumCounter;
import com.jh.view.BannerClickLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IronsourceReportManager {
    private static final String TAG = "IronsourceReportManager--";
    /**
     * Cap, in seconds, applied after fill and back times are converted from milliseconds; for
     * example 450000 ms becomes 450 s and is reported as 300.
     */
    private final double limitTime = 300d; // 300 秒
    /**
     * Request start time in milliseconds per child key. The next request overwrites the entry;
     * success and error only read it.
     */
    private Map<String, Long> admobChildRequestTimeConfig = new HashMap<>();
    /**
     * Adz code number to placement with a pending show timeout; the handler looks entries up by
     * msg.what.
     */
    private Map<Integer, AdzInfo> mDisplayingConfig = new HashMap<>();
    /**
     * Armed by each show report and cleared by the first click after it, so only that click
     * reaches the server; later clicks become reClick=1 events only.
     */
    private boolean canReportClick = false;
    /**
     * Armed by each show report and cleared by the first completion report, so one completion is
     * sent per show.
     */
    private boolean canReportVideoCompleted = false;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile IronsourceReportManager instance = null;
    /**
     * Win/lose price strings per child key, written by saveBiddingPrice and consumed once by the
     * next show report for that key.
     */
    private Map<String, Map<String, String>> childWinPriceMaps = new ConcurrentHashMap<>();
    // 父platform localChildConfig
    private Map<String, AdzInfo> localChildConfig = new HashMap<>();

    /**
     * Holds "videoShowTime" (epoch seconds as a string) and "idValue" of the last video shown;
     * rewritten on each video show and consumed at close.
     */
    private HashMap<String, String> videoShowTimeMap = new HashMap<>(); // 单位：秒
    /**
     * Same pair of entries as videoShowTimeMap, keyed "interShowTime" and "idValue", for the last
     * interstitial shown.
     */
    private HashMap<String, String> interShowTimeMap = new HashMap<>();
    private ConcurrentHashMap<String, String> creativeIdMap = new ConcurrentHashMap<>();
    // 埋点n次广告，变n级
    private final int[] ads_clcik_nums = {1, 3, 5, 10, 20, 50, 100, 200, 500, 1000};
    /**
     * Parallel to ads_clcik_nums: reaching count ads_clcik_nums[i] reports level
     * ads_clcik_levels[i], e.g. the 10th event reports level 4.
     */
    private final int[] ads_clcik_levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    private IronsourceReportManager() {
    }

    private ShowTimeoutHandler mShowTimeoutHandler = new ShowTimeoutHandler();

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread posted
     * the message.
     */
    class ShowTimeoutHandler extends Handler {

        public ShowTimeoutHandler() {
            super(Looper.getMainLooper());
        }

        /**
         * Sends the SHOW_TIMEOUT event and a type 24 server report. A null placement is ignored.
         */
        private void notifyShowTimeout(AdzInfo adInfo) {
            if (adInfo != null) {
                adsOnNewEvent(AdsEventType.SHOW_TIMEOUT, adInfo, "");
                reportShowTimeOut(adInfo);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the adz code number used as the map key in postShowTimeOut.
            notifyShowTimeout(mDisplayingConfig.get(msg.what));
        }

    }

    /**
     * Uses the cached config without refreshing it. Only code numbers above 0 are scheduled; the
     * delay comes from getShowOutTime for the config version. Posting again for the same code
     * replaces the map entry and queues another message.
     */
    public void postShowTimeOut(String ironsourceKey, String ironsourceAdSrc) {
        AdzInfo adInfo = getChildConfig(ironsourceAdSrc, ironsourceKey, false);
        if (adInfo == null) {
            return;
        }
        int adCodeNum = AdsUtil2.getInstance().getAdzCodeNum(adInfo.adzCode);
        if (adCodeNum > 0 && mShowTimeoutHandler != null) {
            mDisplayingConfig.put(adCodeNum, adInfo);
            mShowTimeoutHandler.sendEmptyMessageDelayed(adCodeNum, AdsUtil2.getInstance().getShowOutTime(adInfo.version));
        }
    }

    /**
     * Drops every pending message with this code number; reportSever calls it when a show is
     * reported.
     */
    public void removeShowTimeOut(int adzCodeNum) {
        if (mShowTimeoutHandler != null) {
            mShowTimeoutHandler.removeMessages(adzCodeNum);
        }
    }

    public static IronsourceReportManager getInstance() {
        if (instance == null) {
            synchronized (IronsourceReportManager.class) {
                if (instance == null) {
                    instance = new IronsourceReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * The timestamp is stored before reporting, and type 1 is the only report type that makes
     * getChildConfig refresh its cache.
     */
    public void reportRequestAd(String ironsourceKey, String ironsourceSrc) {
        admobChildRequestTimeConfig.put(ironsourceKey, System.currentTimeMillis());
        reportSever(ironsourceKey, 1, ironsourceSrc);
    }


    /**
     * Elapsed time is milliseconds since the last request for this key, or 0 if none was recorded.
     * The server report can still be dropped inside reportSever when the time is non-zero and the
     * online switch is off.
     */
    public void reportRequestAdError(String ironsourceKey, int errCode, String errMsg, String ironsourceSrc) {
        long time = 0L;
        if (admobChildRequestTimeConfig.containsKey(ironsourceKey)) {
            long requestTime = admobChildRequestTimeConfig.get(ironsourceKey);
            time = System.currentTimeMillis() - requestTime;
        }
        reportSever(ironsourceKey, 23, time, ironsourceSrc);
        // The switch only gates the error event; the type 23 server report has already been
        // handled.
        if (!AppConfig.getInstance().isAdsErrorReportEnabled()) return;
        adsOnNewEventError(ironsourceKey, 6, errCode, errMsg, ironsourceSrc);
    }

    /**
     * Reports a fill (type 2) with the elapsed request time; a time of 0 skips the fillTime
     * parameter in reportSever.
     */
    public void reportRequestAdScucess(String ironsourceKey, String ironsourceSrc) {
        long time = 0L;
        if (admobChildRequestTimeConfig.containsKey(ironsourceKey)) {
            long requestTime = admobChildRequestTimeConfig.get(ironsourceKey);
            time = System.currentTimeMillis() - requestTime;
        }
        reportSever(ironsourceKey, 2, time, ironsourceSrc);
    }

    /**
     * adsRequestError indexes AdsEventType.EVENT_NAMES; callers pass 6 for request failures and 7
     * for show failures. It uses the cached config and returns silently if none resolves.
     */
    public void adsOnNewEventError(String childPlatformId, int adsRequestError, int errCode, String errMsg, String ironsourceSrc) {
        AdzInfo adzInfo = getChildConfig(ironsourceSrc, childPlatformId, false);
        if (adzInfo == null) {
            return;
        }
        HashMap<String, Object> params = createBaseNewEvent(adzInfo);
        params.put("jhsdk", "ironsource");
        params.put("adzErrorCode", errCode);
        params.put("adzErrorMsg", errMsg);
        params.putAll(AppConfig.getInstance().getCommonParams());
        BaseActivityHelper.onNewEvent(AdsEventType.EVENT_NAMES[adsRequestError], params, new int[]{1, 4});
    }

    /**
     * type is usually reportType - 1 from reportSever: 2 for a show, 3 for a click, and 5 for a
     * completion; SHOW_TIMEOUT comes from the handler. Banner shows raise no event. Interstitials
     * and SPLASH2 codes raise insert_show, other shows raise EVENT_NAMES[2], and any other type
     * raises nothing.
     */
    public void adsOnNewEvent(int type, AdzInfo adzInfo, String creativeId) {
        if (type == 2) {
            if (adzInfo.adzType != AdConfigLoader.ADS_TYPE_BANNER) {
                if (adzInfo.adzType == AdConfigLoader.ADS_TYPE_INTERS ||
                        (!TextUtils.isEmpty(adzInfo.adzCode) && adzInfo.adzCode.startsWith("SPLASH2"))) {
                    adsOnInsertShowNewEvent(adzInfo, creativeId);
                } else {
                    adsOnAdShowNewEvent(adzInfo, creativeId);
                }
            }
        } else if (type == 5 || type == AdsEventType.SHOW_TIMEOUT) {
            HashMap<String, Object> params = createBaseNewEvent(adzInfo);
            params.put("jhsdk", "ironsource");
            params.putAll(AppConfig.getInstance().getCommonParams());
            BaseActivityHelper.onNewEvent(AdsEventType.EVENT_NAMES[type], params, new int[]{1, 4});
        } else if (type == 3) {
            adsOnClickNewEvent(adzInfo, creativeId, 0);
        }
    }

    /**
     * Builds insert_show with the creative id, difficulty, current inter name and game value
     * params for the adz code.
     */
    private void adsOnInsertShowNewEvent(AdzInfo adzInfo, String creativeId) {
        HashMap<String, Object> params = createBaseNewEvent(adzInfo);
        params.put("creative_id", creativeId);

        int modeDifficulty = AppConfig.getInstance().getModeDifficulty();
        // -1 means no difficulty is set, so the key is left out.
        if (modeDifficulty != -1) {
            params.put("mode_difficulty", modeDifficulty);
        }
        log("insert_show creativeId: " + creativeId);

        if (!TextUtils.isEmpty(AdsController.getInstance().mInterName)) {
            params.put("inter_name", AdsController.getInstance().mInterName);
        }

        params.putAll(EventReporter.getInstance().getGameValueParam(adzInfo.adzCode));

        StatisticUtils.onNewEvent("insert_show", params, new int[]{1, 4});
    }

    /**
     * Builds the non-interstitial show event, adding adz_type and game value params for the adz
     * code.
     */
    private void adsOnAdShowNewEvent(AdzInfo adzInfo, String creativeId) {
        HashMap<String, Object> params = createBaseNewEvent(adzInfo);
        params.put("jhsdk", "ironsource");
        params.put("creative_id", creativeId);
        log("dbt_ad_show creativeId: " + creativeId);
        params.put("adz_type", adzInfo.adzType);

        params.putAll(EventReporter.getInstance().getGameValueParam(adzInfo.adzCode));
        StatisticUtils.onNewEvent(AdsEventType.EVENT_NAMES[2], params, new int[]{1, 4});
    }

    /**
     * reClick is 0 for a click that passed the canReportClick gate and 1 for repeat clicks after
     * it.
     */
    private void adsOnClickNewEvent(AdzInfo adzInfo, String creativeId, int reClick) {
        HashMap<String, Object> params = createBaseNewEvent(adzInfo);
        params.put("jhsdk", "ironsource");
        params.put("creative_id", creativeId);
        params.put("reClick", reClick);
        log("dbt_ad_click creativeId: " + creativeId + " reClick（0 去重之后的点击，1 未去重部分点击）：" + reClick);

        params.putAll(EventReporter.getInstance().getGameValueParam(adzInfo.adzCode));
        BaseActivityHelper.onNewEvent(AdsEventType.EVENT_NAMES[3], params, new int[]{1, 4});
    }

    /**
     * The event keys differ from the field names: setId comes from timesLimit, flowGroupId from
     * fillRate and rotaId from dailyLimit. getReportMap uses the same pairing.
     */
    private HashMap<String, Object> createBaseNewEvent(AdzInfo adzInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", AdsController.getInstance().appId);
        params.put("adzId", adzInfo.adzId);
        params.put("platId", adzInfo.platformId);
        params.put("pplatid", adzInfo.pPlatId);
        params.put("adzCode", adzInfo.adzCode);
        params.put("setId", adzInfo.timesLimit);
        params.put("flowGroupId", adzInfo.fillRate);
        params.put("rotaId", adzInfo.dailyLimit);
        return params;
    }

    /**
     * Unlike insert_show, this adds the general game params for the adz code rather than the value
     * params.
     */
    private void adsOnInsertCloseNewEvent(AdzInfo adzInfo) {
        HashMap<String, Object> params = createBaseNewEvent(adzInfo);
        if (!TextUtils.isEmpty(AdsController.getInstance().mInterName)) {
            params.put("inter_name", AdsController.getInstance().mInterName);
        }

        int modeDifficulty = AppConfig.getInstance().getModeDifficulty();
        if (modeDifficulty != -1) {
            params.put("mode_difficulty", modeDifficulty);
        }

        params.putAll(EventReporter.getInstance().getGameParam(adzInfo.adzCode));

        StatisticUtils.onNewEvent("insert_close", params, new int[]{1, 4});
    }


    //  AdsController.getInstance().ironsourceChildConfigs 子id，对应配置
    private AdzInfo getChildConfig(String parentPlatUniqueKey, String childPlatUniqueKey, boolean DisplayOrRequest) {
        // An empty child key resolves to null and leaves the cache untouched.
        if (TextUtils.isEmpty(childPlatUniqueKey)) {
            return null;
        }
        // Spaces are stripped only from the child key. The cache key is parent + child joined
        // directly, e.g. "src" + "id1".
        childPlatUniqueKey = childPlatUniqueKey.replaceAll(" ", "");
        // request  请求更新缓存，show   click complete  使用缓存 (filled on first use when no request was reported)
        if (DisplayOrRequest || localChildConfig.get(parentPlatUniqueKey + childPlatUniqueKey) == null) {
            // Tries the controller lookup by both keys first, then falls back to
            // ironsourceChildConfigs by child key alone. The result, even null, is cached.
            AdzInfo childConfig = AdsController.getInstance().getChildConfig(parentPlatUniqueKey, childPlatUniqueKey);
            if (childConfig == null) {
                childConfig = AdsController.getInstance().ironsourceChildConfigs.get(childPlatUniqueKey);
            }
            localChildConfig.put(parentPlatUniqueKey + childPlatUniqueKey, childConfig);
        }
        return localChildConfig.get(parentPlatUniqueKey + childPlatUniqueKey);
    }

    /**
     * Both one-shot flags are armed before the show is reported.
     */
    public void reportShowAd(String ironsourceKey, String creativeId, String ironsourceSrc) {
        canReportClick = true;
        canReportVideoCompleted = true;
        reportSever(ironsourceKey, 3, creativeId, ironsourceSrc);
    }

    /**
     * Sends a type 22 price report with priceType 1, which is the only path that sets a price.
     */
    public void reportPrice(String ironsourceKey, String ironsourcePrice, String ironsourceSrc) {
        reportSever(ironsourceKey, 22, ironsourcePrice, 1, ironsourceSrc);
    }

    /**
     * Show failures raise only error event 7; no server report is sent.
     */
    public void reportShowAdAdError(String adsRequest, int errCode, String errMsg, String ironsourceSrc) {
        adsOnNewEventError(adsRequest, 7, errCode, errMsg, ironsourceSrc);
    }

    /**
     * When no show has armed the flag, the click goes out only as a reClick=1 event and is not
     * sent to the server.
     */
    public void reportClickAd(String ironsourceKey, String creativeId, String ironsourceSrc) {
        if (!canReportClick) {
            AdzInfo childConfig = getChildConfig(ironsourceSrc, ironsourceKey, false);
            if (childConfig == null) {
                return;
            }
            adsOnClickNewEvent(childConfig, creativeId, 1);
            return;
        }
        canReportClick = false;
        reportSever(ironsourceKey, 4, creativeId, ironsourceSrc);
    }

    public void reportVideoCompleted(String ironsourceKey, String ironsourceSrc) {
        if (!canReportVideoCompleted) return;
        canReportVideoCompleted = false;
        reportSever(ironsourceKey, 16, ironsourceSrc);
    }

    /**
     * Same gate as the two-argument overload, but passes the creative id through to reportSever.
     */
    public void reportVideoCompleted(String ironsourceKey, String creativeId, String ironsourceSrc) {
        if (!canReportVideoCompleted) return;
        canReportVideoCompleted = false;
        reportSever(ironsourceKey, 16, 0, null, 0, creativeId, ironsourceSrc);
    }

    /**
     * Splash closes raise insert_close only for SPLASH2 codes. Interstitial closes report play
     * time and then insert_close, video closes report play time only, and other types report
     * nothing.
     */
    public void reportCloseAd(String ironsourceKey, String ironsourceSrc) {
        AdzInfo adzInfo = getChildConfig(ironsourceSrc, ironsourceKey, false);
        if (adzInfo == null) {
            return;
        }
        if (adzInfo.adzType == AdConfigLoader.ADS_TYPE_SPLASH) {
            if (!TextUtils.isEmpty(adzInfo.adzCode) && adzInfo.adzCode.startsWith("SPLASH2")) {
                adsOnInsertCloseNewEvent(adzInfo);
            }
        } else if (adzInfo.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            reportInterCloseTime(adzInfo, ironsourceKey);
            adsOnInsertCloseNewEvent(adzInfo);
        } else if (adzInfo.adzType == AdConfigLoader.ADS_TYPE_VIDEO) {
            reportVideoCloseTime(adzInfo, ironsourceKey);
        }
    }

    private void reportSever(String ironsourceKey, int type, String ironsourceSrc) {
        reportSever(ironsourceKey, type, 0, ironsourceSrc);
    }

    private void reportSever(String ironsourceKey, int type, double time, String ironsourceSrc) {
        reportSever(ironsourceKey, type, time, null, 0, "", ironsourceSrc);
    }

    private void reportSever(String ironsourceKey, int type, String creativeId, String ironsourceSrc) {
        reportSever(ironsourceKey, type, 0, null, 0, creativeId, ironsourceSrc);
    }

    private void reportSever(String ironsourceKey, int reportType, String showPrice, int priceType, String ironsourceSrc) {
        reportSever(ironsourceKey, reportType, 0, showPrice, priceType, "", ironsourceSrc);
    }


    /**
     * Central reporter. The query string and report map are built first, then extended by report
     * type. Both are sent, the matching event is raised, and per-type counters are updated.
     */
    private void reportSever(String ironsourceKey, int reportType, double time, String showPrice, int priceType, String creativeId, String ironsourceSrc) {
        // Only a request (type 1) refreshes the cached config.
        AdzInfo adzInfo = getChildConfig(ironsourceSrc, ironsourceKey, reportType == 1);
        if (adzInfo == null) {
            return;
        }
        if (reportType == 3 && isUnityPlat(adzInfo.platformId)) {
            SharedPreferencesUtil.getInstance().setBoolean("UNITY_IS_SHOW_FLAG", true);
        }
        // Uses isSubPlat 5 via the two-argument getReportMap.
        HashMap<String, Object> reportMap = getReportMap(adzInfo, reportType);
        // The query string is built here, so the banner pos added just below reaches only the
        // event map, not the query string.
        String parames = getReportParam(reportMap);
        // banner加入position 参数
        if (reportType == 4 && adzInfo.adzType == AdConfigLoader.ADS_TYPE_BANNER) {
            String position = BannerClickLayout.lastClickPosition;
            reportMap.put("pos", position);
            log("banner click position: " + position);
        }
        // Prices apply only to type 22 with a non-empty price and non-zero priceType. The query
        // string gets the raw price while the map gets PriceFormatter.formatPrice of it.
        if (!TextUtils.isEmpty(showPrice) && priceType != 0 && reportType == 22) {

            parames = parames + "&showPrice=" + showPrice
                    + "&priceType=" + priceType
                    + SdkReporter.getInstance().getGameValueParam(adzInfo.adzCode);

            reportMap.put("showPrice", PriceFormatter.formatPrice(showPrice));
            reportMap.put("priceType", priceType);

            reportMap.putAll(EventReporter.getInstance().getGameValueParam(adzInfo.adzCode));
        }

        // Milliseconds become seconds, negatives become -1 and values are capped at limitTime. For
        // example 1234 ms gives 1.234, sent as "1.2" in the query and 1.234 in the map.
        if (time != 0) {
            time = time / 1000.0;
            if (time < 0) {
                time = -1.0;
            }
            if (time > limitTime) {
                time = limitTime;
            }
            if (reportType == 2) {
                parames = parames + "&fillTime=" + String.format(Locale.US, "%.1f", time);
                reportMap.put("fillTime", time);
            } else if (reportType == 23) {
                // When the REPORT_REQUEST_AD_FAIL online switch is off (default false), a failed
                // request with a non-zero time is dropped entirely, with no server report and no
                // event.
                boolean isReportRequest = PriceFormatter.getConfigBoolean(BaseActivityHelper.getOnlineConfigParams("REPORT_REQUEST_AD_FAIL"), false);
                if (isReportRequest) {
                    parames = parames + "&backTime=" + String.format(Locale.US, "%.1f", time);
                    reportMap.put("backTime", time);
                } else {
                    return;
                }
            }
        }
        log(" upType : " + reportType + " adzType : " + adzInfo.adzType + " idValue : " + ironsourceKey + " platformId:" + adzInfo.platformId + " pPlatId " + adzInfo.pPlatId + " adzId : " + adzInfo.adzId);

        // A show adds the game value params for its adz code, while click and completion add the
        // general game params.
        if (reportType == 3 || reportType == 4 || reportType == 16) {
            if (reportType == 3) {
                parames = parames + SdkReporter.getInstance().getGameValueParam(adzInfo.adzCode);
                reportMap.putAll(EventReporter.getInstance().getGameValueParam(adzInfo.adzCode));
            } else {
                parames = parames + SdkReporter.getInstance().getGameParam();
                reportMap.putAll(EventReporter.getInstance().getGameParam());
            }
        }
        if (reportType == 3) {
            if (AdConfigLoader.ADS_TYPE_VIDEO == adzInfo.adzType) {
                log("Max 子平台 存储视频播放时间 ");
                videoShowTimeMap.clear();
                // Epoch seconds as a string; reportVideoCloseTime and reportInterCloseTime parse
                // it back at close.
                videoShowTimeMap.put("videoShowTime", String.valueOf(System.currentTimeMillis() / 1000));
                videoShowTimeMap.put("idValue", ironsourceKey);
            } else if (AdConfigLoader.ADS_TYPE_INTERS == adzInfo.adzType) {
                log("Max 子平台 存储插屏播放时间");
                interShowTimeMap.clear();
                interShowTimeMap.put("interShowTime", String.valueOf(System.currentTimeMillis() / 1000));
                interShowTimeMap.put("idValue", ironsourceKey);
            }
            // A reported show cancels the pending show timeout for this adz code number.
            removeShowTimeOut(AdsUtil2.getInstance().getAdzCodeNum(adzInfo.adzCode));
            // Saved bidding prices are merged into this one show report and removed so that later
            // shows do not repeat them.
            Map<String, String> winPriceMap = childWinPriceMaps.get(ironsourceKey);
            if (winPriceMap != null) {
                reportMap.putAll(winPriceMap);
                childWinPriceMaps.remove(ironsourceKey);
            }
        }
        // creative_id is added only for platform 528 (after id normalization), and only to the
        // map.
        if (!TextUtils.isEmpty(creativeId) && isApiAdsPlat(adzInfo.platformId)) {
            reportMap.put("creative_id", creativeId);
        }
        SdkReporter.getInstance().reportSever(parames);
        if (reportType == 3) {
            // Shows go through the real-time event path; all other types are queued normally.
            EventReporter.getInstance().reportEventSeverRealTime(reportMap);
        } else {
            EventReporter.getInstance().reportEventSever(reportMap);
        }
        // Completion (16) maps to event type 5; every other type maps to reportType - 1.
        if (reportType == 16) {
            adsOnNewEvent(5, adzInfo, "");
        } else {
            adsOnNewEvent(reportType - 1, adzInfo, creativeId);
        }

        // Counts interstitial shows, interstitial clicks and video completions, the last under the
        // "video_click_level" key.
        if (reportType == 3 && adzInfo.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            handleAdsLevel(UserApp.curApp(), "inters_show_level");
        } else if (reportType == 4 && adzInfo.adzType == AdConfigLoader.ADS_TYPE_INTERS) {
            handleAdsLevel(UserApp.curApp(), "inters_click_level");
        } else if (reportType == 16 && adzInfo.adzType == AdConfigLoader.ADS_TYPE_VIDEO) {
            handleAdsLevel(UserApp.curApp(), "video_click_level");
        }

        // Applies only when adzUnionType is 5 and spaceTime is set and not "0,0,0,0". Types 1–4
        // give suffixes 0–3; e.g. adzType 3 and adzId 77 on a show counts "3_77_all_2".
        if (adzInfo.adzUnionType == 5 && adzInfo.spaceTime != null && !TextUtils.equals(adzInfo.spaceTime, "0,0,0,0")) {
            if (reportType == 1 || reportType == 2 || reportType == 3 || reportType == 4) {
                PlayNumCounter.getInstance().setNumCount(adzInfo.adzType + "_" + adzInfo.adzId + "_all_" + (reportType - 1));
            }
        }
    }

    /**
     * Fill report that also carries a creative id, so platform 528 fills include creative_id.
     */
    public void reportRequestAdScucess(String ironsourceKey, String creativeId, String ironsourceSrc) {
        long time = 0L;
        if (admobChildRequestTimeConfig.containsKey(ironsourceKey)) {
            long requestTime = admobChildRequestTimeConfig.get(ironsourceKey);
            time = System.currentTimeMillis() - requestTime;
        }
        reportSever(ironsourceKey, 2, time, null, 0, creativeId, ironsourceSrc);
    }

    /**
     * Ids above 10000 are divided by 100 before comparing, e.g. 52801 becomes 528.
     */
    private boolean isApiAdsPlat(int platformId) {
        if (platformId > 10000) platformId = platformId / 100;
        return platformId == 528;
    }

    /**
     * Same normalization as isApiAdsPlat, e.g. 64205 becomes 642, which matches.
     */
    private boolean isUnityPlat(int platformId) {
        if (platformId > 10000) {
            platformId = platformId / 100;
        }
        return platformId == 642 || platformId == 244;
    }

    private HashMap<String, Object> getReportMap(AdzInfo adzInfo, int type) {
        return getReportMap(adzInfo, type, 5);
    }

    /**
     * The report of a child placement under a mediation; isSubPlat tells the mediation (ironSource 5,
     * MAX 3).
     */
    static HashMap<String, Object> getReportMap(AdzInfo adzInfo, int type, int isSubPlat) {
        // Uses the same field-to-key pairing as createBaseNewEvent. The error_msg JSON is read
        // fresh for each report.
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("adzType", adzInfo.adzType);
        reportMap.put("platformId", adzInfo.platformId);
        reportMap.put("adzPlat", adzInfo.priority);
        reportMap.put("adzId", adzInfo.adzId);
        reportMap.put("adIdVals", adzInfo.virId);
        reportMap.put("setId", adzInfo.timesLimit);
        reportMap.put("flowGroupId", adzInfo.fillRate);
        reportMap.put("rotaId", adzInfo.dailyLimit);
        reportMap.put("adzReserved", adzInfo.startTime);
        reportMap.put("setReserved", adzInfo.endTime);
        reportMap.put("flowGroupReserved", adzInfo.extraInfo);
        reportMap.put("rotaReserved", adzInfo.spaceTimeRange);
        reportMap.put("sdkVer", 1.99);
        reportMap.put("device_memory_size", AppUtil.getDevMemory());
        reportMap.put("day_of_week", AppUtil.getDayOfWeek());
        reportMap.put("life_first", AppUtil.isNewUser());
        String errorMsg = ErrorMsgManager.getInstance().getErrorMsgJson();
        reportMap.put("error_msg", errorMsg);
        reportMap.put("upType", type);
        reportMap.put("isSubPlat", isSubPlat);
        reportMap.put("pPlatId", adzInfo.pPlatId);
        return reportMap;
    }

    /**
     * Reads upType, isSubPlat and pPlatId from the map, so it needs a map built by getReportMap.
     * Entries added to the map afterwards do not appear in the returned string.
     */
    static String getReportParam(HashMap<String, Object> reportMap) {
        String temp = SdkReporter.getInstance().getParam(reportMap) + "&upType=" + reportMap.get("upType")
                + "&isSubPlat=" + reportMap.get("isSubPlat")
                + "&pPlatId=" + reportMap.get("pPlatId");
        return temp;
    }

    /**
     * 累计广告事件次数，达到档位时上报等级
     */
    private void handleAdsLevel(Context context, String eventId) {
        // The count is persisted per eventId and raised before the check. Only exact matches fire,
        // so the 5th event reports level 3 and counts past 1000 report nothing.
        int currentCount = UserApp.curApp().getSharePrefParamIntValue(eventId, 0);
        currentCount += 1;
        UserApp.curApp().setSharePrefParamIntValue(eventId, currentCount);
        for (int i = 0; i < ads_clcik_nums.length; i++) {
            if (currentCount == ads_clcik_nums[i]) {
                int currentLevel = ads_clcik_levels[i];
                onEventByAdsClickNum(context, eventId, currentLevel);
                break;
            }
        }
    }

    /**
     * The same level goes to AppsFlyer and to the statistics reporter under the event id.
     */
    private void onEventByAdsClickNum(Context context, String eventId, int currentLevel) {
        AppsFlyerHelper.reportAdClick(context, eventId, currentLevel);
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", currentLevel);
        StatisticReporter.reportNewEvent(eventId, map, 1, 4);
    }


    /**
     * Prices are formatted with 8 decimals in US locale, e.g. 0.0125 becomes "0.01250000". An
     * empty key is ignored, and a new save replaces any unconsumed entry for the key.
     */
    public void saveBiddingPrice(String childPlatUniqueKey, double fillPrice, double losePrice, int adPlatCode) {

        if (!TextUtils.isEmpty(childPlatUniqueKey)) {
            Map<String, String> winMap = new HashMap<>(3);
            String winEcpm = String.format(Locale.US, "%.8f", fillPrice);
            String losePrice1 = String.format(Locale.US, "%.8f", losePrice);
            String loseSrc = String.valueOf(adPlatCode);
            winMap.put("winPrice", winEcpm);
            winMap.put("losePrice", losePrice1);
            winMap.put("losePlat", loseSrc);
            childWinPriceMaps.put(childPlatUniqueKey, winMap);
        }
    }

    /**
     * Play time is reported only when the last interstitial shown had the same idValue; otherwise
     * the stored show is discarded. A show at 1000 s and close at 1035 s gives 35.
     */
    private void reportInterCloseTime(AdzInfo adzInfo, String idValue) {
        // 父sdk idValue 一致
        String lastIdValue = "";
        if (interShowTimeMap.containsKey("idValue")) {
            lastIdValue = interShowTimeMap.get("idValue");
        }
        if (TextUtils.isEmpty(lastIdValue) || !TextUtils.equals(lastIdValue, idValue)) {
            interShowTimeMap.clear();
            return;
        }
        long closeTime = -1;
        if (interShowTimeMap.containsKey("interShowTime")) {
            long showTime = PriceFormatter.parseLong(interShowTimeMap.get("interShowTime"), 0L);
            closeTime = System.currentTimeMillis() / 1000 - showTime;
            interShowTimeMap.clear();
        }
        reportPlayTime(adzInfo, closeTime);
    }

    /**
     * Video counterpart of reportInterCloseTime, using the "videoShowTime" entry.
     */
    private void reportVideoCloseTime(AdzInfo adzInfo, String idValue) {

        // 父sdk idValue 一致
        String lastIdValue = "";
        if (videoShowTimeMap.containsKey("idValue")) {
            lastIdValue = videoShowTimeMap.get("idValue");
        }
        if (TextUtils.isEmpty(lastIdValue) || !TextUtils.equals(lastIdValue, idValue)) {
            videoShowTimeMap.clear();
            return;
        }
        long closeTime = -1;
        if (videoShowTimeMap.containsKey("videoShowTime")) {
            long showTime = PriceFormatter.parseLong(videoShowTimeMap.get("videoShowTime"), 0L);
            closeTime = System.currentTimeMillis() / 1000 - showTime;
            videoShowTimeMap.clear();
        }
        reportPlayTime(adzInfo, closeTime);
    }

    /**
     * Negative durations are dropped and values are capped at 3600 seconds. Sent as type 13 with
     * itstCloseTime in both the query and the map.
     */
    private void reportPlayTime(AdzInfo adzInfo, long closeTime) {
        if (closeTime < 0) return;
        if (closeTime > 3600) closeTime = 3600;
        HashMap<String, Object> reportMap = getReportMap(adzInfo, 13);

        String param = getReportParam(reportMap);
        param = param + "&itstCloseTime=" + closeTime;
        SdkReporter.getInstance().reportSever(param);
        reportMap.put("itstCloseTime", closeTime);
        EventReporter.getInstance().reportEventSever(reportMap);
    }

    /**
     * Sent as type 24 with the base report fields only.
     */
    private void reportShowTimeOut(AdzInfo adzInfo) {
        HashMap<String, Object> reportMap = getReportMap(adzInfo, 24);
        String param = getReportParam(reportMap);
        SdkReporter.getInstance().reportSever(param);
        EventReporter.getInstance().reportEventSever(reportMap);
    }


    private void log(String text) {
        AdsLog.LogD(TAG + text);
    }
}
