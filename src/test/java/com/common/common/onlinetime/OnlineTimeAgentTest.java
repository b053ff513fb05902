/*
 * Checks that OnlineTimeAgent counts only foreground seconds and passes each foreground stretch to
 * its callbacks. It also checks that the statistics pipeline later reports the total as app_run
 * and user_time events. The app and a server that records events come from PipelineTestSupport.
 * Robolectric's SystemClock.sleep moves the fake clock instead of waiting. Each test gets a fresh
 * agent by resetting the static instance through reflection.
 */
package com.common.common.onlinetime;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.common.common.statistic.PipelineTestSupport;
import com.common.common.statistic.StatisticsAgent;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Online time: foreground seconds are added to liveTime, reported as app_run with their duration
 * and passed to the callbacks; time spent in background is not counted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class OnlineTimeAgentTest extends PipelineTestSupport {

    @Before
    public void resetOnlineTimeAgent() throws Exception {
        // The agent is a static singleton with a scheduled timer. The old timer is shut down
        // before instance is cleared so a previous test's ticks cannot write into this one.
        Field f = OnlineTimeAgent.class.getDeclaredField("instance");
        f.setAccessible(true);
        OnlineTimeAgent old = (OnlineTimeAgent) f.get(null);
        if (old != null) {
            Field t = OnlineTimeAgent.class.getDeclaredField("timer");
            t.setAccessible(true);
            if (t.get(old) != null) {
                ((ScheduledExecutorService) t.get(old)).shutdownNow();
            }
        }
        f.set(null, null);
    }

    @Test
    public void foregroundSecondsAreAddedReportedAndPassedOn() throws Exception {
        final List<long[]> updates = new ArrayList<>();
        OnlineTimeAgent.init(app);
        // Each update records the pair (total seconds, seconds of the current stretch).
        OnlineTimeAgent.instance().addTimeCallbck((total, cur) -> updates.add(new long[]{total, cur}));

        // Two seconds in the foreground, then background, so liveTime reads 2.
        SystemClock.sleep(2000);
        OnlineTimeAgent.instance().inBackground();
        assertEquals("2", OnlineTimeAgent.instance().getLiveTimeSp());

        SystemClock.sleep(3000); // in background: not counted
        OnlineTimeAgent.instance().inReFront();
        SystemClock.sleep(1000);
        OnlineTimeAgent.instance().inFinish();
        // One more foreground second after returning gives 2 + 1 = 3; the 3 background seconds are
        // not added.
        assertEquals("3", OnlineTimeAgent.instance().getLiveTimeSp());

        // One callback per foreground stretch: (2, 2) on going to background and (3, 1) at finish.
        assertEquals(2, updates.size());
        assertEquals(2L, updates.get(0)[0]);
        assertEquals(2L, updates.get(0)[1]);
        assertEquals(3L, updates.get(1)[0]);
        assertEquals(1L, updates.get(1)[1]);

        // onAppStart triggers the upload, and the wait allows up to 15 seconds for both events to
        // reach the server.
        StatisticsAgent.getInstance().onAppStart(app);
        assertTrue(await(() -> !withEvent(server.getEvents(), "app_run").isEmpty()
                && !withEvent(server.getEvents(), "user_time").isEmpty(), 15000));
        // Durations arrive in milliseconds and may be split over several events, so they are
        // summed: 3 seconds gives 3000.
        for (String event : new String[]{"app_run", "user_time"}) {
            long du = 0;
            for (JsonObject item : withEvent(server.getEvents(), event)) {
                du += item.get("du").getAsLong();
            }
            assertEquals(event, 3000, du);
        }
    }
}
