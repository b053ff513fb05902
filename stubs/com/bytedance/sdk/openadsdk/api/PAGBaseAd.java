// Stand-in for the Pangle (PAG) ads SDK: what every loaded ad has (extra info, bid result notices).
package com.bytedance.sdk.openadsdk.api;

import java.util.HashMap;
import java.util.Map;

public abstract class PAGBaseAd {
    protected final String placementId;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private Boolean won;

    protected PAGBaseAd(String placementId) {
        this.placementId = placementId;
        mediaExtraInfo.put("placement_id", placementId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void win(Double price) {
        won = true;
    }

    public void loss(Double price, String reason, String winBidder) {
        won = false;
    }

    public Boolean getBidResult() {
        return won;
    }
}
