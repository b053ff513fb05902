package com.common.common.statistic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.common.common.statistic2.StatisticsReporter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;

/**
 * Shared steps of the statistics tests: a fresh start of both event pipelines (as in a new
 * process), waiting while Volley replies are delivered on the main looper, and reading the local
 * tables. As the base of a test class: a backend stand-in for the class, and both pipelines
 * started afresh on it before each test.
 */
public abstract class PipelineTestSupport {

    protected static BackendServer server;
    protected Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void restartPipelinesOnBackend() throws Exception {
        configure(server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        server.reset();
        restartPipelines(app);
    }

    @After
    public void clearPipelineConfig() {
        clearConfig();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The app key statistics are filed under, the base URL of the backend stand-in. */
    public static void configure(String baseUrl) {
        System.setProperty("appconfig2.UMENG_APPKEY", "test_app_key");
        System.setProperty("appconfig2.NetBaseUrl", baseUrl);
        NetConfigHelper.getInstance().refreshHosts();
    }

    public static void clearConfig() {
        System.clearProperty("appconfig2.UMENG_APPKEY");
        System.clearProperty("appconfig2.NetBaseUrl");
        System.clearProperty("appconfig2.isAccumulatedDuration");
    }

    /** Drops both pipelines (stopping their polling) and starts them again on app, online. */
    public static void restartPipelines(Application app) throws Exception {
        setOnline(app);
        UserAppHelper.getInstance().init(app);
        stop(StatisticsAgent.class, "instance", "ready");
        stop(StatisticsReporter.class, "instance", "initialized");
        app.deleteDatabase("statistic.db");
        app.deleteDatabase("statistic2.db");
        ExecutorService exec = Executors.newSingleThreadExecutor();
        StatisticsAgent.init(app, Volley.newRequestQueue(app), exec);
        StatisticsReporter.init(app, Volley.newRequestQueue(app), exec);
    }

    /** A Wi-Fi network with internet access, as the pipelines only upload when online. */
    public static void setOnline(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static void stop(Class<?> cls, String instanceField, String readyField) throws Exception {
        Field f = cls.getDeclaredField(instanceField);
        f.setAccessible(true);
        Object old = f.get(null);
        if (old != null) {
            Field s = cls.getDeclaredField("scheduler");
            s.setAccessible(true);
            Object scheduler = s.get(old);
            if (scheduler != null) {
                // A run still under way would reschedule on the next instance: let it end first.
                ((java.util.concurrent.ExecutorService) scheduler).shutdownNow();
                ((java.util.concurrent.ExecutorService) scheduler).awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
            }
        }
        f.set(null, null);
        Field r = cls.getDeclaredField(readyField);
        r.setAccessible(true);
        r.setBoolean(null, false);
    }

    /** Waits for the condition while running the main looper, where Volley delivers replies. */
    public static boolean await(Condition c, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return c.holds();
    }

    /** Keeps the main looper running for the given time. */
    public static void pump(long ms) throws Exception {
        await(() -> false, ms);
    }

    /** Rows of STATISTICS_BEAN in the given database, as (EVENT, LABEL, TIMES, DU, TSTAMP, UPID). */
    public static List<Object[]> rows(Application app, String db) {
        List<Object[]> out = new ArrayList<>();
        File file = app.getDatabasePath(db);
        if (!file.exists()) {
            return out;
        }
        SQLiteDatabase d = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = d.rawQuery("select EVENT, LABEL, TIMES, DU, TSTAMP, UPID from STATISTICS_BEAN", null);
            while (c.moveToNext()) {
                out.add(new Object[]{c.getString(0), c.getString(1), c.isNull(2) ? null : c.getInt(2),
                        c.isNull(3) ? null : c.getLong(3), c.isNull(4) ? null : c.getLong(4), c.getString(5)});
            }
            c.close();
        } finally {
            d.close();
        }
        return out;
    }

    /** The rows of one event. */
    public static List<Object[]> rows(Application app, String db, String event) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows(app, db)) {
            if (event.equals(r[0])) {
                out.add(r);
            }
        }
        return out;
    }

    public static List<JsonObject> withEvent(List<JsonObject> items, String event) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (event.equals(str(o, "event"))) {
                out.add(o);
            }
        }
        return out;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
