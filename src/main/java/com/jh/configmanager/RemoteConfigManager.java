/*
 * Periodically fetches the ad configuration from a remote server and applies it. ReqRotaConfig
 * schedules ConfigRequestTask on a single-thread scheduler. Each run calls startReqCfg, which
 * merges per-request values with the base parameters gathered by getBaseParams, signs them into a
 * URL with getURL and queues a Volley GET. A successful body goes to onSuccessData, which decrypts
 * and parses it, saves the reported country and, for an accepted code, hands the config to
 * ConfigStore and notifies the ConfigChangeListener. onDestroy stops the queue and the scheduler,
 * and reSetRequestQueue rebuilds both and restarts polling.
 */
package com.jh.configmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.common.common.net.NetUtils;
import com.common.common.utils.AppInstallUtil;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.AppVersionUtil;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.ParntnerHelper;
import com.common.common.utils.RequestSigner;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.ads.utils.AdsEcpmManager;
import com.ads.utils.AdsLog;
import com.ads.utils.AdsTestUtils;
import com.ads.utils.AppUtil;
import com.ads.utils.ErrorMsgManager;

import gson.config.bean.local.AdzConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {

    /**
     * Per-attempt timeout in milliseconds, passed to Volley's DefaultRetryPolicy by both the main
     * and the backup request.
     */
    private static final int ReqTimeOut = 2000;// 超时时间2秒
    /**
     * Retry count for DefaultRetryPolicy, so one request can make up to 21 attempts before its
     * error listener runs.
     */
    private static final int ReqRetryMax = 20;
    /**
     * Volley grows the timeout by the current timeout times this multiplier on each retry, so with
     * 1 the attempts wait 2000, 4000, 8000 ms and so on.
     */
    private static final float ReqRetryIntercalTime = 1f;// 重试退避倍数（Volley backoff multiplier）：每次重试沿用同一超时

    /**
     * Sent as cfgVer. getURL replaces it with the controller's cfgVer whenever that is non-empty,
     * and otherwise keeps the last value seen.
     */
    private String CFGVER = "0";// 主动请求传的参数默认是0
    /**
     * SharedPreferences key under which onSuccessData saves the server-reported country for later
     * launches.
     */
    private static final String KEY_COUNTRY = "key_country";

    private Context ctx;

    private static final String KEY_FIRST_LOAD = "key_first_load";

    public static final String key_deviceId = "deviceId";
    public static final String key_sdkVer = "sdkVer";
    public static final String key_apiVer = "apiVer";
    public static final String key_osVer = "osVer";
    public static final String key_devType = "devType";
    public static final String key_appId = "appId";
    public static final String key_appVer = "appVer";
    public static final String key_pkg = "pkg";
    public static final String key_adzId = "adzId";
    /**
     * Mutable static sent as apiVer. getBaseParams reads it, so a change only affects managers
     * built or rebuilt by reSetRequestQueue afterwards.
     */
    public static String API_VER = "5.2";
    /**
     * Sent on every request as versionEcpm, alongside the stored interstitial and video eCPM
     * values.
     */
    public static String VERSION_ECPM = "1.0";
    public static final String key_chnl = "chnl";
    public static final String key_cfgVer = "cfgVer";
    public static final String key_constantVer = "constantVer";
    public static final String key_adzTag = "adzTag";
    public static final String key_ENCODE_DATA = "ENCODE_DATA";
    public static final String key_errorMsg = "errorMsg";
    public static final String key_netType = "netType";
    public static final String key_installTime = "installTime";
    public static final String key_newUser = "newUser";
    public static final String key_country = "country";
    public static final String key_timeZone = "timeZone";
    public static final String key_brand = "brand";
    public static final String key_deviceModel = "deviceModel";
    public static final String key_gaid = "gaid";
    public static final String key_interEcpm = "interEcpm";
    public static final String key_videoEcpm = "videoEcpm";
    public static final String key_versionEcpm = "versionEcpm";
    public static final String key_memory = "memory";
    public static final String key_ump = "ump";

    private RequestQueue requestQueue;

    /**
     * Single-thread scheduler that runs ConfigRequestTask. onDestroy and resetSpaceTime shut it
     * down and null or replace it, so ReqRotaConfig needs a live instance.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Base parameters gathered by getBaseParams, plus the country from putCountryParam.
     * createRequestCfgUrl copies them into every request.
     */
    HashMap<String, Object> params = new HashMap<>();
    private ConfigChangeListener mConfigChangeListener;
    /**
     * Polling interval in seconds, last taken from the controller. resetSpaceTime compares against
     * it to skip rescheduling when it is unchanged.
     */
    private int spaceTime = 0;

    private Gson gson = null;

    /**
     * Builds a fresh map for one request. Values that can change between polls (net type, error
     * messages, eCPM, memory, consent result) are read now. The base map is then added on top, so
     * on a key clash the base value wins.
     */
    private HashMap<String, Object> createRequestCfgUrl() {

        HashMap<String, Object> params = new HashMap<>();

        params.put(key_appId, com.jh.sdk.AdsController.getInstance().appId);
        params.put(key_adzTag, getAdzTagJson());
        params.put(key_netType, getConnectionType());
        params.put(key_errorMsg, ErrorMsgManager.getInstance().getErrorMsgJson());
        params.put(key_interEcpm, AdsEcpmManager.getInstance().getSpEcpmValue(AdConfigLoader.ADS_TYPE_INTERS));
        params.put(key_videoEcpm, AdsEcpmManager.getInstance().getSpEcpmValue(AdConfigLoader.ADS_TYPE_VIDEO));
        params.put(key_versionEcpm, VERSION_ECPM);
        // Memory is reported as 0 when no current app is available.
        params.put(key_memory, UserAppHelper.curApp() ==null?0:AppUtil.getDevMemory());
        params.put(key_ump,AppUtil.getUmpResult());

        params.putAll(this.params);

        return params;
    }

    /**
     * Scheduled at a fixed rate. It only enqueues a Volley request, so each run returns quickly.
     * An exception escaping startReqCfg would cancel all later runs of that schedule.
     */
    class ConfigRequestTask implements Runnable {

        @Override
        public void run() {
            startReqCfg();
        }

    }

    /**
     * Serialises the controller's adzTag with Gson. A null tag or a serialisation failure yields
     * an empty string, so the parameter is always present.
     */
    private String getAdzTagJson() {
        String adzTagJson = "";
        if (com.jh.sdk.AdsController.getInstance().adzTag != null) {
            try {
                adzTagJson = gson.toJson(com.jh.sdk.AdsController.getInstance().adzTag);
            } catch (Exception e) {
            }
        }

        return adzTagJson;
    }

    /**
     * Gson must exist before getBaseParams runs. The base parameters are collected once here, so
     * values such as app version or gaid are not refreshed until reSetRequestQueue.
     */
    public RemoteConfigManager(Context ctx, RequestQueue requestQueue) {
        gson = new Gson();

        this.ctx = ctx;
        this.requestQueue = requestQueue;

        getBaseParams(ctx);
    }

    /**
     * 启动请求广告配置线程
     */
    public void ReqRotaConfig() {
        ConfigRequestTask requestTask = new ConfigRequestTask();
        // Registers the DAUNetConfig launcher task, which the success listener in startReqCfg
        // marks complete when a response arrives.
        UserAppHelper.getInstance().registerLauncherTask("DAUNetConfig",false);
        AdsEcpmManager.getInstance().setUpdateTimeCount(false);
        spaceTime = com.jh.sdk.AdsController.getInstance().getConfigRateSpaceTime();
        // An initial delay of 0 fires the first request immediately, then every spaceTime seconds.
        // A spaceTime of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException.
        scheduler.scheduleAtFixedRate(requestTask, 0, spaceTime, TimeUnit.SECONDS);
    }

    /**
     * Builds url?cfgVer=<ver>&ENCODE_DATA=<signed>, where the signed part is every parameter
     * joined as key=value with '&' and passed through RequestSigner.encode. String values are
     * URL-encoded, and other values use their toString form. The order follows HashMap iteration,
     * e.g. {appId="a b", devType=1} yields appId=a+b&devType=1 before signing.
     */
    public String getURL(String url, HashMap<String, Object> params) {
        if (!TextUtils.isEmpty(com.jh.sdk.AdsController.getInstance().cfgVer)) {
            CFGVER = com.jh.sdk.AdsController.getInstance().cfgVer;
        }
        // 参数为空时返回 null
        String result = null;
        final StringBuilder builder = new StringBuilder();
        builder.append(url);
        StringBuilder encodeParams = new StringBuilder();
        // result is only assigned when the last entry is appended, so a null or empty map returns
        // null rather than a bare URL.
        if (params != null && !params.isEmpty()) {
            builder.append("?");
            builder.append(key_cfgVer);
            builder.append("=");
            builder.append(CFGVER);
            builder.append("&");
            builder.append(key_ENCODE_DATA);
            builder.append("=");
            final Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
            while (i.hasNext()) {
                final Map.Entry<String, Object> param = i.next();
                if (param.getValue() instanceof String) {
                    encodeParams.append(param.getKey());
                    encodeParams.append('=');
                    encodeParams.append(urlEncode((String) param.getValue()));
                } else {
                    encodeParams.append(param.getKey());
                    encodeParams.append('=');
                    encodeParams.append(param.getValue());
                }
                if (i.hasNext()) {
                    encodeParams.append('&');
                } else {
                    result = builder.toString() + RequestSigner.encode(encodeParams.toString());
                }
            }
        }

        return result;
    }

    /**
     * Stops the queue and the scheduler and drops the context. Afterwards startReqCfg enqueues
     * nothing because the queue is null, and only reSetRequestQueue restores a working state.
     */
    public void onDestroy() {

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        ctx = null;
    }

    /**
     * Tears everything down, then rebuilds the queue, base parameters and scheduler before
     * restarting polling. The order matters because ReqRotaConfig schedules on the new scheduler.
     */
    public void reSetRequestQueue(Context context) {
        onDestroy();
        this.ctx = context;
        this.requestQueue = Volley.newRequestQueue(context);
        getBaseParams(context);
        scheduler = Executors.newScheduledThreadPool(1);
        ReqRotaConfig();
    }

    /**
     * Reschedules polling only when the controller's interval has changed. Unlike ReqRotaConfig,
     * the first run waits one full interval: changing from 60 to 120 seconds sends the next
     * request 120 seconds after this call.
     */
    public void resetSpaceTime() {
        // 启动请求广告配置线程
        int curTime = com.jh.sdk.AdsController.getInstance().getConfigRateSpaceTime();
        if (curTime == spaceTime) {
            return;
        }

        spaceTime = curTime;

        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        scheduler = Executors.newScheduledThreadPool(1);
        ConfigRequestTask requestTask = new ConfigRequestTask();
        scheduler.scheduleAtFixedRate(requestTask, spaceTime, spaceTime, TimeUnit.SECONDS);
    }

    /**
     * Sends one config request. On success the launcher task is completed and the body goes to
     * onSuccessData. On failure the error is logged, and if NetUtils reports that the backup
     * should be used, startReqBackupCfg sends one more request. Without a queue nothing is sent.
     */
    public void startReqCfg() {

        AdsEcpmManager.getInstance().resetEcpmUpdateTimesAndReportNewEvent();
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                UserAppHelper.getInstance().notifyComplateLauncherTask("DAUNetConfig",false);
                onSuccessData(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                AdsLog.LogDForConfig("配置请求失败：" + error);
                if(NetUtils.getInstance().shouldUseBackup(ctx)){
                    startReqBackupCfg();
                }
            }
        };

        String mUrl = getURL(getRootUrl() + URL_CFG, createRequestCfgUrl());
        AdsLog.LogDByDebug("startReqRotaConfig url : " + mUrl);
        AdsLog.LogDByDebug("startReqRotaConfig mParamsHashMap.get(key_country) : " + params.get(key_country));
        // The anonymous subclass only answers true to useFrameworkEncryption, and the backup
        // request does the same.
        Request<String> request = new StringRequest(mUrl, successListener, errorListener) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // 超时
        request.setRetryPolicy(new DefaultRetryPolicy(ReqTimeOut, ReqRetryMax, ReqRetryIntercalTime));
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    /**
     * Returns the same address as getBackupRootUrl, so the main and backup requests target one
     * server URL.
     */
    private String getRootUrl() {
        String rootUrl = getBackupRootUrl();
        return rootUrl;
    }

    private String getBackupRootUrl() {
        // The server address comes from NetConfigHelper under the adscfg key, and callers append
        // URL_CFG.
        String rootUrl = NetConfigHelper.getInstance().getServerUrl("adscfg")
                + "/AdsCfgServ/app/";
        return rootUrl;
    }

    /**
     * Reports 1 only when AppLaunchManager's launch state for ctx equals 1, otherwise 0. It is
     * sent as newUser.
     */
    private int getUserLauncher() {
        int activeApp = 0;
        if (AppLaunchManager.getInstance().getLaunchState(ctx) == 1) {
            activeApp = 1;
        }
        return activeApp;
    }

    /**
     * Resolves the country parameter from the saved value. With nothing saved, it sends US when
     * the no-CN test flag is on in a debug build, and an empty string otherwise. A saved CN (any
     * case) becomes US whenever the no-CN flag is on, even outside debug. Any other saved value is
     * sent unchanged, e.g. JP stays JP.
     */
    private void putCountryParam() {
        String country = SharedPreferencesUtil.getInstance().getString(KEY_COUNTRY, null);
        if (TextUtils.isEmpty(country)) {
            if (ctx != null && AdsTestUtils.getInstance().getAdNoCN(ctx) && com.common.common.utils.LogUtil.isDebug()) {
                params.put(key_country, "US");
            } else {
                params.put(key_country, "");
            }

        } else {
            if (ctx != null && AdsTestUtils.getInstance().getAdNoCN(ctx) && country.equalsIgnoreCase("CN")) {
                params.put(key_country, "US");
            } else {
                params.put(key_country, country);
            }
        }

    }

    /**
     * Decrypts the body via ConfigStore and parses it as AdzConfig; unparsable bodies are only
     * logged. code, appId and cfgVer must all be non-empty. A code ending in 0 or 1 saves a
     * non-empty country, and only a code ending in 0 applies the config. So 200 updates both, 201
     * only the country, and 202 neither.
     */
    private void onSuccessData(String response) {
        String decryptConfig = ConfigStore.getInstance().getDecryptConfig(response);
        AdzConfig jsonBean = null;
        try {
            jsonBean = gson.fromJson(decryptConfig, AdzConfig.class);
        } catch (Exception e) {
            AdsLog.LogDForConfig("Exception e : " + decryptConfig);
        }
        if (jsonBean != null) {

            if (!TextUtils.isEmpty(jsonBean.getCode()) && !TextUtils.isEmpty(jsonBean.getAppId()) && !TextUtils.isEmpty(jsonBean.getCfgVer())) {

                if (jsonBean.getCode().endsWith("0") || jsonBean.getCode().endsWith("1")) {
                    if (!TextUtils.isEmpty(jsonBean.getCountry())) {
                        AdsLog.LogDForConfig("配置请求成功 jsonBean.getCountry() : " + jsonBean.getCountry());
                        SharedPreferencesUtil.getInstance().setString(KEY_COUNTRY, jsonBean.getCountry());
                        putCountryParam();
                    }

                }

                if (jsonBean.getCode().endsWith("0")) {
                    //返回的appid与当前不一致时，更新appid并重新拉取配置
                    if(needFixAppId(jsonBean.getAppId())){
                        return;
                    }

                    // The listener is notified only when ConfigStore reports that it changed the
                    // stored config.
                    if (ConfigStore.getInstance().modifyNetConfig(UserAppHelper.curApp(), decryptConfig)) {
                        if (mConfigChangeListener != null) {
                            mConfigChangeListener.onConfigChange();
                        }
                    }

                }
            }

        }
    }

    /**
     * 修复appid不一致的问题
     */
    private boolean needFixAppId(String appId) {
        // TextUtils.equals treats two nulls as equal. On a mismatch the controller's appId is
        // overwritten before startReqCfg runs, so the new request already carries the server's id.
        // Returning true tells onSuccessData to stop.
        boolean isFixId = false;
        if(!TextUtils.equals(com.jh.sdk.AdsController.getInstance().appId, appId)){
            com.jh.sdk.AdsController.getInstance().appId = appId;
            AdsEcpmManager.getInstance().setUpdateTimeCount(false);
            startReqCfg();
            isFixId = true;
        }
        return isFixId;
    }

    /**
     * A null value becomes an empty string. If UTF-8 were unsupported, the raw value would be sent
     * unencoded.
     */
    private static String urlEncode(String url) {
        try {
            if (url == null) {
                return "";
            }
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }


    /**
     * Maps the active network to a code: 0 without an app or network, 1 for Wi-Fi. Mobile gives 5
     * for NR, 4 for LTE, 3 for UMTS, HSDPA and EVDO_0, and 2 for GPRS, EDGE and CDMA. Any other
     * transport or subtype stays 0.
     */
    private int getConnectionType() {
        if (UserAppHelper.curApp() == null) {
            return 0;
        }
        NetworkInfo net = ((ConnectivityManager) UserAppHelper.curApp()
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();

        if (net == null) {
            return 0;
        }

        int netType = net.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return 1; // wifi
        }

        int type = 0;
        if (netType == ConnectivityManager.TYPE_MOBILE) {
            int networkType = net.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) UserAppHelper.curApp()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_NR:
                    type = 5; // 5G
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    // LTE, EVDO_0 and CDMA only count when not roaming. Roaming leaves the result
                    // at 0, so roaming LTE reports 0, not 4.
                    if (!telephonyManager.isNetworkRoaming()) {
                        type = 4; // 4G
                    }
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    type = 3; // 3G
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    if (!telephonyManager.isNetworkRoaming()) {
                        type = 3; // 3G
                    }
                    break;

                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    type = 2; // 2G
                    break;

                case TelephonyManager.NETWORK_TYPE_CDMA:
                    if (!telephonyManager.isNetworkRoaming()) {
                        type = 2; // 2G
                    }
                    break;
            }
        }

        return type;
    }

    /**
     * Fills the shared base map. It is called from the constructor and from reSetRequestQueue,
     * overwriting the same keys each time.
     */
    private void getBaseParams(Context context) {

        params.put(key_pkg, CommonUtil.getAppPkgName(context));
        params.put(key_appVer, AppVersionUtil.getInstance().getAppVersion(context));


        params.put(key_chnl, ChannelManager.getInstance().getChannel());
        params.put(key_devType, 1);
        params.put(key_osVer, Build.VERSION.RELEASE);
        // sdkVer and devType are numbers, so getURL appends them without URL encoding.
        params.put(key_sdkVer, 1.99);
        params.put(key_deviceModel, Build.MODEL);
        params.put(key_apiVer, API_VER);
        params.put(key_deviceId, DevicesUtils.getDeviceId(false));
        // Install time is divided by 1000, converting milliseconds to seconds.
        params.put(key_installTime, AppInstallUtil.getInstance().getInstallTime(context) / 1000L);
        String brand = Build.BRAND;
        // The brand is lowercased, so "BrandX" becomes "brandx". A null brand is sent as unknown.
        if (brand != null) {
            params.put(key_brand, brand.toLowerCase());
        } else {
            params.put(key_brand, "unknown");

        }
        params.put(key_timeZone, DevicesUtils.getTimeZone(context));
        params.put(key_newUser, getUserLauncher());

        // gaid falls back to an empty string when the partner helper has none.
        String gaId = "";
        if (!TextUtils.isEmpty(ParntnerHelper.getInstance().getGaid()))
            gaId = ParntnerHelper.getInstance().getGaid();
        params.put(key_gaid, gaId);

        putCountryParam();
    }

    /**
     * Repeats the request against getBackupRootUrl. Its success goes to onSuccessData without
     * completing the launcher task. Its failure is ignored, so backups never chain.
     */
    private void startReqBackupCfg(){

        String mUrl = getURL(getBackupRootUrl() + URL_CFG, createRequestCfgUrl());
        Request<String> request = new StringRequest(mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onSuccessData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // 超时
        request.setRetryPolicy(new DefaultRetryPolicy(ReqTimeOut, ReqRetryMax, ReqRetryIntercalTime));
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    /**
     * Endpoint appended to the root address by both request paths.
     */
    private final static String URL_CFG = "getAdzCfg.do";


    public void setConfigChangeListener(ConfigChangeListener listener) {
        mConfigChangeListener = listener;
    }

    /**
     * Callback fired from onSuccessData after ConfigStore reports a changed config.
     */
    public interface ConfigChangeListener {
        public void onConfigChange();
    }
}
