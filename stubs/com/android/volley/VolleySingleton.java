// Stand-in for Volley (customised build): the app-wide queue, the global request interceptor and
// the gateway settings.
package com.android.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleySingleton {

    private static volatile VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;
    private static volatile Map<String, String> gateway = Collections.emptyMap();

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    instance = new VolleySingleton(context);
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** Sets the hook told about every request (replacing an earlier one); null removes it. */
    public static void registerIntercepter(RequestIntercepter hook) {
        intercepter = hook;
    }

    static RequestIntercepter getIntercepter() {
        return intercepter;
    }

    /**
     * Gateway settings for requests whose useFrameworkEncryption() is true. This stand-in sends
     * the non-empty app id and encryption key id as the headers "X-Gateway-AppId" and
     * "X-Gateway-Key"; the secret key and public key are kept but the body is not encrypted.
     */
    public static void initEncryptionData(String appId, String key, String publicKey, String encryptKey) {
        Map<String, String> h = new HashMap<>();
        if (!TextUtils.isEmpty(appId)) {
            h.put("X-Gateway-AppId", appId);
        }
        if (!TextUtils.isEmpty(encryptKey)) {
            h.put("X-Gateway-Key", encryptKey);
        }
        gateway = Collections.unmodifiableMap(h);
    }

    static Map<String, String> gatewayHeaders() {
        return gateway;
    }
}
