/*
 * Reports the lifecycle of network requests (start, success, fail) as "req_statistic_info" events,
 * and adds an extra event for requests whose bizid is "remotecfg". A single shared instance also
 * decides, once per process, whether this device is sampled and which biz ids are whitelisted,
 * both from online config. The report methods do not consult the sampling flag or the whitelist
 * themselves.
 */
package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStatisticHelper {

    private static final RequestStatisticHelper INSTANCE = new RequestStatisticHelper();
    static String logTag = "RequestStatisticHelper";
    /**
     * Null means not yet decided; once set, it is reused for the life of the instance.
     */
    private Boolean statisticFilter;
    /**
     * Static and filled on the first getBizIdWhiteList call; later config changes are not picked
     * up.
     */
    private static List<String> bizIdWhiteList;
    private ConcurrentHashMap<String, Object> configCache = new ConcurrentHashMap<>();

    private RequestStatisticHelper() {
    }

    /**
     * Builds one event map. The host and errorMsg are cut to 200 characters; the duration is added
     * for everything except "start", and the error fields only for "fail".
     */
    private void reportStatus(String host, String bizid, String errorType, String errorMsg, String uuid, String state, int duration) {
        HashMap<String, Object> evtObj = new HashMap();
        evtObj.put("host", truncate(host));
        evtObj.put("bizid", bizid);
        evtObj.put("uuid", uuid);
        evtObj.put("request_status", state);
        if (!"start".equals(state)) {
            evtObj.put("_duration_ms", duration); // start不需要返回时间
        }
        if ("fail".equals(state)) {
            evtObj.put("errortype", errorType);
            evtObj.put("errormsg", truncate(errorMsg));
        }
        StatisticReporter.reportEvent("req_statistic_info", evtObj, 1);

    }

    // 按在线配置的比例抽样决定是否统计，结果只计算一次
    public boolean isStatisticEnabled() {
        if (statisticFilter == null) {
            // Example: with the config missing (fallback 20), a device with mRatio 15 is sampled,
            // while one with mRatio 35 is not, because 35 > 20. A config value of 0 turns sampling
            // off for everyone.
            int mRatio = StatisticConfig.getInstance().getRatio();
            int statisticRatio = PriceFormatter.parseInt(BaseActivityHelper.getOnlineConfigParams("net_status_statistic_filter"), 20);
            LogUtil.print("statisticRatio,mRatio:" + mRatio + ",statisticRatio:" + statisticRatio);
            if (statisticRatio == 0) {
                statisticFilter = false;
            } else if (mRatio > statisticRatio) {
                statisticFilter = false;
            } else {
                statisticFilter = true;
            }
            if (statisticFilter) {
                LogUtil.log(logTag, "statisticFilter = TRUE");
            } else {
                LogUtil.log(logTag, "statisticFilter = FALSE");
            }
        }
        return statisticFilter;
    }

    public List<String> getBizIdWhiteList() {
        // An empty config falls back to "remotecfg". Entries are split on commas without trimming,
        // so "a, b" yields "a" and " b".
        if (bizIdWhiteList == null) {
            String statisticBizId = BaseActivityHelper.getOnlineConfigParams("net_status_biz_filter");
            if (TextUtils.isEmpty(statisticBizId)) {
                statisticBizId = "remotecfg";
            }
            LogUtil.log(logTag, "Current Fetch statisticBizId = " + statisticBizId);
            if (TextUtils.isEmpty(statisticBizId)) {
                bizIdWhiteList = new ArrayList<>();
            } else {
                String[] bizIds = statisticBizId.split(",");
                bizIdWhiteList = new ArrayList<>(Arrays.asList(bizIds));
            }
            if (LogUtil.isDebug()) {
                StringBuilder builder = new StringBuilder();
                for (String item : bizIdWhiteList) {
                    builder.append(item).append(", ");
                }
                LogUtil.log(logTag, "Current Fetch bizIdWhiteList = " + builder.toString());
            }
        }
        return bizIdWhiteList;
    }

    public void reportSuccess(String host, String bizid, String uuid, int duration) {
        // The event needs a non-empty host, bizid and uuid. The remotecfg event below is sent even
        // when this check fails.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(uuid)) {
            reportStatus(host, bizid, "", "", uuid, "success", duration);
        }

        if ("remotecfg".equals(bizid)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("att", true);
            StatisticReporter.reportEvent("config_net_status_success", map, 4);
        }
    }

    public void reportFail(String host, String bizid, String errorType, String errorMsg, String uuid, int duration) {
        // Requires errorType and errorMsg to be non-empty but does not check uuid, so a fail event
        // can carry a null or empty uuid.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(errorType) && !TextUtils.isEmpty(errorMsg)) {
            reportStatus(host, bizid, errorType, errorMsg, uuid, "fail", duration);
        }

        if ("remotecfg".equals(bizid)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("att", true);
            StatisticReporter.reportEvent("config_net_status_fail", map, 4);
        }
    }

    public void reportStart(String host, String bizid, String uuid) {
        // Reports a duration of 0, which reportStatus leaves out for "start".
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(bizid) && !TextUtils.isEmpty(uuid)) {
            reportStatus(host, bizid, "", "", uuid, "start", 0);
        }

        if ("remotecfg".equals(bizid)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("att", true);
            StatisticReporter.reportEvent("config_net_status_start", map, 4);
        }
    }


    public static RequestStatisticHelper getInstance() {
        return INSTANCE;
    }

    // 截断到最多200个字符
    private String truncate(String value) {
        // Null passes through unchanged. Example: a 250-character host keeps only its first 200
        // characters.
        if (value == null) {
            return null;
        }
        return value.substring(0, Math.min(value.length(), 200));
    }

    public void reportDefaultFail(String host, String bizid, String errorMsg, String uuid, int duration) {
        reportFail(host, bizid, "default", errorMsg, uuid, duration);
    }

    public void reportTimeoutFail(String host, String bizid, String uuid, int duration) {
        // Uses the fixed type "timeout", so it passes reportFail's non-empty checks on type and
        // message.
        reportFail(host, bizid, "timeout", "request timeout", uuid, duration);
    }

    public void reportStatusCodeFail(String host, String bizid, String errorCode, String errorMsg, String uuid, int duration) {
        // Example: errorCode "404" gives the error type "status_code_404".
        reportFail(host, bizid, "status_code_" + errorCode, errorMsg, uuid, duration);
    }

}
