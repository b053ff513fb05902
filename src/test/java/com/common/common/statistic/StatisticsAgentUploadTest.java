package com.common.common.statistic;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.rows;
import static com.common.common.statistic.PipelineTestSupport.str;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event statistics v1 (StatisticsAgent, statistic.db, /EventStatServ/report.do) against the backend
 * stand-in: accumulation, upload and deletion on acceptance, keeping and resending the same batch
 * after a rejection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class StatisticsAgentUploadTest extends PipelineTestSupport {

    @Test
    public void acceptedBatchIsAccumulatedUploadedAndDeleted() throws Exception {
        // The same event and label recorded twice accumulate into one item with times 2, and the
        // two play durations add up to du 2000.
        StatisticsAgent.onEvent("level_start", "3", 1);
        StatisticsAgent.onEvent("level_start", "3", 1);
        StatisticsAgent.onEventDuration("play", "3", 1, 1500);
        StatisticsAgent.onEventDuration("play", "3", 1, 500);
        StatisticsAgent.getInstance().onAppStart(app);

        assertTrue("no v1 report", await(() -> !withEvent(server.getEvents(), "play").isEmpty(), 15000));
        JsonObject report = server.getEventReports().get(0);
        // Every report carries the format version and the app key that the base class configured.
        assertEquals("3.2", str(report, "statVer"));
        assertEquals("test_app_key", str(report, "appId"));

        List<JsonObject> starts = withEvent(server.getEvents(), "level_start");
        assertEquals(1, starts.size());
        assertEquals("3", str(starts.get(0), "label"));
        assertEquals(2, starts.get(0).get("times").getAsInt());
        // accumulated per day: no single event time is sent
        assertFalse(starts.get(0).has("tstamp"));
        JsonObject play = withEvent(server.getEvents(), "play").get(0);
        assertEquals(2000, play.get("du").getAsLong());

        // Deletion follows the handling of the reply, so the rows are polled rather than checked
        // once.
        assertTrue("accepted rows stay", await(() -> rows(app, "statistic.db", "level_start").isEmpty()
                && rows(app, "statistic.db", "play").isEmpty(), 5000));
    }

    @Test
    public void rejectedBatchIsKeptAndResentUnderItsId() throws Exception {
        server.setAccept(false);
        // A null label is accepted here, and onAppBackground is the upload trigger instead of
        // onAppStart.
        StatisticsAgent.onEvent("shop_open", null, 1);
        StatisticsAgent.getInstance().onAppBackground();

        // rejected: the rows stay pending under their batch id and the poll retries every 2 s
        assertTrue("no retry", await(() -> server.getEventReports().size() >= 2, 15000));
        // Index 5 is UPID, in the column order rows() selects.
        List<Object[]> pending = rows(app, "statistic.db", "shop_open");
        assertEquals(1, pending.size());
        assertNotNull("batch id not stored", pending.get(0)[5]);

        server.setAccept(true);
        // Counting from here means only reports sent after acceptance is switched back on can
        // satisfy the wait.
        final int before = server.getEventReports().size();
        assertTrue("not resent", await(() -> server.getEventReports().size() > before, 15000));
        assertTrue("accepted rows stay", await(() -> rows(app, "statistic.db", "shop_open").isEmpty(), 5000));

        Set<String> ids = new HashSet<>();
        for (JsonObject r : server.getEventReports()) {
            // Only reports whose first item is shop_open are counted, which picks out this test's
            // batch.
            if ("shop_open".equals(str(r.getAsJsonArray("data").get(0).getAsJsonObject(), "event"))) {
                ids.add(str(r, "uuid"));
            }
        }
        // Across the rejected sends and the accepted one there is one distinct uuid, and it equals
        // the UPID stored on the pending row.
        assertEquals("a resend must carry the same batch id", 1, ids.size());
        assertEquals(pending.get(0)[5], ids.iterator().next());
    }

    @Test
    public void separateEventsKeepTheirTimeInMilliseconds() throws Exception {
        // With 0, each tap becomes its own item with a tstamp, unlike the accumulated items of the
        // first test. clearConfig in @After removes the property again.
        System.setProperty("appconfig2.isAccumulatedDuration", "0");
        long start = System.currentTimeMillis();
        StatisticsAgent.onEvent("tap", "a", 1);
        StatisticsAgent.onEvent("tap", "a", 1);
        StatisticsAgent.getInstance().onAppStart(app);

        assertTrue(await(() -> withEvent(server.getEvents(), "tap").size() == 2, 15000));
        for (JsonObject item : withEvent(server.getEvents(), "tap")) {
            long tstamp = item.get("tstamp").getAsLong();
            // A time in seconds would be about a thousand times smaller than start and would fail
            // the lower bound.
            assertTrue("tstamp not in ms: " + tstamp, tstamp >= start && tstamp <= System.currentTimeMillis());
        }
    }

    /** A reply that holds a '0' but a non-zero code is a rejection: the rows stay. */
    @Test
    public void replyWithNonZeroCodeIsNotSuccess() throws Exception {
        // Counts every request that reaches the substitute server.
        final AtomicInteger hits = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            hits.incrementAndGet();
            // The status is HTTP 200 but the body has code 10, which the pipeline must treat as a
            // failure.
            byte[] b = "{\"code\":10,\"msg\":\"retry in 0 s\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
            ex.close();
        });
        other.start();
        try {
            PipelineTestSupport.configure("http://127.0.0.1:" + other.getAddress().getPort());
            StatisticsAgent.onEvent("quest", "q1", 1);
            StatisticsAgent.getInstance().onAppStart(app);
            // At least two hits shows a retry after the first reply, and the row must still be
            // present afterwards.
            assertTrue(await(() -> hits.get() >= 2, 15000));
            assertEquals(1, rows(app, "statistic.db", "quest").size());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            other.stop(0);
        }
    }
}
