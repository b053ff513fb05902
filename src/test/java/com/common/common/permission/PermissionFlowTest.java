/*
 * Drives the startup permission flow of PermissionRequestProviderImp and the per-group dialogs of
 * SequentialPermissionRequester on a Robolectric activity, answering each shadowed system dialog
 * by hand. setUp makes the app a game app, sets the launch-day limit to 0, enables startup
 * requests, zeroes the last-request time and every dialog counter, and declares phone, storage and
 * internet. Tests start a flow, then answerAll or answer grants or denies each dialog and forwards
 * the results to the provider or requester, which opens the next group. Assertions read the
 * completion count, the per-permission counters in SharedPreferences, the touch overlay and the
 * tip view. Gate tests change one setting each and expect completion without a dialog.
 */
package com.common.common.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelManager;
import com.common.common.utils.RegionHelper;
import com.common.common.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Startup permission flow of PermissionRequestProviderImp and SequentialPermissionRequester:
 * gates, granted and denied answers, per-permission counters, overlay and tip view.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    /**
     * Every permission whose dialog counter setUp resets, and the full list the requester test
     * asks for.
     */
    private static final String[] ALL = {PHONE, READ, WRITE, FINE, COARSE, AUDIO};
    /**
     * Request code every startup and requester dialog is expected to carry; answerAll asserts it
     * on each round.
     */
    private static final int CODE = 0x0981;

    private Application app;
    private Activity activity;
    private PermissionRequestProviderImp provider;
    /**
     * Incremented by callback on every completion the flow reports; most tests expect exactly one
     * per check.
     */
    private int completes;
    private final PermissionCallback callback = () -> completes++;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field f = UserAppHelper.class.getDeclaredField("app");
        f.setAccessible(true);
        // UserAppHelper is a singleton that can still hold an earlier test's application, so it is
        // pointed at this test's application before the flow reads it.
        if (f.get(UserAppHelper.getInstance()) != app) {
            f.set(UserAppHelper.getInstance(), app);
        }
        UserAppHelper.getInstance().setGameApp(true);
        // The flow reads these appconfig2 system properties as config in these tests. A limit of 0
        // launch days and startNotRequestPermission false keep those two gates open.
        System.setProperty("appconfig2.ConstPermissionLimitDays", "0");
        System.setProperty("appconfig2.startNotRequestPermission", "false");
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        // A last request time of 0 keeps the two-day gate from blocking.
        sp.setLong(PermissionRequestProviderImp.PERMISSION_LAST_REQUEST_TIME, 0L);
        for (String p : ALL) {
            sp.setInt(SequentialPermissionRequester.dialogCountPrefix + p, 0);
        }
        // INTERNET is declared but outside the whitelist, so the startup flow is expected to ask
        // only phone and the storage pair.
        declare(PHONE, READ, WRITE, Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new PermissionRequestProviderImp();
    }

    @After
    public void tearDown() {
        System.clearProperty("appconfig2.ConstPermissionLimitDays");
        System.clearProperty("appconfig2.startNotRequestPermission");
        // clearProperty returns the old value, so the channel manager is re-initialized only when
        // a test set a channel, restoring the default for later tests.
        if (System.clearProperty("appconfig2.UMENG_CHANNEL") != null) {
            ChannelManager.getInstance().init(app);
        }
    }

    // ---- helpers ----

    private void declare(String... permissions) {
        // Replaces the requested permissions in the shadow package info, which the registry is
        // expected to read as the declared list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = permissions;
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private static int count(String permission) {
        return SharedPreferencesUtil.getInstance().getInt(SequentialPermissionRequester.dialogCountPrefix + permission, 0);
    }

    /** Answers the dialog on screen the way MainGameAct forwards it; deny lists the refused ones. */
    private void answer(ShadowActivity.PermissionsRequest request, List<String> deny, Answerable target) {
        // Each asked permission is granted or denied in the shadow application before results are
        // delivered, so permission checks made by the target agree with the results it receives.
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            boolean denied = deny.contains(asked[i]);
            if (denied) {
                shadowOf(app).denyPermissions(asked[i]);
            } else {
                shadowOf(app).grantPermissions(asked[i]);
            }
            results[i] = denied ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        target.onResult(request.requestCode, asked, results);
    }

    private interface Answerable {
        void onResult(int code, String[] permissions, int[] results);
    }

    /** Answers every dialog until no new one appears; returns the asked groups in order. */
    private List<Set<String>> answerAll(List<String> deny, Answerable target) {
        List<Set<String>> groups = new ArrayList<>();
        ShadowActivity.PermissionsRequest previous = null;
        // At most 10 rounds, so a flow that keeps asking cannot loop forever.
        for (int i = 0; i < 10; i++) {
            ShadowActivity.PermissionsRequest request = lastRequest();
            // Compared by identity: the same object means no new dialog opened after the last
            // answer, so the flow has ended.
            if (request == null || request == previous) {
                break;
            }
            assertEquals(CODE, request.requestCode);
            groups.add(new HashSet<>(Arrays.asList(request.requestedPermissions)));
            previous = request;
            // Answering synchronously lets the target open the next group, which the next round
            // finds as the last request.
            answer(request, deny, target);
        }
        return groups;
    }

    private Answerable toProvider() {
        return (code, permissions, results) -> provider.onRequestPermissionsResult(code, permissions, results);
    }

    /** The full-screen view that swallows touches while the flow runs. */
    private View touchBlocker() {
        // The overlay is found by behavior: a non-ViewGroup child of the content frame that
        // consumes a touch down at (1,1). ViewGroup children are skipped.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
            if (!(child instanceof ViewGroup) && child.dispatchTouchEvent(down)) {
                return child;
            }
        }
        return null;
    }

    private void idle() {
        // Runs main-looper tasks due within the next second, such as the overlay's delayed
        // removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Set<String> setOf(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /**
     * Stub request that returns fixed lists and records each onDenied call; an empty array in
     * denied means the request ended with nothing refused.
     */
    private static class RecordingRequest implements PermissionRequest {
        final String[] permissions;
        final String[] extra;
        final List<String[]> denied = new ArrayList<>();

        RecordingRequest(String[] permissions, String[] extra) {
            this.permissions = permissions;
            this.extra = extra;
        }

        @Override
        public String[] getPermissions() {
            return permissions;
        }

        @Override
        public String[] getExtraPermissions() {
            return extra;
        }

        @Override
        public void onDenied(String[] permissionErr) {
            denied.add(permissionErr);
        }
    }

    // ---- registry ----

    @Test
    public void registryListsDeclaredPermissions() {
        // The registry is expected to include the permissions declared in setUp.
        Set<String> listed = new HashSet<>(Arrays.asList(PermissionRegistry.getPermissionArray()));
        assertTrue(listed.containsAll(setOf(PHONE, READ, WRITE)));
        assertTrue(ReplaceManagerTemplate.getInstance() instanceof ReplaceManager);
    }

    // ---- startup flow ----

    @Test
    public void startupAsksOneGroupAtATimeAndCountsGrants() {
        // The stored time is in seconds, so the bounds are taken in seconds, with one second of
        // slack on the upper end.
        long before = System.currentTimeMillis() / 1000;
        provider.checkRequestPermission(activity, callback);

        // No completion until the dialogs are answered, and the overlay stays on screen meanwhile.
        assertEquals(0, completes);
        assertNotNull("overlay blocks touches during the request", touchBlocker());
        // The tip with the permission name is only checked outside the foreign region, and its
        // text must be one of the two group names.
        if (!RegionHelper.isForeign()) {
            int nameId = activity.getResources().getIdentifier("permission_name_tv", "id", activity.getPackageName());
            TextView name = activity.findViewById(nameId);
            assertNotNull(name);
            assertEquals(View.VISIBLE, ((View) name.getParent()).getVisibility());
            assertTrue(Arrays.asList("电话权限", "存储权限").contains(name.getText().toString()));
        }

        List<Set<String>> groups = answerAll(new ArrayList<>(), toProvider());

        // INTERNET is outside the whitelist; the storage pair is one dialog.
        assertEquals(2, groups.size());
        assertTrue(groups.contains(setOf(PHONE)));
        assertTrue(groups.contains(setOf(READ, WRITE)));
        assertEquals(1, completes);
        // Each asked permission counts one dialog whether it is granted or not.
        assertEquals(1, count(PHONE));
        assertEquals(1, count(READ));
        assertEquals(1, count(WRITE));
        long last = SharedPreferencesUtil.getInstance().getLong(PermissionRequestProviderImp.PERMISSION_LAST_REQUEST_TIME, 0L);
        assertTrue(last >= before && last <= System.currentTimeMillis() / 1000 + 1);

        // The overlay goes away only after the looper runs, so it is checked after idle.
        idle();
        assertNull("overlay removed after the flow", touchBlocker());
    }

    @Test
    public void deniedAnswersAreCountedAndNotAskedAgainWithoutRationale() {
        provider.checkRequestPermission(activity, callback);
        // Every permission is denied, but the flow still completes once and each counter still
        // reaches 1.
        answerAll(Arrays.asList(PHONE, READ, WRITE), toProvider());

        assertEquals(1, completes);
        assertEquals(1, count(PHONE));
        assertEquals(1, count(WRITE));

        RecordingRequest req = new RecordingRequest(new String[]{PHONE, READ}, null);
        // After one denial without a rationale, a new requester filters both permissions out. Once
        // the system reports a rationale for PHONE, only PHONE is asked again, while READ stays
        // filtered.
        SequentialPermissionRequester again = new SequentialPermissionRequester(activity, req);
        assertEquals(0, again.getPermissionsToRequest().length);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        assertArrayEquals(new String[]{PHONE}, again.getPermissionsToRequest());
    }

    @Test
    public void requesterReportsOnlyDeniedAndPairsStorageAndLocation() {
        // READ/WRITE and FINE/COARSE are each asked in one dialog, giving 4 groups for 6
        // permissions.
        RecordingRequest req = new RecordingRequest(new String[]{PHONE, READ, WRITE, FINE, COARSE, AUDIO}, null);
        SequentialPermissionRequester requester = new SequentialPermissionRequester(activity, req);
        requester.startRequest();

        List<Set<String>> groups = answerAll(Arrays.asList(PHONE, COARSE), requester::onRequestPermissionsResult);

        assertEquals(4, groups.size());
        assertTrue(groups.containsAll(Arrays.asList(setOf(PHONE), setOf(READ, WRITE), setOf(FINE, COARSE), setOf(AUDIO))));
        // Denials from all groups are collected into a single onDenied call listing only PHONE and
        // COARSE.
        assertEquals(1, req.denied.size());
        assertEquals(setOf(PHONE, COARSE), setOf(req.denied.get(0)));
        for (String p : ALL) {
            assertEquals(p, 1, count(p));
        }
    }

    @Test
    public void resultWithOtherRequestCodeIsIgnored() {
        RecordingRequest req = new RecordingRequest(new String[]{PHONE}, null);
        SequentialPermissionRequester requester = new SequentialPermissionRequester(activity, req);
        requester.startRequest();

        // A foreign request code returns false and changes nothing: no denial is reported and no
        // counter is written.
        assertFalse(requester.onRequestPermissionsResult(100, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(0, req.denied.size());
        assertEquals(0, count(PHONE));
    }

    // ---- gates ----

    private void assertCompletedWithoutAsking() {
        // A skipped flow still completes once, opens no dialog and leaves no overlay after the
        // looper runs.
        assertEquals(1, completes);
        assertNull(lastRequest());
        idle();
        assertNull(touchBlocker());
    }

    @Test
    public void gateGoogleChannelSkips() {
        // A google channel set through the property skips the flow, and tearDown re-inits the
        // channel afterwards.
        System.setProperty("appconfig2.UMENG_CHANNEL", "google_play");
        ChannelManager.getInstance().init(app);
        provider.checkRequestPermission(activity, callback);
        assertCompletedWithoutAsking();
    }

    @Test
    public void gateRecentRequestSkips() {
        // A request 36 hours ago falls inside the skip window.
        SharedPreferencesUtil.getInstance().setLong(PermissionRequestProviderImp.PERMISSION_LAST_REQUEST_TIME,
                System.currentTimeMillis() / 1000 - 36 * 3600);
        provider.checkRequestPermission(activity, callback);
        assertCompletedWithoutAsking();
    }

    @Test
    public void gateRequestOlderThanTwoDaysAsks() {
        // Three days ago is outside the window, so a dialog is shown and completion waits for the
        // answers.
        SharedPreferencesUtil.getInstance().setLong(PermissionRequestProviderImp.PERMISSION_LAST_REQUEST_TIME,
                System.currentTimeMillis() / 1000 - 3 * 24 * 3600);
        provider.checkRequestPermission(activity, callback);
        assertNotNull(lastRequest());
        assertEquals(0, completes);
    }

    @Test
    public void gateStartNotRequestPermissionSkips() {
        System.setProperty("appconfig2.startNotRequestPermission", "true");
        provider.checkRequestPermission(activity, callback);
        assertCompletedWithoutAsking();
    }

    @Test
    public void gateLaunchDaysBelowLimitSkipsAndLaterChecksComplete() {
        // A launch-day limit far above any launch count skips the flow, and a second check again
        // completes at once.
        System.setProperty("appconfig2.ConstPermissionLimitDays", "100000");
        provider.checkRequestPermission(activity, callback);
        assertCompletedWithoutAsking();

        provider.checkRequestPermission(activity, callback);
        assertEquals(2, completes);
    }

    @Test
    public void gateNothingToAskSkips() {
        // All whitelisted declared permissions are already granted, so nothing is left to ask.
        shadowOf(app).grantPermissions(PHONE, READ, WRITE);
        provider.checkRequestPermission(activity, callback);
        assertCompletedWithoutAsking();
    }

    @Test
    public void gateAlreadyRequestedCompletesAtOnce() {
        provider.checkRequestPermission(activity, callback);
        answerAll(new ArrayList<>(), toProvider());
        assertEquals(1, completes);
        // After a full flow, a second check completes at once without opening a dialog, so the
        // last request object stays the same.
        ShadowActivity.PermissionsRequest last = lastRequest();

        provider.checkRequestPermission(activity, callback);
        assertEquals(2, completes);
        assertEquals(last, lastRequest());
    }

    @Test
    public void nonGameAppCompletesAtOnce() {
        // A non-game app completes synchronously without showing any dialog.
        UserAppHelper.getInstance().setGameApp(false);
        provider.checkRequestPermission(activity, callback);
        assertEquals(1, completes);
        assertNull(lastRequest());
    }

    // ---- requestPermission ----

    @Test
    public void requestBeforeStartupCheckEndsWithDenied() {
        // Before any startup check, requestPermission shows no dialog and reports the permissions
        // not yet granted as denied. PHONE is granted, so only AUDIO is reported.
        RecordingRequest req = new RecordingRequest(new String[]{AUDIO, PHONE}, null);
        shadowOf(app).grantPermissions(PHONE);
        provider.requestPermission(req);

        assertEquals(1, req.denied.size());
        assertArrayEquals(new String[]{AUDIO}, req.denied.get(0));
    }

    @Test
    public void requestAfterStartupAsksCallerListAndReportsOnlyItsDenials() {
        provider.checkRequestPermission(activity, callback);
        answerAll(Arrays.asList(PHONE, READ, WRITE), toProvider());
        assertEquals(1, completes);

        // The extra text is expected to be split at the space into the tip's name line and content
        // line.
        RecordingRequest req = new RecordingRequest(new String[]{AUDIO}, new String[]{"录音 用于语音聊天"});
        provider.requestPermission(req);
        ShadowActivity.PermissionsRequest asked = lastRequest();
        assertArrayEquals(new String[]{AUDIO}, asked.requestedPermissions);
        if (!RegionHelper.isForeign()) {
            int nameId = activity.getResources().getIdentifier("permission_name_tv", "id", activity.getPackageName());
            int contentId = activity.getResources().getIdentifier("permission_content_tv", "id", activity.getPackageName());
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The newest tip view is the last one added.
            View tip = null;
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i).findViewById(nameId) != null) {
                    tip = content.getChildAt(i);
                }
            }
            assertNotNull(tip);
            assertEquals("录音", ((TextView) tip.findViewById(nameId)).getText().toString());
            assertEquals("用于语音聊天", ((TextView) tip.findViewById(contentId)).getText().toString());
        }

        // Granted: onDenied is still called once, with an empty array, the AUDIO counter becomes
        // 1, and the startup callback does not run again.
        answer(asked, new ArrayList<>(), toProvider());
        assertEquals(1, req.denied.size());
        assertEquals(0, req.denied.get(0).length);
        assertEquals(1, count(AUDIO));
        assertEquals(1, completes);
    }

    @Test
    public void frequencyLimitedRequestAfterStartupEndsWithDenied() {
        provider.checkRequestPermission(activity, callback);
        answerAll(new ArrayList<>(), toProvider());
        ShadowActivity.PermissionsRequest last = lastRequest();

        RecordingRequest req = new RecordingRequest(new String[]{AUDIO}, null);
        // After the startup flow has run, the frequency-limited variant opens no new dialog and
        // reports AUDIO as denied.
        provider.requestPermissionWithFrequencyLimit(req);

        assertEquals(last, lastRequest());
        assertEquals(1, req.denied.size());
        assertArrayEquals(new String[]{AUDIO}, req.denied.get(0));
    }
}
