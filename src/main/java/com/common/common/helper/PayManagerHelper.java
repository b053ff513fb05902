package com.common.common.helper;

import com.common.common.UserAppHelper;

/**
 * Tells the pay side when the ad-removal state changes (AdsRulesControllerUtils stores the state
 * itself). No pay SDK is built into this app, so the changes are only logged.
 */
public class PayManagerHelper {

    private static final String TAG = "COM-PayManagerHelper";
    private static final PayManagerHelper INSTANCE = new PayManagerHelper();

    public static PayManagerHelper getInstance() {
        return INSTANCE;
    }

    private PayManagerHelper() {
    }

    public void onRemoveAdsStatic() {
        UserAppHelper.LogD(TAG, "ads removed");
    }

    public void onRemoveVideoAdsStatic() {
        UserAppHelper.LogD(TAG, "video ads removed");
    }

    public void onRestoreAdsStatic() {
        UserAppHelper.LogD(TAG, "ads restored");
    }

    public void onRestoreVideoAdsStatic() {
        UserAppHelper.LogD(TAG, "video ads restored");
    }
}
