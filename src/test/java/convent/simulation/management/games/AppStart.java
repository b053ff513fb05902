package convent.simulation.management.games;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.onlineconfig.OnlineParams;
import backend.BackendServer;
import com.common.common.statistic.PipelineTestSupport;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app under Robolectric as its host: the Application from the manifest, the launcher
 * activity, and every activity the app opens from there, printing each activity with the views and
 * text on its screen. The app's backend is the stand-in on loopback. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static final int MAX_ACTIVITIES = 10;

    private static BackendServer backend;

    /** The backend stand-in is up before the Application starts, as the app's server would be. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0).setAsBaseUrl();
        backend.setParam("app_start", "online");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        // as on a connected phone (Wi-Fi): Robolectric's device has no network of its own
        PipelineTestSupport.setOnline(RuntimeEnvironment.getApplication());
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("convent.simulation.management.games", launcherClass());
        for (int i = 0; next != null && i < MAX_ACTIVITIES; i++) {
            Activity act = launch(next);
            System.out.println("== activity: " + act.getClass().getName());
            print(act.getWindow().getDecorView(), "  ");
            if (Shadows.shadowOf(act).getLastRequestedPermission() != null) {
                System.out.println("  asks for: " + String.join(", ", Shadows.shadowOf(act).getLastRequestedPermission().requestedPermissions));
            }
            next = i == 0 ? awaitNextActivity(act) : Shadows.shadowOf(act).getNextStartedActivity();
            // Intents to the system (the permission request) have no component of the app.
            while (next != null && next.getComponent() == null) {
                next = Shadows.shadowOf(act).getNextStartedActivity();
            }
        }
        System.out.println("== online parameter app_start from the backend stand-in: " + awaitOnlineParam("app_start"));
        System.out.println("== statistics batches received by the backend stand-in: " + awaitStatisticsBatches(backend));
    }

    /** Waits (up to 15 s, letting the main looper deliver replies) for the app's first statistics upload; the batches received. */
    public static int awaitStatisticsBatches(final BackendServer backend) throws Exception {
        PipelineTestSupport.await(() -> !backend.getEventReports().isEmpty() || !backend.getSeqEventReports().isEmpty(), 15000);
        return backend.getEventReports().size() + backend.getSeqEventReports().size();
    }

    /** Waits (up to 10 s, letting the main looper deliver replies) for an online parameter to arrive. */
    public static String awaitOnlineParam(String key) throws Exception {
        PipelineTestSupport.await(() -> !OnlineParams.getParam(key).isEmpty(), 10000);
        return OnlineParams.getParam(key);
    }

    /**
     * Waits (up to 10 s, letting the main looper and the ad threads run) for the activity that act opens next: the
     * launcher opens the game once its splash ad is over.
     */
    public static Intent awaitNextActivity(Activity act) throws Exception {
        Intent[] next = new Intent[1];
        PipelineTestSupport.await(() -> (next[0] = Shadows.shadowOf(act).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Starts the activity that an intent names, the way the app opens it. */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity act = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the screen's posted work (fades, delayed removals) run as it would in a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return act;
    }

    /** The MAIN/LAUNCHER activity of the manifest. */
    static String launcherClass() throws Exception {
        String manifest = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"((?:(?!</activity>).)*?)android.intent.category.LAUNCHER", Pattern.DOTALL).matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        String name = m.group(1);
        return name.startsWith(".") ? "convent.simulation.management.games" + name : name;
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + v.getClass().getSimpleName();
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                line += " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line += " \"" + ((TextView) v).getText() + "\"";
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
