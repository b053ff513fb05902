package com.common.common.net;

import android.text.TextUtils;

import com.common.common.AppConfig2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base URLs of the backend services, by service type ("remotecfg", "oldevent", "adscfg",
 * "bvcfg", "pay", …). Every type uses the AppConfig2 setting "NetBaseUrl" unless a setting
 * "NetBaseUrl_&lt;type&gt;" gives it its own. Values have no trailing '/'; callers append paths.
 */
public class NetConfigHelper {

    public static final String KEY_BASE_URL = "NetBaseUrl";
    /** Shipped default: the local stand-in of the backend. */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:18080";

    /** The first path segment each service's requests use, so a full URL can be told apart. */
    private static final Map<String, String> TYPE_PATHS = new LinkedHashMap<>();

    static {
        TYPE_PATHS.put("/DbtRemoteConfig/", "remotecfg");
        TYPE_PATHS.put("/EventStatServ/", "oldevent");
        TYPE_PATHS.put("/EventStatSeqRTServ/", "oldevent");
        TYPE_PATHS.put("/AdsCfgServ/", "adscfg");
        TYPE_PATHS.put("/DistributeConfigServ/", "bvcfg");
        TYPE_PATHS.put("/PayServer/", "pay");
    }

    private static final NetConfigHelper INSTANCE = new NetConfigHelper();
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    public static NetConfigHelper getInstance() {
        return INSTANCE;
    }

    /** The base URL of a service type. */
    public String getServerUrl(String type) {
        String key = type == null ? "" : type;
        String url = cache.get(key);
        if (url == null) {
            url = AppConfig2.getString(KEY_BASE_URL, DEFAULT_BASE_URL);
            if (!TextUtils.isEmpty(type)) {
                url = AppConfig2.getString(KEY_BASE_URL + "_" + type, url);
            }
            url = url.trim();
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            cache.put(key, url);
        }
        return url;
    }

    public String getUrl(String type) {
        return getServerUrl(type);
    }

    public String getString(String type) {
        return getServerUrl(type);
    }

    public String getBaseUrl(String type) {
        return getServerUrl(type);
    }

    public String getHost(String type) {
        return getServerUrl(type);
    }

    public String getServerHost(String type) {
        return getServerUrl(type);
    }

    /** Forgets the resolved URLs so the settings are read again. */
    public void refreshHosts() {
        cache.clear();
    }

    /**
     * The service type a full URL belongs to: a type whose own base URL ("NetBaseUrl_&lt;type&gt;")
     * starts it, else the type of its service path. null when neither matches.
     */
    public String getUrlType(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String shared = getServerUrl(null);
        for (String type : TYPE_PATHS.values()) {
            String base = getServerUrl(type);
            if (!base.equals(shared) && url.startsWith(base)) {
                return type;
            }
        }
        for (Map.Entry<String, String> e : TYPE_PATHS.entrySet()) {
            if (url.contains(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The gateway encryption key (AppConfig2 "NetEncryptKey"), "" when none is shipped. */
    public String getEncryptKey() {
        return AppConfig2.getString("NetEncryptKey", "");
    }
}
