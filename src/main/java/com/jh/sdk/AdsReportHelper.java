package com.jh.sdk;

import android.content.Context;
import android.os.Build;

import com.common.common.statistic.StatisticConfig;
import com.common.common.utils.CommonUtil;

import java.util.HashMap;

/**
 * Fills the common parameters of the ad reports from the loaded ad config and the app; called again after each
 * config change so reports carry the new config version.
 */
public class AdsReportHelper {
    private static volatile AdsReportHelper instance;

    public static AdsReportHelper getInstance() {
        if (instance == null) {
            synchronized (AdsReportHelper.class) {
                if (instance == null) {
                    instance = new AdsReportHelper();
                }
            }
        }
        return instance;
    }

    private AdsReportHelper() {
    }

    public void setReportParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        AdsController controller = AdsController.getInstance();
        params.put("appId", controller.appId);
        params.put("cfgVer", controller.cfgVer);
        params.put("osVer", Build.VERSION.SDK_INT);
        if (context != null) {
            params.put("pkg", CommonUtil.getAppPkgName(context));
        }
        params.putAll(StatisticConfig.getInstance().getCommonParams());
        SdkReporter.getInstance().setCommonParams(params);
    }
}
