package com.common.common.statistic2;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.rows;
import static com.common.common.statistic.PipelineTestSupport.str;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.statistic.PipelineTestSupport;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Event statistics v2 (StatisticsReporter, statistic2.db, /EventStatSeqRTServ/report.do) against
 * the backend stand-in: every event is its own row, accepted rows are deleted, rejected ones are
 * resent under the same batch id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class StatisticsReporterUploadTest extends PipelineTestSupport {

    @Test
    public void everyEventIsSentAsItsOwnRowAndDeletedWhenAccepted() throws Exception {
        // recorded faster than the clock ticks: each one must still be its own row
        for (int i = 0; i < 30; i++) {
            // Each label differs by i, so 30 distinct labels show that no row replaced another.
            StatisticsReporter.onEvent("step", "{\"i\":" + i + "}");
        }
        StatisticsReporter.getInstance().onAppStart();

        assertTrue("events lost",
                await(() -> withEvent(server.getSeqEvents(), "step").size() == 30, 15000));
        JsonObject report = server.getSeqEventReports().get(0);
        assertEquals("3.1", str(report, "statVer"));
        // 1_000_000_000_000 acts as a millisecond bound: a current time in seconds stays far below
        // it.
        assertTrue(report.get("timeSp").getAsLong() > 1_000_000_000_000L);
        List<JsonObject> items = withEvent(server.getSeqEvents(), "step");
        Set<String> labels = new HashSet<>();
        for (JsonObject item : items) {
            labels.add(str(item, "label"));
            assertTrue(item.get("tstamp").getAsLong() > 1_000_000_000_000L);
            // local bookkeeping stays local
            assertTrue(!item.has("uuid") && !item.has("status") && !item.has("upid"));
        }
        assertEquals(30, labels.size());
        // Accepted rows are deleted after the reply is handled, so the table is polled until it is
        // empty.
        assertTrue("accepted rows stay", await(() -> rows(app, "statistic2.db", "step").isEmpty(), 5000));
    }

    @Test
    public void rejectedBatchIsResentUnderItsId() throws Exception {
        server.setAccept(false);
        StatisticsReporter.onEvent("buy", "gem");
        StatisticsReporter.getInstance().onAppBackground();

        assertTrue("no retry", await(() -> server.getSeqEventReports().size() >= 2, 15000));
        assertEquals(1, rows(app, "statistic2.db", "buy").size());

        server.setAccept(true);
        final int before = server.getSeqEventReports().size();
        assertTrue(await(() -> server.getSeqEventReports().size() > before, 15000));
        assertTrue("accepted rows stay", await(() -> rows(app, "statistic2.db", "buy").isEmpty(), 5000));
        Set<String> ids = new HashSet<>();
        for (JsonObject r : server.getSeqEventReports()) {
            // Counts buy items per report; every report that has one must hold exactly one, so a
            // resend never duplicates the row.
            int buys = 0;
            for (com.google.gson.JsonElement e : r.getAsJsonArray("data")) {
                if ("buy".equals(str(e.getAsJsonObject(), "event"))) {
                    buys++;
                }
            }
            if (buys > 0) {
                assertEquals("one row, sent once per report", 1, buys);
                ids.add(str(r, "uuid"));
            }
        }
        // Every report carrying buy shares one uuid.
        assertEquals("a resend must carry the same batch id", 1, ids.size());
    }
}
