package tracking;

import com.ads.utils.AdsLog;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows the playback of FIVE rewarded videos: each event of a listener is logged with the slot, and the time
 * the video opened is kept so the close can tell how long it stayed on screen.
 */
public class VideoRewardEventTracker {
    private static final Map<FiveAdVideoRewardEventListener, Long> openTimes = new ConcurrentHashMap<>();

    public static void onFullScreenOpen(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        openTimes.put(listener, System.currentTimeMillis());
        log("open", ad);
    }

    public static void onFullScreenClose(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        Long opened = openTimes.remove(listener);
        log("close" + (opened == null ? "" : " after " + (System.currentTimeMillis() - opened) + " ms"), ad);
    }

    public static void onImpression(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        log("impression", ad);
    }

    public static void onPlay(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        log("play", ad);
    }

    public static void onPause(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        log("pause", ad);
    }

    public static void onViewThrough(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        log("view through", ad);
    }

    public static void onClick(FiveAdVideoRewardEventListener listener, FiveAdVideoReward ad) {
        log("click", ad);
    }

    private static void log(String event, FiveAdVideoReward ad) {
        AdsLog.LogDByDebug("VideoRewardEventTracker " + event + " slot " + (ad == null ? "" : ad.getSlotId()));
    }
}
