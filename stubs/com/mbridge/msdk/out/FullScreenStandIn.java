/*
 * Stand-in helper shared by the Mintegral full-screen handler stand-ins: a load answers on the main thread
 * (fails for an empty unit id), a show of a ready ad plays it through at once (shown, completed, closed with the
 * reward earned) and a show of an ad that is not ready fails.
 */
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenStandIn {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final MBridgeIds ids;
    private boolean ready = false;
    private String requestId;

    protected FullScreenStandIn(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId, "");
    }

    protected void startLoad(final String payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ids.getUnitId())) {
                    loadFailed("unitId is empty");
                    return;
                }
                ready = true;
                requestId = "mb-" + ids.getUnitId() + (TextUtils.isEmpty(payload) ? "" : "-" + Integer.toHexString(payload.hashCode()));
                loaded();
            }
        });
    }

    protected void startShow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    showFailed("ad not ready");
                    return;
                }
                ready = false;
                played(new RewardInfo(true));
            }
        });
    }

    protected abstract void loaded();

    protected abstract void loadFailed(String msg);

    protected abstract void played(RewardInfo rewardInfo);

    protected abstract void showFailed(String msg);

    public boolean isReady() {
        return ready;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCreativeIdWithUnitId() {
        return ids.getUnitId() + "_" + requestId;
    }
}
