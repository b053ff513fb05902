package com.jh.adapters.admob;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsClassLoader;
import com.common.common.net.NetConfigHelper;
import com.jh.adapters.AdmobInitManager;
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

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;
import ads.config.model.AdzConfig2;
import ads.config.model.PlatformWeight;
import convent.simulation.management.games.GameAct;

import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of the AdMob tests: the game screen as the adapters' activity, the adapter classes registered as
 * AdsClassLoader lists them, slot configs with waterfall entries, the AdMob SDK started, a loopback report
 * server, and the game-side listeners recording what the controllers tell the game.
 */
final class AdmobTestSupport {
    /** Google's published sample unit ids, as in the shipped config. */
    static final String BANNER_UNIT = "ca-app-pub-3940256099942544/6300978111";
    static final String INTERS_UNIT = "ca-app-pub-3940256099942544/1033173712";
    static final String VIDEO_UNIT = "ca-app-pub-3940256099942544/5224354917";
    static final String APP_OPEN_UNIT = "ca-app-pub-3940256099942544/9257395921";
    static final String NATIVE_IDS = "ca-app-pub-3940256099942544,2247696110";

    private AdmobTestSupport() {
    }

    static Activity gameScreen() {
        AdsController.getInstance().getAdapterClass().putAll(AdsClassLoader.getAdapterClass());
        Activity act = Robolectric.buildActivity(GameAct.class).setup().get();
        com.common.common.UserAppHelper.getInstance().setMainAct(act);
        return act;
    }

    static void startSdk(Activity game) throws Exception {
        final boolean[] done = new boolean[1];
        AdmobInitManager.getInstance().initSDK(game, "", new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        if (!runUntil(() -> done[0], 2000)) {
            throw new AssertionError("AdMob SDK did not start");
        }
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

    static PlatformWeight waterfall(AdzConfig2 config, int platformId, String ids, int priority) {
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = platformId;
        pw.adzType = config.adzType;
        pw.adIdVals = ids;
        pw.status = 1;
        pw.percent = 100;
        pw.ecpm = 10 - priority;
        pw.priority = priority;
        config.platformConfigs.add(pw);
        return pw;
    }

    /** Runs the main looper (delayed tasks too, the clock advanced in small steps) until cond holds. */
    static boolean runUntil(Callable<Boolean> cond, long maxMillis) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long waited = 0;
        while (waited <= maxMillis) {
            main.idle();
            if (cond.call()) {
                return true;
            }
            Thread.sleep(5);
            main.idleFor(100, TimeUnit.MILLISECONDS);
            waited += 100;
        }
        return cond.call();
    }

    /** The first view of the given class in the tree, or null. */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                V v = find(g.getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The ad report server ("adsup") on loopback: the decoded queries of the report requests. */
    static final class ReportServer {
        static final String REPORT_PATH = "/AdsUpServ/app/upAdsInfo.do";
        private final HttpServer server;
        private final List<Map<String, String>> reports = new ArrayList<>();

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
                if (REPORT_PATH.equals(ex.getRequestURI().getPath())) {
                    synchronized (ReportServer.this) {
                        reports.add(q);
                    }
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
            });
            server.start();
            System.setProperty("appconfig2.NetBaseUrl_adsup", "http://127.0.0.1:" + server.getAddress().getPort());
            NetConfigHelper.getInstance().refreshHosts();
        }

        void stop() {
            server.stop(0);
            System.clearProperty("appconfig2.NetBaseUrl_adsup");
            NetConfigHelper.getInstance().refreshHosts();
        }

        synchronized List<Map<String, String>> reports(int platformId, int upType) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> q : reports) {
                if (String.valueOf(platformId).equals(q.get("platformId")) && String.valueOf(upType).equals(q.get("upType"))) {
                    out.add(q);
                }
            }
            return out;
        }

        boolean reported(int platformId, int upType) {
            return !reports(platformId, upType).isEmpty();
        }

        @Override
        public synchronized String toString() {
            return reports.toString();
        }
    }

    /** What a controller tells the game, in order. */
    static final class Events {
        private final List<String> list = new ArrayList<>();

        synchronized void add(String e) {
            list.add(e);
        }

        synchronized boolean has(String e) {
            return list.contains(e);
        }

        synchronized boolean hasPrefix(String p) {
            for (String e : list) {
                if (e.startsWith(p)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized String toString() {
            return list.toString();
        }

        InterstitialAdListener2 inters() {
            return new InterstitialAdListener2() {
                public void onReceiveAdSuccess() { add("loaded"); }
                public void onReceiveAdFailed(String error) { add("failed:" + error); }
                public void onShowAd() { add("shown"); }
                public void onClickAd() { add("clicked"); }
                public void onCloseAd() { add("closed"); }
            };
        }

        BannerAdListener2 banner() {
            return new BannerAdListener2() {
                public void onReceiveAdSuccess() { add("loaded"); }
                public void onReceiveAdFailed(String error) { add("failed:" + error); }
                public void onShowAd() { add("shown"); }
                public void onClickAd() { add("clicked"); }
                public void onCloseAd() { add("closed"); }
            };
        }

        SplashListener splash() {
            return new SplashListener() {
                public void onReceiveAdSuccess() { add("loaded"); }
                public void onReceiveAdFailed(String error) { add("failed:" + error); }
                public void onShowAd() { add("shown"); }
                public void onClickAd() { add("clicked"); }
                public void onCloseAd() { add("closed"); }
            };
        }

        VideoAdListener video() {
            return new VideoAdListener() {
                public void onVideoAdLoaded() { add("loaded"); }
                public void onVideoAdFailedToLoad(String error) { add("failed:" + error); }
                public void onVideoAdClick() { add("clicked"); }
                public void onVideoStarted() { add("started"); }
                public void onVideoAdClosed() { add("closed"); }
                public void onVideoCompleted() { add("completed"); }
                public void onVideoRewarded(String reward) { add("rewarded"); }
            };
        }
    }
}
