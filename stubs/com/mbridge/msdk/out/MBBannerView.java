/*
 * Stand-in for Mintegral's banner view: load answers on the main thread (fails for an empty unit id or before
 * init), the view reports its impression when attached to a window and a click when tapped.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

public class MBBannerView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;
    private MBridgeIds ids;
    private String requestId;
    private boolean loaded = false;
    private boolean impressed = false;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) listener.onClick(ids);
            }
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId, "");
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    /**
     * The interval is ignored in this stub, so its banner never reloads by itself, whereas
     * Mintegral's banner reloads itself on that interval.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ids == null || TextUtils.isEmpty(ids.getUnitId())) {
                    listener.onLoadFailed(ids, "unitId is empty");
                    return;
                }
                loaded = true;
                requestId = "mb-" + ids.getUnitId() + "-" + System.nanoTime();
                listener.onLoadSuccessed(ids);
                if (isAttachedToWindow()) {
                    impression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            impression();
        }
    }

    private void impression() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onLogImpression(ids);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void release() {
        loaded = false;
        listener = null;
    }
}
