package support;

import android.app.Activity;
import android.app.Application;

import com.common.common.onlinetime.OnlineTimeAgent;

/**
 * Ties the game screen's life to the online-time record (OnlineTimeAgent): the timer starts with the
 * first game screen, stops counting while the screen is paused, counts again on resume, and the time
 * so far is saved when the screen goes away.
 */
public class ConfigStore {

    private static boolean started = false;

    public static synchronized void onCreate(Activity act) {
        if (started || act == null) {
            return;
        }
        started = true;
        OnlineTimeAgent.init((Application) act.getApplicationContext());
    }

    public static void onResume() {
        OnlineTimeAgent.instance().inReFront();
    }

    public static void onPause() {
        OnlineTimeAgent.instance().inBackground();
    }

    public static void onDestroy() {
        OnlineTimeAgent.instance().inFinish();
    }
}
