// Stand-in for the PubMatic OpenWrap SDK: a full-screen (Rewarded) ad for an ad unit. loadAd answers on the main
// thread (an empty ad unit fails with INVALID_REQUEST, any other is received); show opens the ad, which closes
// itself after SHOW_TIME_MS.
package com.pubmatic.sdk.rewardedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;

public class POBRewardedAd {
    public static final long SHOW_TIME_MS = 5000;
    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private POBRewardedAdListener listener;
    private boolean ready;

    public POBRewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                POBRewardedAdListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    l.onAdFailedToLoad(POBRewardedAd.this, new POBError(POBError.INVALID_REQUEST, "Invalid ad unit"));
                } else {
                    ready = true;
                    l.onAdReceived(POBRewardedAd.this);
                }
            }
        });
    }

    public void show() {
        final POBRewardedAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdFailedToShow(POBRewardedAd.this, new POBError(POBError.AD_NOT_READY, "Ad not ready"));
                }
            });
            return;
        }
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onAdOpened(POBRewardedAd.this);
                l.onAdImpression(POBRewardedAd.this);
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onReceiveReward(POBRewardedAd.this, new POBReward("", 0));
                l.onAdClosed(POBRewardedAd.this);
            }
        }, SHOW_TIME_MS);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) {
        }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) {
        }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) {
        }

        public void onAdOpened(POBRewardedAd ad) {
        }

        public void onAdImpression(POBRewardedAd ad) {
        }

        public void onAdClicked(POBRewardedAd ad) {
        }

        public void onAdClosed(POBRewardedAd ad) {
        }

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) {
        }
    }
}
