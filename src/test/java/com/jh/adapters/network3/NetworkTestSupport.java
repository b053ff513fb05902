package com.jh.adapters.network3;

import android.app.Activity;
import android.os.Looper;

import com.adv.core.AdsClassLoader;
import com.jh.sdk.AdsController;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.common.common.net.NetConfigHelper;
import com.sun.net.httpserver.HttpServer;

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
 * Shared set-up of the network tests: the game screen (GameAct) as the adapters' activity, the adapter classes
 * registered with AdsController as AdsClassLoader lists them, slot configs with one network entry, and a way
 * to let the main looper (where the SDK stand-ins answer) and the controllers' background work run.
 */
final class NetworkTestSupport {
    private NetworkTestSupport() {
    }

    static Activity gameScreen() {
        AdsController.getInstance().getAdapterClass().putAll(AdsClassLoader.getAdapterClass());
        Activity act = Robolectric.buildActivity(GameAct.class).setup().get();
        com.common.common.UserAppHelper.getInstance().setMainAct(act);
        return act;
    }

    /** A waterfall entry of the slot. */
    static PlatformWeight waterfall(AdzConfig2 config, int platformId, String ids) {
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

    /** A bidder of the slot. */
    static AdPlatformConfig bidder(AdzConfig2 config, int platformId, String ids) {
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

    static <T extends AdzConfig2> T slot(T config, int adzType, String adzCode, String adzId) {
        config.adzType = adzType;
        config.adzCode = adzCode;
        config.adzId = adzId;
        config.adzName = adzCode;
        config.adzUnionType = 0;
        config.maxRevenue = 5;
        return config;
    }

    /** Runs the main looper (and its delayed tasks, clock advanced in small steps) until cond holds. */
    static boolean runUntil(Callable<Boolean> cond, long maxMillis) throws Exception {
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

    /**
     * The ad report server ("adsup") and any win/loss notice URL, on loopback: records each request's path and
     * query (decoded) in arrival order.
     */
    static final class ReportServer {
        static final String REPORT_PATH = "/AdsUpServ/app/upAdsInfo.do";
        private final HttpServer server;
        private final List<String> paths = new ArrayList<>();
        private final List<Map<String, String>> queries = new ArrayList<>();

        ReportServer() throws IOException {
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

        String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        void stop() {
            server.stop(0);
            System.clearProperty("appconfig2.NetBaseUrl_adsup");
            NetConfigHelper.getInstance().refreshHosts();
        }

        /** The ad reports of a platform with this upType. */
        synchronized List<Map<String, String>> reports(int platformId, int upType) {
            List<Map<String, String>> out = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                Map<String, String> q = queries.get(i);
                if (REPORT_PATH.equals(paths.get(i)) && String.valueOf(platformId).equals(q.get("platformId"))
                        && String.valueOf(upType).equals(q.get("upType"))) {
                    out.add(q);
                }
            }
            return out;
        }

        boolean reported(int platformId, int upType) {
            return !reports(platformId, upType).isEmpty();
        }

        /** The queries of requests to a path other than the report path (win/loss notices). */
        synchronized List<Map<String, String>> hits(String path) {
            List<Map<String, String>> out = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                if (path.equals(paths.get(i))) {
                    out.add(queries.get(i));
                }
            }
            return out;
        }
    }

    /** Records what a controller tells the game. */
    static class Events {
        final List<String> list = new ArrayList<>();

        synchronized void add(String e) {
            list.add(e);
        }

        synchronized boolean has(String e) {
            return list.contains(e);
        }

        /** The controller has answered the load (a bidder loaded outside the controller's own round reads as not loaded). */
        synchronized boolean answered() {
            return !list.isEmpty();
        }

        @Override
        public synchronized String toString() {
            return list.toString();
        }
    }
}
