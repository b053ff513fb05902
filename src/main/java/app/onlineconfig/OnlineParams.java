package app.onlineconfig;

import android.content.Context;

import com.android.volley.VolleySingleton;

/**
 * Public face of the package-private OnlineConfigManager: starts the sync of the online
 * parameters and answers reads from their cache.
 */
public class OnlineParams {

    /**
     * Starts (or restarts) the sync of the online parameters with the remote-config server.
     * The first request goes out at once; the manager then retries and re-syncs on its own
     * schedule.
     */
    public static void start(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        OnlineConfigManager.init(app, VolleySingleton.getInstance(app).getRequestQueue()).startSync();
    }

    /**
     * The value of an online parameter from the cache of the last successful sync, or "" when
     * the parameter is unknown or nothing has been synced yet.
     */
    public static String getParam(String key) {
        return OnlineConfigManager.getParam(key);
    }

    /** An event the app reports: when its name is an A/B key of the last sync, the A/B callback goes to the server. */
    public static void onEvent(String event) {
        OnlineConfigManager.getInstance().dispatchCallback(event);
    }

    public static String getValue(String key) {
        return getParam(key);
    }

    public static String getString(String key) {
        return getParam(key);
    }
}
