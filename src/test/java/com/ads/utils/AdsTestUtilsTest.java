/*
 * Drives the AdsTestUtils singleton through its gates under Robolectric. Each test sets the debug
 * flag and decides whether the APP_TOOLS/<appKey>_AdTest file exists, then calls initTestPlat and
 * setLogView and looks up the panel's views by id. setUp saves AppConfig.debug, clears the
 * singleton by reflection and seeds the selected-platform list. tearDown restores the flag,
 * deletes the marker and clears the singleton again, so that no panel built in one test is reused
 * by the next.
 */
package com.ads.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.common.common.AppConfig;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.utils.ActivityStackManager;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import convent.simulation.management.games.GameAct;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The ad test panel: only a debug (or show-log) build with the APP_TOOLS/&lt;appKey&gt;_AdTest
 * marker gets the button bar, the platform filter and the force-close button.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTestUtilsTest {

    private Application app;
    private boolean debugBefore;
    private File marker;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The flag is static and shared across tests, so it is saved here and put back in
        // tearDown.
        debugBefore = AppConfig.debug;
        freshPanel();
        String appKey = CommonUtil.getAppKey(AppConfig.appKeyConfig.name, app);
        File dir = new File(Environment.getExternalStorageDirectory(), "APP_TOOLS");
        dir.mkdirs();
        marker = new File(dir, appKey + "_AdTest");
        // The selected platforms, as a comma list with a trailing comma. Under it, the debug test
        // expects one probed id to be accepted and another to be refused.
        SharedPreferencesUtil.getInstance().setString("testPlatList", "Admob,Pangle,");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.debug = debugBefore;
        marker.delete();
        freshPanel();
    }

    /**
     * Nulls the private static instance, so the next getInstance builds a new panel.
     */
    private static void freshPanel() throws Exception {
        Field f = AdsTestUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * With the filter off, every probed id is accepted, including 111, which the marker test shows
     * is refused when the filter is active.
     */
    private static void assertFilterOff(AdsTestUtils panel) {
        assertTrue(panel.selectTestPlat(108));
        assertTrue(panel.selectTestPlat(111));
        assertTrue(panel.selectTestPlat(64901));
    }

    @Test
    public void debugBuildWithMarkerFiltersPlatformsAndShowsTheBar() throws Exception {
        AppConfig.debug = true;
        assertTrue(marker.createNewFile());
        AdsTestUtils panel = AdsTestUtils.getInstance();
        panel.initTestPlat(app);
        assertTrue(panel.selectTestPlat(108));
        assertFalse("Vungle is not selected", panel.selectTestPlat(111));
        assertTrue("sub-placement ids map to their platform", panel.selectTestPlat(64901));

        // setLogView attaches the bar to the given activity. The ids checked next are views the
        // test expects it to add.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        panel.setLogView(main);
        assertTrue(panel.isOpenAdsTest);
        assertNotNull(main.findViewById(100001));
        assertNotNull(main.findViewById(100004));
        assertNotNull("platform row", main.findViewById(100008));
    }

    @Test
    public void noMarkerNoPanel() throws Exception {
        AppConfig.debug = true;
        AdsTestUtils panel = AdsTestUtils.getInstance();
        panel.initTestPlat(app);
        assertFilterOff(panel);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        panel.setLogView(main);
        assertFalse(panel.isOpenAdsTest);
        assertNull(main.findViewById(100001));
    }

    @Test
    public void releaseBuildIgnoresTheMarker() throws Exception {
        AppConfig.debug = false;
        assertTrue(marker.createNewFile());
        AdsTestUtils panel = AdsTestUtils.getInstance();
        panel.initTestPlat(app);
        assertFilterOff(panel);
    }

    @Test
    public void forceCloseButtonFinishesAnAdScreen() throws Exception {
        // The activity stack is a process-wide singleton: tie it to this test's application.
        Field stack = ActivityStackManager.class.getDeclaredField("instance");
        stack.setAccessible(true);
        stack.set(null, null);
        // Rebuilds the stack around this test's application right after the reflection reset.
        ActivityStackManager.getInstance(app);
        AppConfig.debug = true;
        assertTrue(marker.createNewFile());
        AdsTestUtils panel = AdsTestUtils.getInstance();
        panel.initTestPlat(app);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        panel.setLogView(main);
        // The callbacks must be registered before the ad activity is created, so that its creation
        // is seen.
        panel.registerActivityLifecycleCallbacks(app);

        Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
        // Lets posted main-looper work run before the close button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View close = ad.getWindow().getDecorView().getRootView().findViewById(200001);
        assertNotNull("close button on the ad screen", close);
        close.performClick();
        assertTrue(ad.isFinishing());
    }

    /**
     * Without debug, ShowLog given as a shipped setting also opens the panel. LogUtil.init runs
     * after the property is set so that it picks the value up, and the finally block clears the
     * property and re-initialises so later tests see the default.
     */
    @Test
    public void showLogWithMarkerOpensThePanelWhenTheGameScreenStartsItsAds() throws Exception {
        AppConfig.debug = false;
        System.setProperty("appconfig2.ShowLog", "true");
        try {
            LogUtil.init(app); // the setting as the app's start reads it
            assertTrue(marker.createNewFile());
            AdsManagerHelper.getInstance().onDestory(); // ads left started by an earlier game screen
            // Only the game screen is created here. The panel views are expected to appear without
            // any direct call to setLogView.
            GameAct game = Robolectric.buildActivity(GameAct.class).setup().get();
            assertNotNull("panel on the game screen", game.findViewById(100001));
            Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("close button on an ad screen", ad.getWindow().getDecorView().findViewById(200001));
        } finally {
            System.clearProperty("appconfig2.ShowLog");
            LogUtil.init(app);
            AdsManagerHelper.getInstance().onDestory();
        }
    }
}
