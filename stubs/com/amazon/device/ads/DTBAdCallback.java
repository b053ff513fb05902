/*
 * Stand-in for Amazon Publisher Services (APS): DTBAdCallback, the answer to a bid request.
 */
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
