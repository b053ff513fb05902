package com.common.common.statistic;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.str;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Request statistics: the sampling decision (install ratio against the online share, 20 by
 * default) and what a request's start, success and failure send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RequestStatisticHelperTest extends PipelineTestSupport {

    /**
     * Sets the stored ratio and drops the helper's cached filter, so the next isStatisticEnabled
     * decides again from the new ratio instead of returning a result computed earlier.
     */
    private static void setRatio(int ratio) throws Exception {
        Field r = StatisticConfig.class.getDeclaredField("ratio");
        r.setAccessible(true);
        r.setInt(StatisticConfig.getInstance(), ratio);
        Field f = RequestStatisticHelper.class.getDeclaredField("statisticFilter");
        f.setAccessible(true);
        f.set(RequestStatisticHelper.getInstance(), null);
    }

    @Test
    public void installsAreSampledAtTwentyPercentByDefault() throws Exception {
        // With the default share of 20, ratio 15 falls inside the sampled part and 35 falls
        // outside it.
        setRatio(15);
        assertTrue(RequestStatisticHelper.getInstance().isStatisticEnabled());
        setRatio(35);
        assertFalse(RequestStatisticHelper.getInstance().isStatisticEnabled());
    }

    @Test
    public void theInstallRatioIsDrawnOnceAndKept() throws Exception {
        Field r = StatisticConfig.class.getDeclaredField("ratio");
        r.setAccessible(true);
        // Zero stands for a ratio not drawn yet: getRatio then returns a value in 1..100.
        r.setInt(StatisticConfig.getInstance(), 0);
        int first = StatisticConfig.getInstance().getRatio();
        assertTrue(first >= 1 && first <= 100);
        // Clearing the field again must not lead to a new draw; the same number comes back, so the
        // drawn value is kept somewhere besides this field.
        r.setInt(StatisticConfig.getInstance(), 0);
        assertEquals(first, StatisticConfig.getInstance().getRatio());
    }

    @Test
    public void requestOutcomesAreReported() throws Exception {
        RequestStatisticHelper h = RequestStatisticHelper.getInstance();
        // The start and the success share the id req-1 and the URL; the failure uses its own id
        // req-2 and a duration of 80.
        h.reportStart("http://cfg.example/DbtRemoteConfig/getParameter/obtain", "remotecfg", "req-1");
        h.reportSuccess("http://cfg.example/DbtRemoteConfig/getParameter/obtain", "remotecfg", "req-1", 120);
        h.reportStatusCodeFail("http://ads.example/x", "adscfg", "404", "not found", "req-2", 80);

        // Both pipelines upload: req_statistic_info goes through v1 and the config counters
        // through v2.
        StatisticsAgent.getInstance().onAppStart(app);
        com.common.common.statistic2.StatisticsReporter.getInstance().onAppStart();

        // The wait uses >= 3 rather than == 3, and each map keeps only the last item seen for a
        // status.
        assertTrue(await(() -> withEvent(server.getEvents(), "req_statistic_info").size() >= 3, 15000));
        Map<String, JsonObject> byStatus = new HashMap<>();
        Map<String, JsonObject> items = new HashMap<>();
        for (JsonObject item : withEvent(server.getEvents(), "req_statistic_info")) {
            JsonObject label = JsonParser.parseString(str(item, "label")).getAsJsonObject();
            byStatus.put(label.get("request_status").getAsString(), label);
            items.put(label.get("request_status").getAsString(), item);
        }
        // du carries the duration passed to reportSuccess and reportStatusCodeFail unchanged.
        assertEquals(120, items.get("success").get("du").getAsLong());
        assertEquals(80, items.get("fail").get("du").getAsLong());
        assertEquals("remotecfg", byStatus.get("start").get("bizid").getAsString());
        // The failure's errortype is built from the status code, so "404" becomes status_code_404.
        assertEquals("status_code_404", byStatus.get("fail").get("errortype").getAsString());
        assertEquals("req-2", byStatus.get("fail").get("uuid").getAsString());

        // the remote-config counters go to the real-time pipeline
        assertTrue(await(() -> withEvent(server.getSeqEvents(), "config_net_status_start").size() >= 1
                && withEvent(server.getSeqEvents(), "config_net_status_success").size() >= 1, 15000));
    }
}
