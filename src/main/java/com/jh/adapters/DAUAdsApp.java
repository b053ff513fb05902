package com.jh.adapters;

import android.app.Application;
import android.text.TextUtils;

import com.adv.core.AdsClassLoader;
import com.ads.utils.AdsLog;
import com.common.common.BaseActivityHelper;
import com.common.common.utils.PriceFormatter;

import java.util.HashMap;
import java.util.List;

/**
 * A network's SDK start-up (subclasses such as AdmobApp name their platform ids and start their init manager),
 * and, through getInstance(), the registry of those apps: which apps exist, and which the ad config uses with
 * which ids. AdsManagerAdv starts the "fast" apps at once and the others when the online delay allows.
 */
public class DAUAdsApp {
    private static final DAUAdsApp registry = new DAUAdsApp();

    private final HashMap<Integer, DAUAdsApp> allApps = new HashMap<>();
    private final HashMap<DAUAdsApp, String> fastApps = new HashMap<>();
    private final HashMap<DAUAdsApp, String> apps = new HashMap<>();

    public static DAUAdsApp getInstance() {
        return registry;
    }

    // ---------------------------------------------------------------- one network

    /**
     * Platform ids (as in the ad config) this network serves.
     */
    public int[] getPLAT_IDS() {
        return new int[0];
    }

    /**
     * Starts the network SDK; ids is the id string of the first config entry of this network ("appId,unitId").
     */
    public void initAdsSdk(Application application, String ids) {
    }

    /**
     * Passes a changed consent state to a started SDK.
     */
    public void updatePrivacyStates() {
    }

    /**
     * Told of each unit id the config names for this network.
     */
    public void addUnitId(int platId, String unitId) {
    }

    /**
     * True for networks whose SDK must be started before the splash is requested.
     */
    public boolean splashInitAdvance() {
        return false;
    }

    /**
     * True for networks started at once rather than after the online init delay.
     */
    public boolean isFastApp() {
        return false;
    }

    /**
     * True when the online parameter key holds a positive delay: the network's start-up is then left to its
     * adapters, which start the SDK when they first request an ad.
     */
    protected boolean specialDelayInit(String onlineKey) {
        String value = BaseActivityHelper.getOnlineConfigParams(onlineKey);
        boolean delay = !TextUtils.isEmpty(value) && PriceFormatter.parseInt(value, 0) > 0;
        AdsLog.LogDByDebug("specialDelayInit " + onlineKey + " : " + value + " delay " + delay);
        return delay;
    }

    // ---------------------------------------------------------------- registry

    /**
     * Creates each network app the app carries (AdsClassLoader.getAppClass) and maps its platform ids to it.
     */
    public synchronized HashMap<Integer, DAUAdsApp> getAllAppPlatId() {
        if (allApps.isEmpty()) {
            List<Class<?>> classes = AdsClassLoader.getAppClass();
            for (Class<?> c : classes) {
                try {
                    DAUAdsApp app = (DAUAdsApp) c.newInstance();
                    for (int platId : app.getPLAT_IDS()) {
                        allApps.put(platId, app);
                    }
                } catch (Throwable e) {
                    AdsLog.LogDByDebug("DAUAdsApp cannot create " + c.getName() + " : " + e);
                }
            }
        }
        return allApps;
    }

    /**
     * Records that the config uses platform platId with these ids: its network app (if any) joins the fast or the
     * regular start-up list, keeping the ids of the first entry, and is told the unit id.
     */
    public synchronized void setConfigPlatIdApp(int platId, String adIdVals) {
        int id = platId > 10000 ? platId / 100 : platId;
        DAUAdsApp app = getAllAppPlatId().get(id);
        if (app == null) {
            return;
        }
        HashMap<DAUAdsApp, String> target = app.isFastApp() ? fastApps : apps;
        if (!target.containsKey(app)) {
            target.put(app, adIdVals == null ? "" : adIdVals);
        }
        try {
            app.addUnitId(platId, adIdVals);
        } catch (Throwable e) {
            AdsLog.LogDByDebug("DAUAdsApp addUnitId failed " + platId + " : " + e);
        }
    }

    public synchronized HashMap<DAUAdsApp, String> getFastAppsMap() {
        return new HashMap<>(fastApps);
    }

    public synchronized HashMap<DAUAdsApp, String> getAppsMap() {
        return new HashMap<>(apps);
    }

    public synchronized HashMap<Integer, DAUAdsApp> getAllApps() {
        return getAllAppPlatId();
    }
}
