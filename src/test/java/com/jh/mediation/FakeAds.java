package com.jh.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-only ad networks for the mediation tests. A fake adapter answers from its platform id and unit id, as a
 * network would from its input: platform {@link #NO_FILL} never fills, any other platform fills; a bidder's unit id
 * "bid-&lt;price&gt;" is the price it bids. Each adapter writes what it did to {@link #events} ("inters request 902").
 */
public final class FakeAds {
    public static final int NO_FILL = 901;
    public static final int FILL = 902;
    public static final int FILL2 = 903;
    public static final int BIDDER = 951;

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private FakeAds() {
    }

    static boolean fills(int platId) {
        return platId != NO_FILL;
    }

    /** The price a bidder's unit id names ("bid-3.5"), 0 when it names none. */
    static double bidPrice(String unitId) {
        if (unitId == null || !unitId.startsWith("bid-")) {
            return 0;
        }
        try {
            return Double.parseDouble(unitId.substring(4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void record(String kind, String what, int platId) {
        events.add(kind + " " + what + " " + platId);
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static List<String> events(String kind, String what) {
        List<String> out = new ArrayList<>();
        synchronized (events) {
            for (String e : events) {
                if (e.startsWith(kind + " " + what + " ")) {
                    out.add(e.substring(e.lastIndexOf(' ') + 1));
                }
            }
        }
        return out;
    }
}
