/*
 * Checks AdsNetController's offline hold under Robolectric. Each test fakes total memory and the
 * active network through shadows, gives addTimeTask a callback that counts its runs, and advances
 * the main looper so that held rechecks can fire. Online parameters come from AdsRulesTestSupport,
 * and its reset runs before and after each test so values do not leak between tests. The expected
 * counts show when a task is held, when it runs at once, and that a key queued twice runs once.
 */
package com.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.common.common.net.NetStateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Offline hold: on a low-memory device without network an ad load is held and rechecked every
 * net_controller_time (10 s by default) until the network is back; otherwise it goes on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsNetControllerTest {

    /**
     * Bytes in a gigabyte, kept as a long so that gb * GB stays exact above int range (8 GB is
     * 2^33 bytes).
     */
    private static final long GB = 1024L * 1024 * 1024;
    private Application app;
    /**
     * The network info Robolectric reports as active at start-up. network(true) restores it after
     * a test has set the active network to null.
     */
    private android.net.NetworkInfo online;

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
    }

    @After
    public void tearDown() throws Exception {
        AdsRulesTestSupport.reset();
    }

    /**
     * Fakes total device memory. The tests use 2 GB below the default line and 4 GB or 8 GB above
     * it.
     */
    private void memoryGb(long gb) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = gb * GB;
        shadowOf(am).setMemoryInfo(mi);
    }

    /**
     * Switches the shadow connectivity between the saved online info and none. Going online also
     * registers internet and Wi-Fi capabilities for the active network. The closing assertion
     * makes a mismatch with NetStateUtil fail here rather than show up as a wrong load count.
     */
    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
        if (on) {
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        assertEquals(on, NetStateUtil.getInstance().isConnected(app));
    }

    /** A timed load that counts its runs. */
    private static AdsNetController.TimeDownCallback counting(final AtomicInteger loads) {
        return new AdsNetController.TimeDownCallback() {
            @Override
            public void taskTimeDown() {
                loads.incrementAndGet();
            }
        };
    }

    /**
     * Advances the main looper's simulated clock by whole seconds and runs the tasks that fall
     * due. The held rechecks in these tests fire only through this.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * With a 10 s recheck, 2 GB of memory and no network, nothing runs by 9 s, and the round at 10
     * s finds the network still down and holds the load again. After going online, the round at 20
     * s runs the load once, although the key "held" was added twice. A further 30 s brings no
     * extra run.
     */
    @Test
    public void lowMemoryOfflineLoadIsHeldUntilTheNetworkReturns() throws Exception {
        AdsRulesTestSupport.online("net_controller_time", "10");
        memoryGb(2);
        network(false);
        final AtomicInteger loads = new AtomicInteger();
        AdsNetController.TimeDownCallback load = counting(loads);
        AdsNetController.getInstance().addTimeTask("held", load);
        AdsNetController.getInstance().addTimeTask("held", load);
        idle(9);
        assertEquals(0, loads.get());
        idle(1);
        assertEquals("still offline: held for another round", 0, loads.get());

        network(true);
        idle(10);
        assertEquals("one load, though asked twice", 1, loads.get());
        idle(30);
        assertEquals(1, loads.get());
    }

    /**
     * Either condition alone lets the load run inside addTimeTask itself, with no looper idle:
     * first 2 GB online, then 8 GB offline.
     */
    @Test
    public void loadGoesOnAtOnceWithNetworkOrEnoughMemory() {
        final AtomicInteger loads = new AtomicInteger();
        AdsNetController.TimeDownCallback load = counting(loads);
        memoryGb(2);
        network(true);
        AdsNetController.getInstance().addTimeTask("online", load);
        assertEquals(1, loads.get());

        memoryGb(8);
        network(false);
        AdsNetController.getInstance().addTimeTask("bigDevice", load);
        assertEquals(2, loads.get());
    }

    /**
     * Offline with 4 GB, the load runs at once under the default threshold. With no_request_memory
     * set to 4, the same 4 GB is held, so a device at exactly the threshold is held. The 3 s
     * recheck then runs the load once the network is back.
     */
    @Test
    public void onlineParamsSetTheThresholdAndTheRecheckTime() throws Exception {
        memoryGb(4);
        network(false);
        final AtomicInteger loads = new AtomicInteger();
        AdsNetController.TimeDownCallback load = counting(loads);
        AdsNetController.getInstance().addTimeTask("fourGb", load);
        assertEquals("4 GB is above the default 3 GB line", 1, loads.get());

        AdsRulesTestSupport.online("no_request_memory", "4");
        AdsRulesTestSupport.online("net_controller_time", "3");
        AdsNetController.getInstance().addTimeTask("fourGbHeld", load);
        assertEquals(1, loads.get());
        network(true);
        idle(3);
        assertEquals(2, loads.get());

        AdsRulesTestSupport.online("no_request_memory", "0");
        network(false);
        AdsNetController.getInstance().addTimeTask("checkOff", load);
        assertEquals("0 turns the hold off", 3, loads.get());
    }
}
