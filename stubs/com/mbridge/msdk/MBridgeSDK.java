/*
 * Stand-in for the Mintegral (MBridge) SDK object: init answers success when the configuration holds an app id
 * and an app key, failure otherwise; the consent and COPPA states it is given are kept.
 */
package com.mbridge.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";

    private Integer consentStatus;
    private Boolean coppaStatus;

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    public void init(final Map<String, String> configuration, Context context, final SDKInitStatusListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (configuration == null || TextUtils.isEmpty(configuration.get(KEY_APP_ID))
                        || TextUtils.isEmpty(configuration.get(KEY_APP_KEY))) {
                    listener.onInitFail("appId or appKey is empty");
                } else {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /**
     * Empty in this stub, so the key and value are dropped, whereas the Mintegral SDK records
     * whether it may collect that kind of user data.
     */
    public void setUserPrivateInfoType(Context context, String key, int value) {
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setCoppaStatus(Context context, boolean isCoppa) {
        coppaStatus = isCoppa;
    }
}
