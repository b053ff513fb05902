package com.common.common.statistic;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.str;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.statistic2.StatisticsReporter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * StatisticReporter, the app's event call: each type reaches its pipeline (1 and 0: v1, 4: v2),
 * parameters become the label, durations the v1 duration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class StatisticReporterTest extends PipelineTestSupport {

    @Test
    public void eventsReachThePipelinesTheirTypesName() throws Exception {
        HashMap<String, Object> level = new HashMap<>();
        level.put("level", 3);
        // Type 1 with 4 as a second type sends the event to both pipelines, and each copy carries
        // level in its label.
        StatisticReporter.reportNewEvent("ad_click", level, 1, 4);

        HashMap<String, Object> run = new HashMap<>();
        // _duration is in seconds, so 20 becomes du 20000 ms; with no other key left, the item has
        // no label at all.
        run.put("_duration", 20);
        StatisticReporter.reportEvent("app_run", run);

        HashMap<String, Object> game = new HashMap<>();
        game.put("count", 2);
        // _duration_ms is passed through as 350 and removed from the label, while count stays in
        // it.
        game.put("_duration_ms", 350L);
        StatisticReporter.reportEvent("game_act", game, 0);

        // A ready-made JSON string is used as the label without change.
        StatisticReporter.reportEvent("web_share", "{\"channel\":\"line\"}", 1);
        // Type 4 alone goes to v2 only.
        StatisticReporter.onEventByType("DBTOnlineConfigStart2", 4);

        StatisticsAgent.getInstance().onAppStart(app);
        StatisticsReporter.getInstance().onAppStart();

        // The waits use == 1 rather than >= 1, so a duplicate upload of any event keeps the wait
        // from passing.
        assertTrue("v1 incomplete", await(() -> withEvent(server.getEvents(), "ad_click").size() == 1
                && withEvent(server.getEvents(), "app_run").size() == 1
                && withEvent(server.getEvents(), "game_act").size() == 1
                && withEvent(server.getEvents(), "web_share").size() == 1, 15000));
        assertTrue("v2 incomplete", await(() -> withEvent(server.getSeqEvents(), "ad_click").size() == 1
                && withEvent(server.getSeqEvents(), "DBTOnlineConfigStart2").size() == 1, 15000));

        assertEquals(3, JsonParser.parseString(str(withEvent(server.getEvents(), "ad_click").get(0), "label"))
                .getAsJsonObject().get("level").getAsInt());
        assertEquals(3, JsonParser.parseString(str(withEvent(server.getSeqEvents(), "ad_click").get(0), "label"))
                .getAsJsonObject().get("level").getAsInt());

        JsonObject appRun = withEvent(server.getEvents(), "app_run").get(0);
        assertNull("the duration is not a label", str(appRun, "label"));
        assertEquals(20000, appRun.get("du").getAsLong());

        JsonObject gameAct = withEvent(server.getEvents(), "game_act").get(0);
        assertEquals(350, gameAct.get("du").getAsLong());
        assertFalse(str(gameAct, "label").contains("_duration_ms"));

        assertEquals("line", JsonParser.parseString(str(withEvent(server.getEvents(), "web_share").get(0), "label"))
                .getAsJsonObject().get("channel").getAsString());

        // type 4 only: not in v1; types 1 and 0 only: not in v2
        assertTrue(withEvent(server.getEvents(), "DBTOnlineConfigStart2").isEmpty());
        assertTrue(withEvent(server.getSeqEvents(), "app_run").isEmpty());
        assertTrue(withEvent(server.getSeqEvents(), "web_share").isEmpty());
    }
}
