/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdRequest, a bid request for the sizes set. It
 * answers on the main thread: a failure when the SDK was not started, no size was set or the slot
 * id is empty; otherwise one bid for the first size, at the stand-in's one price point
 * ("t<w>x<h>p<price>", price 1000 = 1.00 USD CPM).
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class DTBAdRequest {
    static final int STAND_IN_PRICE = 1000;

    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes == null ? new DTBAdSize[0] : sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final DTBAdSize size = sizes.length > 0 ? sizes[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!AdRegistration.isInitialized()) {
                    callback.onFailure(new AdError("APS not initialized"));
                } else if (size == null || TextUtils.isEmpty(size.getSlotUUID())) {
                    callback.onFailure(new AdError("no slot id"));
                } else {
                    String pricePoint = "t" + size.getWidth() + "x" + size.getHeight() + "p" + STAND_IN_PRICE;
                    callback.onSuccess(new DTBAdResponse(size, pricePoint, "aps-" + size.getSlotUUID()));
                }
            }
        });
    }
}
