package com.jh.adapters.support;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsClassLoader;
import com.common.common.net.NetConfigHelper;
import com.jh.adapters.AppBaseInitManager;
import com.jh.sdk.AdsController;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ads.config.model.AdPlatformConfig;
import ads.config.model.AdzConfig2;
import ads.config.model.PlatformWeight;
import convent.simulation.management.games.GameAct;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the ad network tests: the game screen (GameAct) as the adapters' activity, the adapter classes
 * registered with AdsController as AdsClassLoader lists them, an SDK started, slot configs with waterfall and
 * bidder entries, a way to let the main looper (where the SDK stand-ins answer) and the controllers' background
 * work run, a loopback report server and a record of what a controller tells the game.
 */
public final class NetworkTestSupport {
    private NetworkTestSupport() {
    }

    public static Activity gameScreen() {
        AdsController.getInstance().getAdapterClass().putAll(AdsClassLoader.getAdapterClass());
        Activity act = Robolectric.buildActivity(GameAct.class).setup().get();
        com.common.common.UserAppHelper.getInstance().setMainAct(act);
        return act;
    }

    /** Starts an ad SDK through its init manager and fails unless it reports started within two seconds. */
    public static void startSdk(AppBaseInitManager manager, Activity game, String ids) throws Exception {
        final boolean[] done = new boolean[1];
        manager.initSDK(game, ids, new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        if (!runUntil(() -> done[0], 2000)) {
            throw new AssertionError(manager.getClass().getSimpleName() + " did not start");
        }
    }

    /**
     * A slot config. Each slot has its own name (adzCode_adzId): the request-interval and cap counters are kept
     * per platform and slot name.
     */
    public static <T extends AdzConfig2> T slot(T config, int adzType, String adzCode, String adzId) {
        config.adzType = adzType;
        config.adzCode = adzCode;
        config.adzId = adzId;
        config.adzName = adzCode + "_" + adzId;
        config.adzUnionType = 0;
        config.maxRevenue = 5;
        return config;
    }

    /** A waterfall entry of the slot. */
    public static PlatformWeight waterfall(AdzConfig2 config, int platformId, String ids) {
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adzType = config.adzType;
        pw.adIdVals = ids;
        pw.status = 1;
        pw.percent = 100;
        pw.ecpm = 1;
        config.platformConfigs.add(pw);
        return pw;
    }

    /** A waterfall entry of the slot at the given priority (1 first), its eCPM falling with the priority. */
    public static PlatformWeight waterfall(AdzConfig2 config, int platformId, String ids, int priority) {
        PlatformWeight pw = waterfall(config, platformId, ids);
        pw.ecpm = 10 - priority;
        pw.priority = priority;
        return pw;
    }

    /** A bidder of the slot. */
    public static AdPlatformConfig bidder(AdzConfig2 config, int platformId, String ids) {
        AdPlatformConfig bc = new AdPlatformConfig();
        bc.platformId = platformId;
        bc.adzType = config.adzType;
        bc.adIdVals = ids;
        bc.enabled = true;
        bc.priceFloor = "0";
        bc.percent = "100";
        config.adPlatConfigs.add(bc);
        return bc;
    }

    /** A bare network entry, for building one adapter with a controller's newDAUAdsdapter. */
    public static PlatformWeight entry(int platformId, String ids) {
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adIdVals = ids;
        return pw;
    }

    /** Runs the main looper (and its delayed tasks, clock advanced in small steps) until cond holds. */
    public static boolean runUntil(Callable<Boolean> cond, long maxMillis) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long waited = 0;
        while (waited <= maxMillis) {
            main.idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(20);
            main.idleFor(100, TimeUnit.MILLISECONDS);
            waited += 100;
        }
        return cond.call();
    }

    /** The first view of the given class in the tree (root included), or null. */
    public static <V extends View> V find(View root, Class<V> type) {
        List<V> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every view of the given class in the tree (root included), in tree order. */
    public static <V extends View> List<V> findAll(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(findAll(g.getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * The ad report server ("adsup") and any win/loss notice URL, on loopback: records each request's path and
     * query (decoded) in arrival order.
     */
    public static final class ReportServer {
        public static final String REPORT_PATH = "/AdsUpServ/app/upAdsInfo.do";
        private final HttpServer server;
        private final List<String> paths = new ArrayList<>();
        private final List<Map<String, String>> queries = new ArrayList<>();

        public ReportServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String kv : raw.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) {
                            q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                        }
                    }
                }
                synchronized (ReportServer.this) {
                    paths.add(ex.getRequestURI().getPath());
                    queries.add(q);
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
            });
            server.start();
            System.setProperty("appconfig2.NetBaseUrl_adsup", baseUrl());
            NetConfigHelper.getInstance().refreshHosts();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        public void stop() {
            server.stop(0);
            System.clearProperty("appconfig2.NetBaseUrl_adsup");
            NetConfigHelper.getInstance().refreshHosts();
        }

        /** The ad reports of a platform with this upType. */
        public synchronized List<Map<String, String>> reports(int platformId, int upType) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> q : hits(REPORT_PATH)) {
                if (String.valueOf(platformId).equals(q.get("platformId")) && String.valueOf(upType).equals(q.get("upType"))) {
                    out.add(q);
                }
            }
            return out;
        }

        public boolean reported(int platformId, int upType) {
            return !reports(platformId, upType).isEmpty();
        }

        /** The queries of the requests to a path (the report path, or a win/loss notice's). */
        public synchronized List<Map<String, String>> hits(String path) {
            List<Map<String, String>> out = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (path.equals(paths.get(i))) {
                    out.add(queries.get(i));
                }
            }
            return out;
        }

        /** The ad reports received so far. */
        @Override
        public synchronized String toString() {
            return hits(REPORT_PATH).toString();
        }
    }

    /** Records what a controller tells the game, in order. */
    public static class Events {
        public final List<String> list = new ArrayList<>();

        public synchronized void add(String e) {
            list.add(e);
        }

        public synchronized boolean has(String e) {
            return list.contains(e);
        }

        public synchronized boolean hasPrefix(String p) {
            for (String e : list) {
                if (e.startsWith(p)) {
                    return true;
                }
            }
            return false;
        }

        /** The controller has answered the load (a bidder loaded outside the controller's own round reads as not loaded). */
        public synchronized boolean answered() {
            return !list.isEmpty();
        }

        @Override
        public synchronized String toString() {
            return list.toString();
        }
    }
}
