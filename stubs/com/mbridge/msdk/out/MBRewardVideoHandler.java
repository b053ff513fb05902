/* Stand-in for Mintegral's rewarded video handler (see VideoStandIn and FullScreenStandIn for how it answers). */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends VideoStandIn<RewardVideoListener> {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        setListener(listener);
    }
}
