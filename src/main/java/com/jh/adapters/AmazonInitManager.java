package com.jh.adapters;

import android.content.Context;

import com.amazon.device.ads.AdRegistration;

/**
 * Starts Amazon Publisher Services (APS) once, with the app key (FIRSTID) of the first caller. When a MAX path
 * asked for it first (setMaxMediation), APS is told that MAX mediates its bids.
 */
public class AmazonInitManager extends AppBaseInitManager {
    private static volatile AmazonInitManager instance;

    private volatile boolean maxMediation = false;

    private AmazonInitManager() {
        TAG = "AmazonInitManager ";
    }

    public static AmazonInitManager getInstance() {
        if (instance == null) {
            synchronized (AmazonInitManager.class) {
                if (instance == null) {
                    instance = new AmazonInitManager();
                }
            }
        }
        return instance;
    }

    /** MAX hands the APS bids to its waterfall; takes effect at the next start of APS. */
    public void setMaxMediation() {
        maxMediation = true;
    }

    @Override
    public void initPlatforSDK(Context context) {
        try {
            AdRegistration.getInstance(FIRSTID, context.getApplicationContext());
            if (maxMediation) {
                AdRegistration.setMediationNetwork("MAX");
            }
            log("init success");
            OnInitSuccess("");
        } catch (Exception e) {
            log("init fail " + e.getMessage());
            OnInitFaile(e.getMessage());
        }
    }

    /**
     * The price of an APS price point ("t320x480p2500"): the number after its last "p", in thousandths of a USD
     * CPM (2500 = 2.5). 0 when the price point carries none.
     */
    public static double getPrice(String pricePoint) {
        if (pricePoint == null) {
            return 0;
        }
        int i = pricePoint.lastIndexOf('p');
        if (i < 0 || i == pricePoint.length() - 1) {
            return 0;
        }
        try {
            return Double.parseDouble(pricePoint.substring(i + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
