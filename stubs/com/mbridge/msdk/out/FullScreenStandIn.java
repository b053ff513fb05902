/*
 * Stand-in helper shared by the Mintegral full-screen handler stand-ins: a load answers on the main thread
 * (fails for an empty unit id), a show of a ready ad plays it through at once (shown, completed, closed with the
 * reward earned) and a show of an ad that is not ready fails. Each handler names its listener (setListener); the load
 * callbacks differ by listener kind (loaded, loadFailed), the show callbacks are the same for all.
 */
package com.mbridge.msdk.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class FullScreenStandIn<L extends StandInShowListener> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final MBridgeIds ids;
    private boolean ready = false;
    private String requestId;
    private L listener;

    protected FullScreenStandIn(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId, "");
    }

    protected void startLoad(final String payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(ids.getUnitId())) {
                    if (listener != null) loadFailed(listener, "unitId is empty");
                    return;
                }
                ready = true;
                requestId = "mb-" + ids.getUnitId() + (TextUtils.isEmpty(payload) ? "" : "-" + Integer.toHexString(payload.hashCode()));
                if (listener != null) loaded(listener);
            }
        });
    }

    protected void startShow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    if (listener != null) listener.onShowFail(ids, "ad not ready");
                    return;
                }
                ready = false;
                if (listener == null) return;
                listener.onAdShow(ids);
                listener.onVideoComplete(ids);
                listener.onAdClose(ids, new RewardInfo(true));
            }
        });
    }

    protected void setListener(L listener) {
        this.listener = listener;
    }

    /** A load filled; listener is the handler's (never null). */
    protected abstract void loaded(L listener);

    protected abstract void loadFailed(L listener, String msg);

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
