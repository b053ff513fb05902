/*
 * Checks that ErrorMsgManager counts code-0 load errors against the four thresholds of the online
 * setting, and that reaching one makes a single config request. Each test puts a
 * RemoteConfigManager backed by a RecordingQueue into the AdsController singleton by reflection.
 * Any request the manager triggers then lands in the queue's list, where the test counts it
 * instead of sending it. setUp and tearDown both reset the shared rule state. tearDown also clears
 * the injected manager so the next test starts without it.
 */
package com.ads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jh.configmanager.RemoteConfigManager;
import com.jh.sdk.AdsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The error trigger: code-0 load errors are counted against admob_request_error_msg_count
 * ("total,net,connect,fail-load"); reaching a threshold forces one ad-config request.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorMsgManagerTest {

    /**
     * Reported verbatim as an error message; the second test expects repeats of this exact text to
     * count toward the second (net) threshold.
     */
    private static final String NET_ERROR = "net error 网络错误";

    /** Keeps the config requests instead of sending them. */
    static class RecordingQueue extends RequestQueue {
        /**
         * Every request passed to add is appended here in order, and the tests assert on its size.
         */
        final List<Request<?>> sent = new ArrayList<>();

        /**
         * Returns the request without calling super, so nothing is queued for dispatch.
         */
        @Override
        public <T> Request<T> add(Request<T> request) {
            sent.add(request);
            return request;
        }
    }

    private RecordingQueue queue;
    private Field netConfig;

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        queue = new RecordingQueue();
        // netConfigManager is a private field of AdsController, so reflection is needed to point
        // it at the recording queue; setAccessible must run before set.
        netConfig = AdsController.class.getDeclaredField("netConfigManager");
        netConfig.setAccessible(true);
        netConfig.set(AdsController.getInstance(), new RemoteConfigManager(app, queue));
    }

    @After
    public void tearDown() throws Exception {
        // Clearing the field after each test keeps the recording queue from leaking into later
        // tests that use the same singleton.
        netConfig.set(AdsController.getInstance(), null);
        AdsRulesTestSupport.reset();
    }

    private static ErrorMsgManager.ErrorInfo error(int code, String msg) {
        return new ErrorMsgManager.ErrorInfo(code, msg);
    }

    @Test
    public void totalThresholdForcesOneConfigRequest() throws Exception {
        // Total threshold 3 and 0 for the others, which leaves those fields unused. Trace: code-0
        // errors x, y, z raise the total to 1, 2, 3, and the code-3 error in between is skipped,
        // so the request appears only on z.
        AdsRulesTestSupport.online("admob_request_error_msg_count", "3,0,0,0");
        ErrorMsgManager manager = new ErrorMsgManager();
        manager.init();
        manager.reportErrorMsg(error(0, "x"));
        manager.reportErrorMsg(error(3, "no fill"));
        manager.reportErrorMsg(error(0, "y"));
        assertEquals("code 3 is not counted", 0, queue.sent.size());
        manager.reportErrorMsg(error(0, "z"));
        assertEquals(1, queue.sent.size());
        // After the trigger, the error JSON is expected to hold the code-0 total of 3.
        assertTrue(manager.getErrorMsgJson().contains("\"errorCode0\":3"));
        // Three more code-0 errors push past the threshold again, but the queue must still hold
        // exactly one request.
        manager.reportErrorMsg(error(0, "z"));
        manager.reportErrorMsg(error(0, "z"));
        manager.reportErrorMsg(error(0, "z"));
        assertEquals("only once per process", 1, queue.sent.size());
    }

    @Test
    public void successClearsTheRoundAndPerMessageThresholds() throws Exception {
        // Only the second (net) threshold is set, to 2.
        AdsRulesTestSupport.online("admob_request_error_msg_count", "0,2,0,0");
        ErrorMsgManager manager = new ErrorMsgManager();
        manager.init();
        manager.reportErrorMsg(error(0, NET_ERROR));
        // reportAdSuccess is expected to reset the round, so the NET_ERROR before it is dropped.
        // The next NET_ERROR counts 1, the other message leaves it at 1, and the following
        // NET_ERROR reaches 2 and sends the request.
        manager.reportAdSuccess();
        manager.reportErrorMsg(error(0, NET_ERROR));
        manager.reportErrorMsg(error(0, "other"));
        assertEquals(0, queue.sent.size());
        manager.reportErrorMsg(error(0, NET_ERROR));
        assertEquals(1, queue.sent.size());
    }

    @Test
    public void offWithoutAValidSetting() throws Exception {
        // Three fields instead of four make the setting invalid, so ten errors send nothing and
        // the error JSON stays an empty string.
        AdsRulesTestSupport.online("admob_request_error_msg_count", "3,0,0");
        ErrorMsgManager manager = new ErrorMsgManager();
        manager.init();
        for (int i = 0; i < 10; i++) {
            manager.reportErrorMsg(error(0, "x"));
        }
        assertEquals(0, queue.sent.size());
        assertEquals("", manager.getErrorMsgJson());
    }
}
