package support;

import android.app.Activity;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.common.common.UserAppHelper;
import com.common.game.MainGameAct;

import feedads.FeedAdsManager;

/**
 * Opens the game's feed-ad slots (the small feed block and the big image) on the game screen: the
 * widgets go into the game's frame when it is on screen, else into the activity's content.
 */
public class PlayTimeManager {

    private static final String TAG = "COM-PlayTimeManager";
    private static final PlayTimeManager INSTANCE = new PlayTimeManager();

    public static PlayTimeManager getInstance() {
        return INSTANCE;
    }

    private PlayTimeManager() {
    }

    /**
     * @param miniPlatDialog true when big ads are not shown in real time (GameActHelper.realTimeShowBigAds false)
     * @param fromRestart    whether the slots are opened again after a restart
     */
    public void init(Activity act, boolean miniPlatDialog, boolean fromRestart) {
        if (act == null) {
            return;
        }
        FrameLayout frame = act instanceof MainGameAct ? ((MainGameAct) act).getUnityFrameLayout() : null;
        ViewParent parent = frame == null ? null : frame.getParent();
        FeedAdsManager.getInstance().init(act, parent == null ? null : frame);
        UserAppHelper.LogD(TAG, "init feed slots, miniPlatDialog:" + miniPlatDialog + ", fromRestart:" + fromRestart);
    }
}
