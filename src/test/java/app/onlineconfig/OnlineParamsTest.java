/*
 * Exercises online parameters against BackendServer, started once on a free port and reset before
 * each test. Each test first forgets the OnlineConfigManager singleton by reflection and clears
 * its preferences, so it starts like a new process with no cache. The tests start syncing through
 * OnlineParams.start, wait on the server's recorded requests and callbacks, and read results
 * through OnlineParams or the stored JSON cache. The schedule tests look inside the manager's
 * executors, peeking at the delay of the next queued run or driving a sync task by hand on a
 * worker thread.
 */
package app.onlineconfig;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * Online parameters against the backend stand-in: fetch, cache, read-back, and the sync schedule
 * of OnlineConfigManager (retry after 5 s, 30 min pause after 10 failures, re-sync 30 min after a
 * success, a restart replaces the running schedule).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OnlineParamsTest {

    /**
     * Request times are looked up by this path to measure the retry gap.
     */
    private static final String OBTAIN = BackendServer.PATH_ONLINE;
    /**
     * 1,800,000 ms; schedule checks accept a delay within the last minute before it, since time
     * passes between scheduling and the check.
     */
    private static final long HALF_HOUR = 30L * 60 * 1000;

    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the one server serves every test of the
        // class.
        server = BackendServer.start(0).setAsBaseUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes do not inherit this class's base URL.
        System.clearProperty("appconfig2.NetBaseUrl");
    }

    @Before
    public void setUp() throws Exception {
        // Forgetting the manager before init means any manager found next was created by this
        // init.
        dropManager();
        app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        // when the app's start-up already began a sync: stop it and let its request land first
        if (dropManager()) {
            // The condition never holds, so this is a plain 500 ms wait.
            await(() -> false, 500);
        }
        // Resetting after the wait drops the stray start-up request from the counts the test
        // reads.
        server.reset();
        // commit writes at once, so the cache is empty before the test starts its own sync.
        app.getSharedPreferences(OnlineConfigManager.SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @After
    public void tearDown() throws Exception {
        // Stops schedule threads so a pending retry or re-sync cannot hit the server during the
        // next test.
        dropManager();
    }

    @Test
    public void fetchedParamsAreCachedAndReadBack() throws Exception {
        server.setParam("eventfreq_s", "45");
        server.setParam("given_gift", "1");

        OnlineParams.start(app);

        assertTrue("params not fetched", await(() -> "45".equals(OnlineParams.getParam("eventfreq_s")), 15000));
        assertEquals("1", OnlineParams.getValue("given_gift"));
        assertEquals("1", OnlineParams.getString("given_gift"));
        // An unknown parameter reads as an empty string, not null.
        assertEquals("", OnlineParams.getParam("no_such_param"));

        // The first sync's body carries _pkg and asks for client callbacks.
        JsonObject request = server.getOnlineRequests().get(0);
        assertTrue(request.has("_pkg"));
        assertTrue(request.get("client_callback").getAsBoolean());

        JsonObject cached = cachedJson();
        assertEquals("45", cached.get("eventfreq_s").getAsString());
        assertEquals("1", cached.get("given_gift").getAsString());

        // a new process reads the cache back without any request
        int requests = server.getOnlineRequests().size();
        // After forgetting the manager the value still comes from the stored cache, and the
        // request count shows no fetch was made for it.
        dropManager();
        assertEquals("45", OnlineParams.getParam("eventfreq_s"));
        assertEquals(requests, server.getOnlineRequests().size());
    }

    @Test
    public void abKeysGoBackOnTheFirstSyncThenEachWithItsEvent() throws Exception {
        server.setAbValue("ab_chapel_ui", "{\"abId\":\"1\",\"group\":\"a\"}");
        server.setAbValue("level_5", "{\"abId\":\"2\",\"group\":\"b\"}");
        server.setAbValue("exit_dialog", "{\"abId\":\"3\",\"group\":\"a\"}");
        OnlineParams.start(app);
        final OnlineConfigManager m = OnlineConfigManager.getInstance();
        // The first sync posts one callback for each of the three A/B keys.
        assertTrue("A/B callbacks " + server.getCallbacks(), await(() -> server.getCallbacks().size() == 3, 15000));

        // a re-sync refreshes the keys and posts none of them
        final int before = server.getOnlineRequests().size();
        // scheduleSync answers true when it set a sync going; waiting until syncing is false
        // ensures its reply was handled before the count is read.
        assertTrue(m.scheduleSync());
        assertTrue(await(() -> server.getOnlineRequests().size() > before && !m.syncing, 15000));

        // the game's event of a key posts that key's callback alone
        BaseActivityHelper.onNewEvent("level_5");
        await(() -> server.getCallbacks().size() > 3, 15000);
        // The extra pump gives any further callback time to arrive, so exactly 4 proves only the
        // level_5 key, abId 2, was posted.
        pump(500);
        List<JsonObject> callbacks = server.getCallbacks();
        assertEquals(callbacks.toString(), 4, callbacks.size());
        assertEquals("2", callbacks.get(3).get("abId").getAsString());
    }

    @Test
    public void failedFetchKeepsCache() throws Exception {
        server.setParam("k", "v1");
        OnlineParams.start(app);
        final OnlineConfigManager m = OnlineConfigManager.getInstance();
        assertTrue(await(() -> m.isSyncSucceeded() && !m.syncing, 15000));
        assertEquals("v1", OnlineParams.getParam("k"));

        server.setParam("k", "v2");
        // The refused re-sync must leave v1 in memory, in the cache and in a fresh manager; v2
        // never lands.
        server.setAccept(false);
        final int before = server.getOnlineRequests().size();
        assertTrue(m.scheduleSync());
        assertTrue(await(() -> server.getOnlineRequests().size() > before && !m.syncing, 15000));

        assertEquals("v1", OnlineParams.getParam("k"));
        assertEquals("v1", cachedJson().get("k").getAsString());
        dropManager();
        assertEquals("v1", OnlineParams.getParam("k"));
    }

    @Test
    public void unchangedSetAnsweredSameKeepsCache() throws Exception {
        server.setParam("k", "v");
        OnlineParams.start(app);
        OnlineConfigManager m = OnlineConfigManager.getInstance();
        assertTrue(await(m::isSyncSucceeded, 15000));
        // A successful sync leaves a request hash, while the first request had none to send as
        // cache_code.
        String hash = m.getRequestHash();
        assertNotNull(hash);
        assertFalse(server.getOnlineRequests().get(0).has("cache_code"));

        // next process: it sends the stored hash, the server answers "same", the cache stays
        dropManager();
        OnlineParams.start(app);
        final OnlineConfigManager next = OnlineConfigManager.getInstance();
        assertNotSame(m, next);
        assertTrue(await(next::isSyncSucceeded, 15000));

        List<JsonObject> requests = server.getOnlineRequests();
        assertEquals(2, requests.size());
        // The second process sends the stored hash as cache_code; after a "same" answer the cache
        // keeps k and holds no resultCache entry.
        assertEquals(hash, requests.get(1).get("cache_code").getAsString());
        assertEquals("v", OnlineParams.getParam("k"));
        JsonObject cached = cachedJson();
        assertEquals("v", cached.get("k").getAsString());
        assertFalse(cached.has("resultCache"));
    }

    @Test
    public void failedFetchIsRetriedAfterFiveSeconds() throws Exception {
        server.setAccept(false);
        OnlineParams.start(app);

        assertTrue("no retry", await(() -> server.getRequestTimes(OBTAIN).size() >= 2, 12000));
        List<Long> times = server.getRequestTimes(OBTAIN);
        long gap = times.get(1) - times.get(0);
        // A window of 4.5 to 8 s brackets the 5 s retry while allowing for slow request handling;
        // nothing is cached, so k reads empty.
        assertTrue("gap " + gap, gap >= 4500 && gap < 8000);
        assertEquals("", OnlineParams.getParam("k"));
    }

    @Test
    public void successResyncsAfterHalfAnHour() throws Exception {
        server.setParam("k", "v");
        OnlineParams.start(app);
        OnlineConfigManager m = OnlineConfigManager.getInstance();
        assertTrue(await(m::isSyncSucceeded, 15000));

        long delay = nextRunDelay(m.scheduler);
        // After a success the only queued run is the re-sync half an hour later, and no second
        // request has been made yet.
        assertTrue("delay " + delay, delay > HALF_HOUR - 60000 && delay <= HALF_HOUR);
        assertEquals(1, server.getOnlineRequests().size());
    }

    @Test
    public void tenFailuresPauseHalfAnHour() throws Exception {
        server.setAccept(false);
        RequestQueue queue = Volley.newRequestQueue(app);
        final OnlineConfigManager m = OnlineConfigManager.init(app, queue);
        ScheduledExecutorService own = Executors.newSingleThreadScheduledExecutor();
        // The task is built on m with its own executor, so the failure count lives in m while
        // m.scheduler stays separate from own.
        final OnlineConfigManager.OnlineConfigSyncTask task =
                m.new OnlineConfigSyncTask(own, app, queue, new HashMap<String, Object>());

        runOnWorker(task, 9);
        assertEquals(9, server.getOnlineRequests().size());
        assertFalse(own.isShutdown());
        // Nine failures neither stop the task's executor nor set up a pause schedule.
        assertNull(m.scheduler);

        runOnWorker(task, 1);
        assertEquals(10, server.getOnlineRequests().size());
        assertTrue(own.isShutdown());
        assertNotNull(m.scheduler);
        long delay = nextRunDelay(m.scheduler);
        // The tenth failure shuts the task's executor and sets m.scheduler with a single run half
        // an hour out.
        assertTrue("delay " + delay, delay > HALF_HOUR - 60000 && delay <= HALF_HOUR);
    }

    @Test
    public void restartReplacesRunningSchedule() throws Exception {
        server.setAccept(false);
        OnlineParams.start(app);
        ScheduledExecutorService first = OnlineConfigManager.getInstance().scheduler;
        OnlineParams.start(app);
        ScheduledExecutorService second = OnlineConfigManager.getInstance().scheduler;

        assertNotSame(first, second);
        // The second start shuts the first schedule down and runs a new one.
        assertTrue(first.isShutdown());
        assertFalse(second.isShutdown());
    }

    // ------------------------------------------------------------------

    private JsonObject cachedJson() {
        String json = app.getSharedPreferences(OnlineConfigManager.SP_NAME, Context.MODE_PRIVATE)
                .getString(OnlineConfigManager.CACHE_KEY, "");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static long nextRunDelay(ScheduledExecutorService s) {
        // The queue of a ScheduledThreadPoolExecutor is ordered by delay, so its head is the
        // earliest run; a different executor type fails the cast.
        ScheduledFuture<?> next = (ScheduledFuture<?>) ((ScheduledThreadPoolExecutor) s).getQueue().peek();
        assertNotNull("nothing scheduled", next);
        return next.getDelay(TimeUnit.MILLISECONDS);
    }

    /** Runs the task n times off the main thread, which keeps delivering Volley replies. */
    private static void runOnWorker(final Runnable task, final int n) throws Exception {
        Thread t = new Thread(() -> {
            for (int i = 0; i < n; i++) {
                // The runs go one after another on the same thread, so each sync finishes before
                // the next starts.
                task.run();
            }
        });
        t.start();
        // Awaiting on the main thread keeps replies flowing; 60 s bounds the wait on a hung task.
        assertTrue("sync task hangs", await(() -> !t.isAlive(), 60000));
    }

    /** Stops the schedule of the current manager and forgets it, as a new process would start; true if one ran. */
    private static boolean dropManager() throws Exception {
        Field f = OnlineConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        OnlineConfigManager m = (OnlineConfigManager) f.get(null);
        boolean running = m != null && m.scheduler != null;
        if (running) {
            // shutdownNow also interrupts a sync in progress, not just queued runs.
            m.scheduler.shutdownNow();
        }
        // Clearing the static instance makes the next access build a new manager, which reads the
        // cache afresh.
        f.set(null, null);
        return running;
    }
}
