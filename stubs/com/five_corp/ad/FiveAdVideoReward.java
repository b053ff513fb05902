// Stand-in for the FIVE (LINE Ads) SDK: a rewarded video for a slot. loadAdAsync answers on the main thread (the SDK must
// be started: INVALID_STATE; the slot named: BAD_SLOT_ID); a shown video opens, plays for SHOW_TIME_MS, is watched
// through, rewards and closes.
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class FiveAdVideoReward implements FiveAdInterface {
    public static final long SHOW_TIME_MS = 5000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String slotId;
    private FiveAdLoadListener loadListener;
    private FiveAdVideoRewardEventListener eventListener;
    private boolean loaded;

    /**
     * The activity is ignored; only the slot id is kept.
     */
    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void setEventListener(FiveAdVideoRewardEventListener listener) {
        eventListener = listener;
    }

    public void loadAdAsync() {
        main.post(new Runnable() {
            @Override
            public void run() {
                FiveAdLoadListener l = loadListener;
                if (l == null) {
                    return;
                }
                if (!FiveAd.isInitialized()) {
                    l.onFiveAdLoadError(FiveAdVideoReward.this, FiveAdErrorCode.INVALID_STATE);
                } else if (TextUtils.isEmpty(slotId)) {
                    l.onFiveAdLoadError(FiveAdVideoReward.this, FiveAdErrorCode.BAD_SLOT_ID);
                } else {
                    loaded = true;
                    l.onFiveAdLoad(FiveAdVideoReward.this);
                }
            }
        });
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                FiveAdVideoRewardEventListener l = eventListener;
                if (l != null) {
                    l.onFullScreenOpen(FiveAdVideoReward.this);
                    l.onImpression(FiveAdVideoReward.this);
                    l.onPlay(FiveAdVideoReward.this);
                }
            }
        });
        // Every show ends after the fixed SHOW_TIME_MS with a view-through, a reward and a close;
        // in the FIVE SDK these follow the real playback and the user closing the ad. onClick,
        // onPause and onViewError are never called.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                FiveAdVideoRewardEventListener l = eventListener;
                if (l != null) {
                    l.onViewThrough(FiveAdVideoReward.this);
                    l.onReward(FiveAdVideoReward.this);
                    l.onFullScreenClose(FiveAdVideoReward.this);
                }
            }
        }, SHOW_TIME_MS);
        return true;
    }
}
