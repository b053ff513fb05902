package convent.simulation.management.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.common.common.UserApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLeadsToTheGameScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        assertNotNull(UserApp.curApp());

        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), AppStart.launcherClass());
        Activity start = AppStart.launch(launch);
        assertEquals(StartAct.class, start.getClass());

        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertNotNull("the launcher opens the game", next);
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        Activity game = AppStart.launch(next);
        assertTrue(((GameAct) game).getUnityFrameLayout() instanceof UnityPlayer);
    }
}
