package com.ixnovio.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adv.core.AdsClassLoader;
import com.jh.sdk.AdsController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import convent.simulation.management.games.GameAct;

/**
 * Shared set-up: the game screen as the adapters' activity, the adapter classes registered as AdsClassLoader
 * lists them, a way to run the main looper until something holds, and a record of what a controller tells the
 * game.
 */
final class AdsTestSupport {
    private AdsTestSupport() {
    }

    static Activity gameScreen() {
        AdsController.getInstance().getAdapterClass().putAll(AdsClassLoader.getAdapterClass());
        Activity act = Robolectric.buildActivity(GameAct.class).setup().get();
        com.common.common.UserAppHelper.getInstance().setMainAct(act);
        return act;
    }

    /** The device is on Wi-Fi with internet (the API ads are requested only online). */
    static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper (delayed tasks in 100 ms steps) until cond holds or maxMillis have passed. */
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

    /** Every view under root (root included) of the given class. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(find(g.getChildAt(i), type));
            }
        }
        return out;
    }

    /** What a controller told the game, in order. */
    static class Events {
        final List<String> list = new ArrayList<>();

        synchronized void add(String e) {
            list.add(e);
        }

        synchronized boolean has(String e) {
            return list.contains(e);
        }

        synchronized int count(String e) {
            int n = 0;
            for (String s : list) {
                if (s.equals(e)) {
                    n++;
                }
            }
            return n;
        }

        @Override
        public synchronized String toString() {
            return list.toString();
        }
    }
}
