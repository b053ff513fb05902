package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide parameters kept in memory, which can be saved to and restored from the shared
 * preferences (for a process that is killed in the background), plus the intent the app was
 * opened with.
 */
public class GlobalParamManager {

    private static final String KEY_SAVED = "dbt_global_params";
    private static final String KEY_INTENT = "__globe_intent";

    private static final GlobalParamManager INSTANCE = new GlobalParamManager();
    private final Map<String, Object> params = new ConcurrentHashMap<>();
    private volatile String globeIntent = "";

    public static GlobalParamManager getInstance() {
        return INSTANCE;
    }

    /** Starts over with no parameters. */
    public void initGlobalParams() {
        params.clear();
    }

    public Map<String, Object> getGParamMap() {
        return params;
    }

    public Object getGParamObject(String key) {
        return key == null ? null : params.get(key);
    }

    /** The parameter as text, or "" when absent. */
    public String getGParamValue(String key) {
        Object v = getGParamObject(key);
        return v == null ? "" : String.valueOf(v);
    }

    public void setGParamValue(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public void removeGParam(String key) {
        if (key != null) {
            params.remove(key);
        }
    }

    public String getGlobeIntent() {
        return globeIntent;
    }

    public void setGlobeIntent(String intent) {
        globeIntent = intent == null ? "" : intent;
    }

    public void setGlobeIntent(Intent intent) {
        setGlobeIntent(intent == null ? null : intent.toUri(0));
    }

    /** The query parameters of a URL as a map (values are strings). */
    public Map<String, Object> getUrlParams(String url) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                String v = uri.getQueryParameter(name);
                map.put(name, v == null ? "" : v);
            }
        } catch (Exception e) {
            LogUtil.e("COM-GlobalParamManager", "bad url " + url);
        }
        return map;
    }

    /** Writes the parameters and the intent to the shared preferences. */
    public void save(Context ctx) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            json.put(KEY_INTENT, globeIntent);
            SharedPreferencesUtil.getInstance().setString(ctx, KEY_SAVED, json.toString());
        } catch (Exception e) {
            LogUtil.e("COM-GlobalParamManager", "save failed: " + e);
        }
    }

    /** Reads back what save() wrote, adding it to the parameters in memory. */
    public void restore(Context ctx) {
        String saved = SharedPreferencesUtil.getInstance().getString(ctx, KEY_SAVED, "");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (KEY_INTENT.equals(k)) {
                    setGlobeIntent(json.optString(k, ""));
                } else {
                    params.put(k, json.get(k));
                }
            }
        } catch (Exception e) {
            LogUtil.e("COM-GlobalParamManager", "restore failed: " + e);
        }
    }

    /** Forgets the saved copy (the parameters in memory stay). */
    public void clear(Context ctx) {
        SharedPreferencesUtil.getInstance().setString(ctx, KEY_SAVED, "");
    }
}
