package com.common.common.statistic;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.str;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * Attribution key events: the bvcfg config is fetched (and kept for when the server refuses),
 * ordinary events reported through StatisticReporter count towards its conditions, and the key
 * event is sent once into the event statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class AttributionEventReportTest extends PipelineTestSupport {

    /**
     * One rule: key_level5 fires when level_up has been seen twice with level >= 5. The count and
     * the comparator value are strings, as the server sends them.
     */
    private static final String CONFIG = "{\"ver\":1,\"dt\":\"20240601\",\"data\":[{\"key_event\":\"key_level5\","
            + "\"conditions\":{\"events\":[{\"event_name\":\"level_up\","
            + "\"event_condition\":{\"type\":\"count\",\"value\":\"2\"},"
            + "\"args\":[{\"name\":\"level\",\"comparator\":{\"type\":\"number\",\"operator\":\">=\",\"value\":\"5\"}}]}]}}]}";

    @Before
    public void resetAttribution() throws Exception {
        // ready is compared with Boolean.TRUE below, so null counts as not ready, and every test
        // waits for it to turn TRUE again.
        setField("ready", null);
        setField("config", null);
        setField("eventIndex", null);
        setField("prefs", null);
    }

    /**
     * getDeclaredField throws NoSuchFieldException if a private field is renamed, so a rename
     * fails the test in setup rather than silently.
     */
    private static void setField(String name, Object value) throws Exception {
        Field f = AttributionEventReport.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(AttributionEventReport.getInstance(), value);
    }

    private static Object field(String name) throws Exception {
        Field f = AttributionEventReport.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(AttributionEventReport.getInstance());
    }

    /**
     * Reports one level_up of type 1 with the level as its only parameter, the same call an app
     * makes, so the counting happens inside StatisticReporter.
     */
    private static void levelUp(int level) {
        HashMap<String, Object> p = new HashMap<>();
        p.put("level", level);
        StatisticReporter.reportEvent("level_up", p, 1);
    }

    @Test
    public void keyEventIsSentOnceWhenItsConditionsAreMet() throws Exception {
        server.setAttributionConfig(CONFIG);
        AttributionEventReport.getInstance().requestConfig();
        // The config reply is delivered on the main looper, which await idles between checks; 15 s
        // is an upper bound, not the expected time.
        assertTrue("config not loaded", await(() -> Boolean.TRUE.equals(field("ready")), 15000));
        assertFalse(server.getAttributionRequests().isEmpty());

        // Trace: 3 fails >= 5 (count 0), 5 matches (count 1), 6 matches (count 2, the rule's
        // value, so the key event is recorded), and 7 matches after the key event is already sent,
        // so exactly one attribution_event is expected.
        levelUp(3); // does not match level >= 5
        levelUp(5);
        levelUp(6); // second match: key event
        levelUp(7); // already met

        // Starting the app triggers the v1 upload that carries both the ordinary events and the
        // key event.
        StatisticsAgent.getInstance().onAppStart(app);
        // Waiting for level_up as well means the batch with the ordinary events has arrived, so
        // the attribution_event count below is taken after the upload.
        assertTrue(await(() -> !withEvent(server.getEvents(), "attribution_event").isEmpty()
                && !withEvent(server.getEvents(), "level_up").isEmpty(), 15000));
        List<JsonObject> sent = withEvent(server.getEvents(), "attribution_event");
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).get("times").getAsInt());
        // The label is itself a JSON string, and the key event's name sits inside it.
        assertEquals("key_level5", JsonParser.parseString(str(sent.get(0), "label")).getAsJsonObject()
                .get("name").getAsString());
    }

    @Test
    public void theCachedConfigIsUsedWhenTheServerRefuses() throws Exception {
        server.setAttributionConfig(CONFIG);
        AttributionEventReport.getInstance().requestConfig();
        assertTrue(await(() -> Boolean.TRUE.equals(field("ready")), 15000));
        // The first successful fetch stores the raw config text under this preference key,
        // unchanged.
        assertEquals(CONFIG, SharedPreferencesUtil.getInstance().getString("dbt_Attribution_cache", ""));

        // With ready reset and requests refused, the next requestConfig fails at the server, so
        // ready can only turn TRUE from the cached text.
        setField("ready", null);
        server.setAccept(false);
        int before = server.getAttributionRequests().size();
        AttributionEventReport.getInstance().requestConfig();
        assertTrue("cache not used", await(() -> Boolean.TRUE.equals(field("ready")), 15000));
        // The request did reach the server, so readiness came from the cache after a refusal, not
        // from skipping the fetch.
        assertTrue(server.getAttributionRequests().size() > before);
    }

    @Test
    public void decimalPropertyMatchesAnEqualNumberCondition() throws Exception {
        // Count 1 and operator '=' against "5": a single matching event is enough to fire the key
        // event.
        server.setAttributionConfig("{\"ver\":1,\"dt\":\"20240601\",\"data\":[{\"key_event\":\"key_level5\","
                + "\"conditions\":{\"events\":[{\"event_name\":\"level_up\","
                + "\"event_condition\":{\"type\":\"count\",\"value\":\"1\"},"
                + "\"args\":[{\"name\":\"level\",\"comparator\":{\"type\":\"number\",\"operator\":\"=\",\"value\":\"5\"}}]}]}}]}");
        AttributionEventReport.getInstance().requestConfig();
        assertTrue("config not loaded", await(() -> Boolean.TRUE.equals(field("ready")), 15000));

        HashMap<String, Object> p = new HashMap<>();
        // A Double 5.0 compared with the string "5": the match must be numeric, because "5.0" and
        // "5" differ as text.
        p.put("level", 5.0);
        StatisticReporter.reportEvent("level_up", p, 1);

        StatisticsAgent.getInstance().onAppStart(app);
        assertTrue(await(() -> !withEvent(server.getEvents(), "attribution_event").isEmpty(), 15000));
    }
}
