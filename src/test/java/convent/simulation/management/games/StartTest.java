/*
 * Checks app start against a test BackendServer. Online parameters come from it, a launch on a
 * connected device uploads statistics to it, and the launcher activity hands over to the game
 * screen with a UnityPlayer inside. AppStart's helpers do the waiting, the launching and the
 * manifest lookup.
 */
package convent.simulation.management.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.common.common.UserApp;
import com.common.common.statistic.PipelineTestSupport;
import com.unity3d.player.UnityPlayer;

import app.onlineconfig.OnlineParams;
import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static BackendServer backend;

    /** The backend stand-in is up before the app starts, as the app's server would be. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, before any test, and set as the app's base URL so the app's
        // requests go to it.
        backend = BackendServer.start(0).setAsBaseUrl();
        // A value only this backend holds, so reading it back shows the parameter came from there.
        backend.setParam("start_check", "from-backend");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void onlineParametersComeFromTheBackendAtStart() throws Exception {
        assertEquals("from-backend", AppStart.awaitOnlineParam("start_check"));
        // Only a lower bound is checked on the online requests.
        assertTrue(backend.getOnlineRequests().size() >= 1);
    }

    @Test
    public void statisticsReachTheBackendOnWifi() throws Exception {
        // Robolectric's device has no network of its own, so it is marked online before the
        // launch.
        PipelineTestSupport.setOnline(RuntimeEnvironment.getApplication());
        AppStart.launch(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), AppStart.launcherClass()));
        assertTrue(AppStart.awaitStatisticsBatches(backend) > 0);
    }

    @Test
    public void launcherLeadsToTheGameScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        assertNotNull(UserApp.curApp());

        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), AppStart.launcherClass());
        Activity start = AppStart.launch(launch);
        assertEquals(StartAct.class, start.getClass());

        Intent next = AppStart.awaitNextActivity(start);
        assertNotNull("the launcher opens the game", next);
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
        // The launcher is finishing once it has started the game.
        assertTrue(start.isFinishing());

        Activity game = AppStart.launch(next);
        // The game screen's Unity frame is a UnityPlayer.
        assertTrue(((GameAct) game).getUnityFrameLayout() instanceof UnityPlayer);
    }
}
