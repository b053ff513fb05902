package com.ixnovio.api.config.bean;

import com.ixnovio.api.utils.VideoAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-house API ads config (AdsCfg.json): {"ads": [ad, ...]}, each ad as VideoAdData.
 */
public class ConfigRootBean {
    private List<VideoAdData> ads;

    /** The ads of a placement and kind, in config order; empty when there are none. */
    public List<VideoAdData> getAds(String locationId, String positionType) {
        List<VideoAdData> list = new ArrayList<>();
        if (ads == null) {
            return list;
        }
        for (VideoAdData ad : ads) {
            if (ad != null && String.valueOf(locationId).equals(ad.getLocationId())
                    && String.valueOf(positionType).equals(ad.getPositionType())) {
                list.add(ad);
            }
        }
        return list;
    }
}
