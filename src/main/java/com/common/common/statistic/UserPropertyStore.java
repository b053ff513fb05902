package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * User properties the app sets for analytics (FirebaseHelper.setUserProperty). They are kept as
 * one JSON object under SharedPreferences key "dbt_user_properties", sent with the online-config
 * request and matched by the attribution rules.
 */
public class UserPropertyStore {
    static final String KEY = "dbt_user_properties";

    /** A null or empty value removes the property. */
    public static synchronized void setUserProperty(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject obj;
        try {
            obj = load();
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        try {
            if (TextUtils.isEmpty(value)) {
                obj.remove(key);
            } else {
                obj.put(key, value);
            }
        } catch (JSONException e) {
            return;
        }
        SharedPreferencesUtil.getInstance().setString(KEY, obj.toString());
    }

    public static synchronized Map<String, String> getUserProperties() throws JSONException {
        JSONObject obj = load();
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            map.put(k, obj.getString(k));
        }
        return map;
    }

    private static JSONObject load() throws JSONException {
        String json = SharedPreferencesUtil.getInstance().getString(KEY, "");
        return TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
    }
}
