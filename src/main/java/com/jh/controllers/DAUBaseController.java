/*
 * Base for the ad controllers. It holds the current adapter and config, maps platform ids to
 * adapter classes for waterfall and bid lookups, and sends tracking reports. init() must run after
 * adapters is set, because it fills four maps from static int fields named ADPLAT_ID,
 * ADPLAT_C2S_ID, ADPLAT_BKS_ID or ADPLAT_S2S_ID, each also with suffixes 2 to 4. Each report
 * builds the same config fields twice: once as a query string sent through SdkReporter, and once
 * as a map carrying upType sent through EventReporter.
 */
package com.jh.controllers;

import android.content.Context;

import com.jh.adapters.AdvApiAdapterConfig;
import com.jh.adapters.DAUAdsAdapter;
import ads.config.model.AdzConfig2;
import com.jh.sdk.EventReporter;
import com.jh.sdk.SdkReporter;
import com.ads.utils.AdsLog;
import com.ads.utils.AppUtil;
import com.ads.utils.ErrorMsgManager;
import com.utils.AdsBidType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class DAUBaseController {
    private String TAG = "DAUBaseController";
    protected DAUAdsAdapter adapter;
    protected AdzConfig2 config;
    protected AdzConfig2 newConfig;
    protected String AdType;
    protected List<Class<?>> adapters = null;
    /**
     * Maps a waterfall platform id to its adapter class; a later class that declares the same id
     * replaces an earlier one.
     */
    private HashMap<Integer, Class<?>> mAdapterPlatId = new HashMap<Integer, Class<?>>();

    /**
     * The bid maps are keyed the same way; lookups check S2S first, then C2S, then BKS.
     */
    private HashMap<Integer, Class<?>> mAdapterC2SPlatId = new HashMap<Integer, Class<?>>();
    private HashMap<Integer, Class<?>> mAdapterBKSPlatId = new HashMap<Integer, Class<?>>();
    private HashMap<Integer, Class<?>> mAdapterS2SPlatId = new HashMap<Integer, Class<?>>();

    protected int AdState = -1;

    protected int STATE_WATERFALL_WIN = 0;
    protected int STATE_BIDDING_WIN = 1;

    /**
     * Start of the current rotation request in milliseconds; set at construction and again by
     * reportRotaRequestAd.
     */
    protected double startRotaTime = System.currentTimeMillis();
    /**
     * Caps reported durations at 300 seconds.
     */
    private final double limitTime = 5 * 60;

    /**
     * Returns an empty map when config is null, so the event report then carries only upType and
     * any time field added by the caller.
     */
    private HashMap<String, Object> getHasMapParam(int platformId) {
        HashMap<String, Object> datas = new HashMap<>();
        if (config != null) {
            datas.put("adzType", config.adzType);
            datas.put("platformId", platformId);
            datas.put("adzId", config.adzName);
            datas.put("setId", config.version);
            datas.put("flowGroupId", config.status);
            datas.put("rotaId", config.enabled);
            datas.put("adzReserved", config.revenue);
            datas.put("setReserved", config.exchangeRate);
            datas.put("flowGroupReserved", config.currency);
            datas.put("rotaReserved", config.virId);

            // sdkVer is a fixed 1.99 in both builders.
            datas.put("sdkVer", 1.99);
            datas.put("device_memory_size", AppUtil.getDevMemory());
            datas.put("day_of_week", AppUtil.getDayOfWeek());
            datas.put("life_first", AppUtil.isNewUser());
            datas.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());
        }
        return datas;
    }

    /**
     * Holds the same fields as getHasMapParam, turned into a string by SdkReporter.getParam. With
     * no config it is the empty string, so the server report then sends only the appended
     * "&upType=..." part.
     */
    private String getParam(int platformId) {
        String param = "";
        if (this.config == null) {
            return param;
        }
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("adzType", config.adzType);
        datas.put("platformId", platformId);
        datas.put("adzId", config.adzName);
        datas.put("setId", config.version);
        datas.put("flowGroupId", config.status);
        datas.put("rotaId", config.enabled);
        datas.put("adzReserved", config.revenue);
        datas.put("setReserved", config.exchangeRate);
        datas.put("flowGroupReserved", config.currency);
        datas.put("rotaReserved", config.virId);

        datas.put("sdkVer", 1.99);
        datas.put("device_memory_size", AppUtil.getDevMemory());
        datas.put("day_of_week", AppUtil.getDayOfWeek());
        datas.put("life_first", AppUtil.isNewUser());
        datas.put("error_msg", ErrorMsgManager.getInstance().getErrorMsgJson());

        param = SdkReporter.getInstance().getParam(datas);
        return param;
    }

    /**
     * Adds upType to the caller's map in place before handing it to EventReporter.
     */
    private void reportEventSever(HashMap<String, Object> datas, int type) {
        datas.put("upType", type);
        EventReporter.getInstance().reportEventSever(datas);
    }

    /**
     * 设置广告平台的类映射
     */
    private void setClassPlatIdMap() {
        // With no adapters nothing is mapped, so every later lookup returns null or WTF.
        if (adapters == null) {
            return;
        }
        for (Class<?> c : adapters) {
            Field[] fields = c.getDeclaredFields();
            if (fields == null || fields.length < 1) {
                continue;
            }
            for (Field f : fields) {
                // setAccessible allows private fields to be read. getInt(null) reads only static
                // fields readable as int; other matching fields throw, the error is printed, and
                // the loop goes on.
                f.setAccessible(true);
                if ("ADPLAT_ID".equals(f.getName()) || "ADPLAT_ID2".equals(f.getName())
                        || "ADPLAT_ID3".equals(f.getName()) || "ADPLAT_ID4".equals(f.getName())) { // 必须以ADPLAT_ID, ADPLAT_ID2或者ADPLAT_ID3, ADPLAT_ID4命名
                    try {
                        int platId = f.getInt(null);
                        mAdapterPlatId.put(platId, c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("ADPLAT_C2S_ID".equals(f.getName()) || "ADPLAT_C2S_ID2".equals(f.getName())
                        || "ADPLAT_C2S_ID3".equals(f.getName()) || "ADPLAT_C2S_ID4".equals(f.getName())) { // 必须以ADPLAT_C2S_ID, ADPLAT_C2S_ID2或者ADPLAT_C2S_ID3, ADPLAT_C2S_ID4命名
                    try {
                        int platId = f.getInt(null);
                        mAdapterC2SPlatId.put(platId, c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("ADPLAT_BKS_ID".equals(f.getName()) || "ADPLAT_BKS_ID2".equals(f.getName())
                        || "ADPLAT_BKS_ID3".equals(f.getName()) || "ADPLAT_BKS_ID4".equals(f.getName())) { // 必须以ADPLAT_BKS_ID, ADPLAT_BKS_ID2或者ADPLAT_BKS_ID3, ADPLAT_BKS_ID4命名
                    try {
                        int platId = f.getInt(null);
                        mAdapterBKSPlatId.put(platId, c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ("ADPLAT_S2S_ID".equals(f.getName()) || "ADPLAT_S2S_ID2".equals(f.getName())
                        || "ADPLAT_S2S_ID3".equals(f.getName()) || "ADPLAT_S2S_ID4".equals(f.getName())) { // 必须以ADPLAT_S2S_ID, ADPLAT_S2S_ID2或者ADPLAT_S2S_ID3, ADPLAT_S2S_ID4命名
                    try {
                        int platId = f.getInt(null);
                        mAdapterS2SPlatId.put(platId, c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Ids above 10000 are first reduced by integer division by 100, e.g. 12345 becomes 123. An
     * unmapped id that AdvApiAdapterConfig knows returns the class registered under id 0; any
     * other unmapped id returns null.
     */
    Class<?> getClassByPlatId(int platId) {
        if (platId > 10000) {
            platId = platId / 100;
        }
        if (mAdapterPlatId.containsKey(platId)) {
            return mAdapterPlatId.get(platId);
        } else {
            if (AdvApiAdapterConfig.getApiIds(platId) != null) {
                return mAdapterPlatId.get(0);
            }
            return null;
        }
    }

    /**
     * Uses the same reduction, e.g. 20001 becomes 200. An id present in several maps resolves to
     * S2S before C2S and to C2S before BKS.
     */
    protected Class<?> getClassByBidAdPlatId(int platId) {
        if (platId > 10000) {
            platId = platId / 100;
        }
        if (mAdapterS2SPlatId.containsKey(platId)) {
            return mAdapterS2SPlatId.get(platId);
        } else if (mAdapterC2SPlatId.containsKey(platId)) {
            return mAdapterC2SPlatId.get(platId);
        } else if (mAdapterBKSPlatId.containsKey(platId)) {
            return mAdapterBKSPlatId.get(platId);
        } else {
            return null;
        }
    }


    /**
     * With material 0, adType picks a fixed S2S id: adType 0 gives id 1, adType 1 or 4 gives id 3,
     * and any other adType gives null. Any other material is used directly as the S2S id.
     */
    protected Class<?> getClassByOrtbMaterial(int material, int adType) {
        if(material == 0){
            if (adType == 0) {
                return mAdapterS2SPlatId.get(1);
            } else if (adType == 1 || adType == 4) {
                return mAdapterS2SPlatId.get(3);
            } else {
                return null;
            }
        }else {
            return mAdapterS2SPlatId.get(material);
        }

    }

    /**
     * Uses the same reduction and order as getClassByBidAdPlatId; an id in no bid map counts as
     * WTF, even if it is a mapped waterfall id.
     */
    protected AdsBidType getPlatIdBidType(int platId) {
        if (platId > 10000) {
            platId = platId / 100;
        }
        if (mAdapterS2SPlatId.containsKey(platId)) {
            return AdsBidType.S2S;
        } else if (mAdapterC2SPlatId.containsKey(platId)) {
            return AdsBidType.C2S;
        } else if (mAdapterBKSPlatId.containsKey(platId)) {
            return AdsBidType.BKS;
        } else {
            return AdsBidType.WTF;
        }
    }
    /**
     * Replaces the config used by all later reports and lookups; newConfig is left unchanged.
     */
    public void reSetConfig(AdzConfig2 config) {
        this.config = config;
        log("reSetConfig : " + this.config);
    }

    /**
     * 打点:在bid请求时
     */
    public void reportBidderRequest() {
        // Every report method sends platformId 0.
        String param = getParam(0);
        param += "&upType=14";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 14);
    }

    /**
     * 打点:平台回传
     */
    public void reportPlatformBack() {
        String param = getParam(0);
        param += "&upType=6";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 6);
    }

    /**
     * 打点:有效点击
     */
    public void reportPlatformClick() {
        String param = getParam(0);
        param += "&upType=12";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 12);
    }

    /**
     * 打点:icon被点击
     */
    public void reportPlatformIconClick() {
        String param = getParam(0);
        param += "&upType=5";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 5);
    }

    /**
     * 打点:在平台请求广告时
     */
    public void reportPlatformRequest() {
        String param = getParam(0);
        param += "&upType=5";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 5);

    }

    /**
     * 打点:请求出价广告失败
     */
    public void reportReqOutAdFail() {
        String param = getParam(0);
        param += "&upType=11";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 11);
    }

    /**
     * 打点:在轮播请求广告时
     */
    public void reportRotaRequestAd() {
        // Records the start before reporting, so the no-argument success report measures from this
        // point.
        startRotaTime = System.currentTimeMillis();
        String param = getParam(0);
        param += "&upType=7";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 7);
    }

    /**
     * 打点:在轮播请求广告失败
     */
    public void reportRotaRequestAdFail(double startTime) {
        // Elapsed seconds from startTime in milliseconds, capped at limitTime. A request started
        // 400000 ms ago reports 300.0, and one started 2340 ms ago reports 2.3.
        double costTime = (System.currentTimeMillis() - startTime) / 1000.0f;
        if (costTime > limitTime) {
            costTime = limitTime;
        }

        // Locale.US keeps a dot as the decimal mark in the query string whatever the device
        // locale.
        String costTimeStr = String.format(Locale.US, "%.1f", costTime);

        String param = getParam(0);
        param += "&upType=9&backTime=" + costTimeStr;
        SdkReporter.getInstance().reportSever(param);

        // The event map gets the capped double without rounding, while the query string gets one
        // decimal place.
        Double time = costTime;
        HashMap<String, Object> datas = getHasMapParam(0);
        datas.put("backTime", time);

        reportEventSever(datas, 9);
    }

    /**
     * 打点:最后的广告展示
     */
    public void reportlLastAdShow() {
        String param = getParam(0);
        param += "&upType=8";
        SdkReporter.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 8);
    }

    /**
     * 打点:在轮播请求广告成功
     */
    public void reportRotaRequestAdSuccess() {
        // Measures from startRotaTime, so it depends on reportRotaRequestAd having run for the
        // current request; otherwise it measures from construction.
        double costTime = (System.currentTimeMillis() - startRotaTime) / 1000.0f;
        if (costTime > limitTime) {
            costTime = limitTime;
        }

        String costTimeStr = String.format(Locale.US, "%.1f", costTime);

        String param = getParam(0);
        param += "&upType=21&fillTime=" + costTimeStr;
        SdkReporter.getInstance().reportSever(param);

        Double time = costTime;
        HashMap<String, Object> datas = getHasMapParam(0);
        datas.put("fillTime", time);
        reportEventSever(datas, 21);
    }

    /**
     * 打点:在轮播请求广告成功
     */
    public void reportRotaRequestAdSuccess(double startTime) {
        // Same as the no-argument version, but measures from the start time the caller passes.
        double costTime = (System.currentTimeMillis() - startTime) / 1000.0f;
        if (costTime > limitTime) {
            costTime = limitTime;
        }

        String costTimeStr = String.format(Locale.US, "%.1f", costTime);

        String param = getParam(0);
        param += "&upType=21&fillTime=" + costTimeStr;
        SdkReporter.getInstance().reportSever(param);

        Double time = costTime;
        HashMap<String, Object> datas = getHasMapParam(0);
        datas.put("fillTime", time);

        reportEventSever(datas, 21);
    }

    private void log(String msg) {
        AdsLog.LogDByDebug(TAG + "-" + AdType + "-" + msg);
    }

    /**
     * Only builds the platform-id maps and does not use the context; adapters must already be
     * assigned, as the banner controller does before calling it.
     */
    public void init(Context context) {
        setClassPlatIdMap();
    }
}
