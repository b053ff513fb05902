package com.jh.sdk;

import android.text.TextUtils;

import com.ads.utils.AdsLog;
import com.common.common.net.NetConfigHelper;
import com.common.common.statistic.StatisticConfig;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ad event reports to the ads server as a query string: getParam turns a report map (plus the common parameters
 * set by AdsReportHelper) into "k=v&k=v", callers add "&upType=n", and reportSever sends it with a GET on a
 * background thread to the "adsup" service of NetConfigHelper.
 */
public class SdkReporter {
    private static final String REPORT_PATH = "/AdsUpServ/app/upAdsInfo.do?";
    private static volatile SdkReporter instance;

    private final Map<String, Object> commonParams = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static SdkReporter getInstance() {
        if (instance == null) {
            synchronized (SdkReporter.class) {
                if (instance == null) {
                    instance = new SdkReporter();
                }
            }
        }
        return instance;
    }

    private SdkReporter() {
    }

    /**
     * Replaces the parameters sent with every report (app id, config version, package, …).
     */
    public synchronized void setCommonParams(Map<String, Object> params) {
        commonParams.clear();
        if (params != null) {
            commonParams.putAll(params);
        }
    }

    public synchronized Map<String, Object> getCommonParams() {
        return new HashMap<>(commonParams);
    }

    /**
     * The common parameters, then the report's own (which win on a clash), URL-encoded as "k=v&k=v".
     */
    public String getParam(HashMap<String, Object> datas) {
        Map<String, Object> all = getCommonParams();
        if (datas != null) {
            all.putAll(datas);
        }
        return toQuery(all, false);
    }

    /**
     * The game context (name, mode, level, difficulty) as "&k=v…", to append to a query.
     */
    public String getGameParam() {
        return toQuery(EventReporter.getInstance().getGameParam(), true);
    }

    /**
     * The game context with the slot code, as "&k=v…".
     */
    public String getGameValueParam(String adzCode) {
        return toQuery(EventReporter.getInstance().getGameValueParam(adzCode), true);
    }

    public void reportSever(final String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        final String base = NetConfigHelper.getInstance().getServerUrl("adsup");
        if (TextUtils.isEmpty(base)) {
            AdsLog.LogDByDebug("SdkReporter no report url: " + param);
            return;
        }
        AdsLog.LogDByDebug("SdkReporter reportSever " + param);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(base + REPORT_PATH + param).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.getResponseCode();
                } catch (Exception e) {
                    AdsLog.LogDByDebug("SdkReporter report failed " + e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static String toQuery(Map<String, Object> map, boolean leadingAmp) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 0 || leadingAmp) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    static Map<String, Object> gameParams() {
        Map<String, Object> map = new HashMap<>();
        StatisticConfig config = StatisticConfig.getInstance();
        map.put("gameName", config.getGameName() == null ? "" : config.getGameName());
        map.put("modeName", config.getModeName() == null ? "" : config.getModeName());
        map.put("modeLevel", config.getModeLevel());
        map.put("modeDifficulty", config.getModeDifficulty());
        return map;
    }
}
