// Stand-in for the Fyber Marketplace (Inneractive) SDK: an ad spot. requestAd answers on the main thread: a spot needs a started SDK
// (SDK_NOT_INITIALIZED) and a spot id (INVALID_INPUT); then it fills.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private InneractiveMediationName mediationName;
    private RequestListener listener;
    private String spotId;
    private boolean ready;

    InneractiveAdSpot() {
    }

    public void setMediationName(InneractiveMediationName name) {
        mediationName = name;
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.setAdSpot(this);
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public String getRequestedSpotId() {
        return spotId;
    }

    public void requestAd(final InneractiveAdRequest request) {
        spotId = request == null ? null : request.getSpotId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RequestListener l = listener;
                if (l == null) {
                    return;
                }
                // After these two checks, every request fills in this stub; NO_FILL, connection
                // and server errors never come back.
                if (!InneractiveAdManager.wasInitialized()) {
                    l.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.SDK_NOT_INITIALIZED);
                } else if (TextUtils.isEmpty(spotId)) {
                    l.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.INVALID_INPUT);
                } else {
                    ready = true;
                    l.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
                }
            }
        });
    }

    public InneractiveUnitController getSelectedUnitController() {
        // The first controller added is returned, with no choice based on the served ad.
        return controllers.isEmpty() ? null : controllers.get(0);
    }

    public void destroy() {
        listener = null;
        ready = false;
        controllers.clear();
    }
}
