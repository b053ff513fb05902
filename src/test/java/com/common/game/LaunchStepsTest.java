/*
 * Drives the launch activity under Robolectric against a local backend that serves the online
 * parameters, and checks which step holds the player before the game activity opens. One backend
 * runs for the whole class. Before each test its values are cleared and the app refetches until
 * both ForceUpgrade and age_control read empty. After each test the upgrade provider's cached
 * fields are nulled and the default locale is restored. A test sets what it needs with online,
 * launches, then checks the latest dialog and which activity was started, if any.
 */
package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.common.common.UserApp;
import com.common.common.utils.SharedPreferencesUtil;
import com.wedobest.dl.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.Locale;

import app.onlineconfig.OnlineParams;
import backend.BackendServer;
import bootstrap.AppBootstrap;
import com.common.route.upgrade.ForceUpdateProvider;
import convent.simulation.management.games.AppStart;
import convent.simulation.management.games.GameAct;
import convent.simulation.management.games.StartAct;
import dialog.AgeDialog;
import dialog.ForceUpdateDialog;

/** The launcher's steps, with online values from the backend stand-in: consent, age question, forced upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LaunchStepsTest {

    /**
     * Shared by every test and only reset in setUp, never restarted, so only its values change
     * between tests.
     */
    private static BackendServer backend;
    private Locale savedLocale;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0).setAsBaseUrl();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Each test starts from a backend with no online values, fetched afresh (the app keeps the last ones). */
    @Before
    public void setUp() throws Exception {
        savedLocale = Locale.getDefault();
        backend.reset();
        OnlineParams.start(RuntimeEnvironment.getApplication());
        // Polls for up to ten seconds, idling the main looper so the fetch can deliver; if both
        // keys have not emptied by then, the test still runs with whatever values remain.
        long end = System.currentTimeMillis() + 10000;
        while (!(OnlineParams.getParam("ForceUpgrade").isEmpty() && OnlineParams.getParam("age_control").isEmpty())
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The upgrade check keeps its online value for the process; each test is a fresh launch. */
    @After
    public void tearDown() throws Exception {
        Locale.setDefault(savedLocale);
        // Both fields are cleared by reflection so the next launch reads the upgrade flag again
        // instead of the value cached in this process; if either field were renamed,
        // getDeclaredField would throw and fail the test here.
        Object upgrade = AppBootstrap.getInstance().getProvider(ForceUpdateProvider.class);
        for (String name : new String[] {"forceUpgradeFlag", "updateDialog"}) {
            Field f = upgrade.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(upgrade, null);
        }
    }

    /** Sets online values on the backend and lets the app fetch them, as at a start. */
    private static void online(String key, String value) throws Exception {
        backend.setParam(key, value);
        OnlineParams.start(RuntimeEnvironment.getApplication());
        // Blocks until the app reports the fetched value, so a launch made after online sees it; a
        // mismatch fails the calling test before anything is launched.
        assertEquals(value, AppStart.awaitOnlineParam(key));
    }

    private static StartAct launch() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // Runs the work the launch posted to the main looper, so any dialog it opens is already
        // showing when the caller looks.
        ShadowLooper.idleMainLooper();
        return start;
    }

    private static Intent openedActivity(StartAct start) {
        // Reads the next started activity without waiting, so null means nothing has been started
        // yet.
        return shadowOf(start).getNextStartedActivity();
    }

    /** The game the launcher opens once its splash ad is over. */
    private static String openedGame(StartAct start) throws Exception {
        return AppStart.awaitNextActivity(start).getComponent().getClassName();
    }

    @Test
    public void withNothingToAskTheLauncherOpensTheGame() throws Exception {
        StartAct start = launch();
        assertEquals(GameAct.class.getName(), openedGame(start));
        // With no consent page shown the flag stays false, in contrast with the true the consent
        // test expects.
        assertFalse(UserApp.curApp().getShowGDPRSuccess());
    }

    @Test
    public void consentPagesShowInTheEeaAndHoldTheGame() throws Exception {
        // The test makes the launcher show the consent page with a German default locale and a
        // Wi-Fi network that has internet capability.
        Locale.setDefault(Locale.GERMANY);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        StartAct start = launch();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page != null && page.isShowing());
        assertTrue("the splash ad stays off on this launch", UserApp.curApp().getShowGDPRSuccess());
        assertNull("the game waits for the consent answer", openedActivity(start));

        // Confirming closes the page, and only after that does the launcher move on to the game.
        page.findViewById(R.id.confirmBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isShowing());
        assertEquals(GameAct.class.getName(), openedGame(start));
    }

    @Test
    public void ageQuestionIsAskedAndItsAnswerStored() throws Exception {
        online("age_control", "0");
        StartAct start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgeDialog);
        assertNull(openedActivity(start));

        // Answering "below" stores "2" under IS_AGE_ABOVE_13; the read falls back to "0" if
        // nothing was stored.
        dialog.findViewById(R.id.age_dialog_below).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", SharedPreferencesUtil.getInstance().getString("IS_AGE_ABOVE_13", "0"));
        assertEquals(GameAct.class.getName(), openedGame(start));
    }

    @Test
    public void forcedUpgradeKeepsThePlayerOnTheUpgradeDialog() throws Exception {
        online("ForceUpgrade", "1");
        StartAct start = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceUpdateDialog);
        assertTrue(dialog.isShowing());
        // With ForceUpgrade at 1 the upgrade dialog stays up and no activity is started, so the
        // test checks at once instead of waiting for a game.
        assertNull("no game while an upgrade is forced", openedActivity(start));
    }
}
