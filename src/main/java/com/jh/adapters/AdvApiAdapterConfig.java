package com.jh.adapters;

/**
 * Platform ids served by the in-house API ads (AdvApiBannerAdapter, AdvApiIconAdapter, registered under
 * ADPLAT_ID 0): 521 (banner), 528 (banner and icon) and 532 (banner). Each entry is {platform id, API id}; API id 21 is the in-house ad server (com.ixnovio).
 */
public class AdvApiAdapterConfig {
    private static final int[][] API_IDS = {
            {0, 21},
            {521, 21},
            {528, 21},
            {532, 21},
    };

    /**
     * The {platform id, API id} pair of an in-house API platform, or null when platId is not one.
     */
    public static int[] getApiIds(int platId) {
        for (int[] ids : API_IDS) {
            if (ids[0] == platId) {
                return ids;
            }
        }
        return null;
    }
}
