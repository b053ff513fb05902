/*
 * Sends one analytics event named "api_ad" for each step of an API ad's life, from request through
 * network, parsing and handling to the adapter showing it. Callers pass one of the numbered action
 * constants, and a ...Type string when reporting an error. Each event carries the app id, ids for
 * the ad and its location, the action name and error details, merged with the shared statistic
 * parameters.
 */
package com.ixnovio.api.utils;

import com.common.common.BaseActivityHelper;
import com.common.common.statistic.StatisticConfig;
import com.jh.sdk.AdsController;
import com.ads.utils.AdsLog;

import java.util.HashMap;

public class ApiReportManager {
    private static final String TAG = "ApiReportManager--";
    /**
     * 动作值，枚举
     */
    public static int api_ad_request = 1;
    public static int api_ad_cache_success = 2;
    public static int api_ad_network_request = 3;
    public static int api_ad_network_success = 4;
    public static int api_ad_network_fail = 5;
    public static int api_ad_data_parse_success = 6;
    public static int api_ad_handle_data = 7;
    public static int api_ad_handle_data_success = 8;
    public static int api_ad_handle_data_fail = 9;
    public static int api_ad_adapter_success = 10;
    public static int api_ad_adapter_start_show = 11;
    public static int api_ad_adapter_show = 12;


    public static String VolleyError_Type = "volley_error";
    public static String JSONException_Type = "json_error";
    public static String HandleImageError_Type = "handle_image_error";
    public static String OtherException_Type = "other_error";
    public static String SDKException_Type = "sdkException_error";

    private static ApiReportManager instance;
    private String[] actionType = {"api_ad_request", "api_ad_cache_success", "api_ad_network_request", "api_ad_network_success", "api_ad_network_fail",
            "api_ad_data_parse_success", "api_ad_handle_data", "api_ad_handle_data_success", "api_ad_handle_data_fail", "api_ad_adapter_success", "api_ad_adapter_start_show",
            "api_ad_adapter_show"};


    private ApiReportManager() {

    }

    /**
     * Creates the instance lazily on first use.
     */
    public static ApiReportManager getInstance() {
        if (instance == null) {
            instance = new ApiReportManager();
        }
        return instance;
    }

    public void reportEvent(int action, String adzCode, int apiID, String locationId) {
        // Events that are not errors send empty strings for errorType and errorMsg.
        reportEvent(action, adzCode, apiID, locationId, "", "");
    }

    public void reportEvent(int action, String adzCode, int apiID, String locationId, String errorType, String errorMsg) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("appId", AdsController.getInstance().appId);
        map.put("apiID", apiID + "");
        map.put("adzCode", adzCode);
        map.put("locationId", locationId);
        // Maps the constant to its name, e.g. api_ad_network_fail (5) reads actionType[4],
        // "api_ad_network_fail". A value outside 1..12 throws ArrayIndexOutOfBoundsException.
        map.put("action", actionType[action - 1]);
        map.put("errorType", errorType);
        map.put("errorMsg", errorMsg);
        // The common parameters are added last, so any key they share with the fields above
        // replaces that field's value.
        map.putAll(StatisticConfig.getInstance().getCommonParams());
        BaseActivityHelper.onNewEvent("api_ad", map, new int[]{1, 4});
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(TAG + msg);
    }
}
