// Stand-in for Chartboost Mediation (Helium) SDK: the mediation's auction. The winning bid of a placement is what its bidders
// offered (setBid, the stand-in's demand side); a placement nobody bids on fills nothing. A load needs a started
// SDK and a named placement. Answers come on the main thread.
package com.chartboost.heliumsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.heliumsdk.HeliumSdk;
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Auction {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String[]> bids = new ConcurrentHashMap<>();
    private static int loads;

    private Auction() {
    }

    /** A bidder's offer for a placement: CPM in USD and the partner id. */
    public static void setBid(String placement, double cpm, String partnerId) {
        bids.put(placement, new String[]{String.valueOf(cpm * 1000), partnerId});
    }

    public static void reset() {
        bids.clear();
    }

    public interface Result {
        void done(String loadId, Map<String, String> winningBid, ChartboostMediationAdException error);
    }

    public static void run(final String placement, final Result result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                String loadId = placement + "-" + (++loads);
                Map<String, String> info = new HashMap<>();
                if (!HeliumSdk.isStarted()) {
                    result.done(loadId, info, new ChartboostMediationAdException(1, "sdk not started"));
                    return;
                }
                String[] bid = TextUtils.isEmpty(placement) ? null : bids.get(placement);
                if (bid == null) {
                    result.done(loadId, info, new ChartboostMediationAdException(2, "no fill"));
                    return;
                }
                info.put("price", bid[0]);
                info.put("partner_id", bid[1]);
                info.put("auction-id", loadId);
                result.done(loadId, info, null);
            }
        });
    }
}
