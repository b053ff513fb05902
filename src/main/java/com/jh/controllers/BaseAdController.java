package com.jh.controllers;

import ads.config.model.AdPlatformConfig;
import ads.config.model.PlatformWeight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import com.ads.utils.AdsLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.net.NetConfigHelper;
import com.common.common.utils.PriceFormatter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jh.adapters.DAUAdsAdapter;
import com.jh.sdk.AdsController;
import com.utils.AdsBidType;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bidding layer under the waterfall (DAUWaterFallController) and group (DAUGroupController) controllers.
 * setBidConfig builds one adapter per bidder of the slot (config.adPlatConfigs); setRequestBid starts a round:
 * every bidder gets handleBidder (a C2S bidder loads to learn its price) and answers through
 * notifyBidAdapterLoad, or is taken as price 0 when the bid time (config.maxRevenue seconds) runs out. The
 * bidders are then sorted by price (sortedAdapters); the first with a price above 0 wins (getBidWinAdapter) and
 * the subclass weighs it against its waterfall in checkRequestComplete. An S2S or BKS bidder's request (its
 * handleBidder BidInfoBean) goes to the bid server (requestBid); the reply, parsed by BidResponseParser, is handed
 * to the bidder's onBidResult, which answers with its price like a C2S bidder.
 */
public abstract class BaseAdController extends DAUBaseController {
    private static final String TAG = "BaseAdController";
    /** Service type (NetConfigHelper) and path of the bid server. */
    static final String BID_URL_TYPE = "adsbid";
    static final String BID_PATH = "/AdsBidServ/app/bid.do";

    /** The bidders of the last round, highest price first. */
    protected List<DAUAdsAdapter> sortedAdapters = Collections.synchronizedList(new ArrayList<DAUAdsAdapter>());
    /** A bid round was started and the subclass has not finished with its result (banner flow). */
    protected volatile boolean isStartRequestBid = false;

    private Context bidContext;
    private Handler bidHandler;
    private final Map<Integer, DAUAdsAdapter> bidAdapters = new HashMap<>();
    private final Set<DAUAdsAdapter> answered = new HashSet<>();
    private volatile boolean bidRunning = false;
    /** Counts the rounds, so a bid reply that comes after its round ended is dropped. */
    private volatile int bidRound = 0;
    private volatile boolean bidSuccess = false;
    private volatile boolean bidLoaded = false;
    private volatile boolean bidResultNotified = true;
    private volatile DAUAdsAdapter mWinAdapter;
    private volatile DAUAdsAdapter selectAdapter;
    private volatile DAUAdsAdapter selectBannerShowAdapter;

    private final Runnable bidTimeout = new Runnable() {
        @Override
        public void run() {
            log("bid time out");
            finishBidRound();
        }
    };

    public abstract DAUAdsAdapter newDAUAdsdapter(Class<?> clazz, PlatformWeight platConfig);

    /** Called when a bid round has ended (and when a waterfall adapter answers, in the group controller). */
    public void checkRequestComplete() {
    }

    public void onAdStarted(DAUAdsAdapter adapter) {
    }

    public void initBid(Context context) {
        bidContext = context;
        bidHandler = new Handler(Looper.getMainLooper());
        setBidConfig();
    }

    /** The waterfall adapter class of a platform id. */
    protected Class<?> getAdapterClass2(int platId) {
        return getClassByPlatId(platId);
    }

    /**
     * Builds (or re-configures) one adapter per bidder of the current config; bidders no longer listed are dropped.
     * An OpenRTB bidder (openRtb 1, held in timesLimit) takes the S2S adapter of its material type (fillRate).
     */
    public void setBidConfig() {
        if (config == null) {
            return;
        }
        List<AdPlatformConfig> bidConfigs;
        synchronized (config.adPlatConfigs) {
            bidConfigs = new ArrayList<>(config.adPlatConfigs);
        }
        Map<Integer, DAUAdsAdapter> keep = new HashMap<>();
        for (AdPlatformConfig bc : bidConfigs) {
            Class<?> clazz = bc.timesLimit == 1 ? getClassByOrtbMaterial(bc.fillRate, config.adzType) : null;
            if (clazz == null) {
                clazz = getClassByBidAdPlatId(bc.platformId);
            }
            if (clazz == null) {
                log("setBidConfig no bid adapter : " + bc.platformId);
                continue;
            }
            PlatformWeight pw = toPlatformWeight(bc);
            DAUAdsAdapter adapter = bidAdapters.get(bc.platformId);
            if (adapter != null) {
                adapter.reSetConfig(config, pw);
            } else {
                adapter = newDAUAdsdapter(clazz, pw);
            }
            if (adapter != null) {
                keep.put(bc.platformId, adapter);
            }
        }
        synchronized (bidAdapters) {
            bidAdapters.clear();
            bidAdapters.putAll(keep);
        }
    }

    /** A bidder's slot entry in the form the adapters take. */
    private PlatformWeight toPlatformWeight(AdPlatformConfig bc) {
        PlatformWeight pw = new PlatformWeight();
        pw.platformId = bc.platformId;
        pw.adzType = bc.adzType;
        pw.adIdVals = bc.adIdVals;
        pw.priority = bc.priority;
        pw.percent = PriceFormatter.parsePrice(bc.percent);
        pw.ecpm = bc.weight;
        pw.floorPrice = PriceFormatter.parsePrice(bc.priceFloor);
        pw.spaceTime = bc.spaceTime;
        pw.virIds = bc.virIds;
        pw.adCount = bc.priority;
        pw.status = 1;
        return pw;
    }

    /** Starts a bid round with every bidder of the current config. */
    public void setRequestBid() {
        List<DAUAdsAdapter> bidders;
        synchronized (bidAdapters) {
            bidders = new ArrayList<>(bidAdapters.values());
        }
        if (bidders.isEmpty()) {
            bidRunning = false;
            isStartRequestBid = false;
            return;
        }
        isStartRequestBid = true;
        if (bidRunning) {
            log("setRequestBid round already running");
            return;
        }
        if (bidHandler == null) {
            bidHandler = new Handler(Looper.getMainLooper());
        }
        bidRunning = true;
        bidRound++;
        bidSuccess = false;
        bidLoaded = false;
        mWinAdapter = null;
        selectAdapter = null;
        synchronized (answered) {
            answered.clear();
        }
        reportBidderRequest();
        for (DAUAdsAdapter adapter : bidders) {
            adapter.setLoadBidBanner(false);
            adapter.setLosePrice(0);
            adapter.setLosePlat(-1);
            AdsBidType type = adapter.getBiddingType();
            // A C2S bidder loads here and answers through onBidPrice.
            BidInfoBean bid = adapter.handleBidder();
            if (type == AdsBidType.C2S) {
                continue;
            }
            if (bid != null && (type == AdsBidType.S2S || type == AdsBidType.BKS)) {
                requestBid(adapter, bid);
            } else {
                // No bid request (SDK not ready, no ids): this bidder is out of the round.
                adapter.setBidAdPrice(0);
                notifyBidAdapterLoad(adapter);
            }
        }
        if (bidHandler != null && bidRunning) {
            bidHandler.removeCallbacks(bidTimeout);
            bidHandler.postDelayed(bidTimeout, getBidTimeOut());
        }
    }

    /**
     * Sends a bidder's request to the bid server: a JSON POST of its BidInfoBean with the app id and the bid type.
     * The reply is parsed as an OpenRTB seat bid (S2S) or a bidding-kit SDK bid (BKS) and handed to the adapter's
     * onBidResult (no seat gives price 0); a failed request counts as price 0.
     */
    private void requestBid(final DAUAdsAdapter adapter, BidInfoBean bid) {
        final int round = bidRound;
        final AdsBidType type = adapter.getBiddingType();
        JsonObject body = new Gson().toJsonTree(bid).getAsJsonObject();
        body.addProperty("appId", AdsController.getInstance().appId);
        body.addProperty("bidType", type.name());
        final byte[] bytes = body.toString().getBytes(Charset.forName("UTF-8"));
        String url = NetConfigHelper.getInstance().getServerUrl(BID_URL_TYPE) + BID_PATH;
        log("requestBid " + adapter.getAdPlatId() + " " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String reply) {
                if (round != bidRound || !bidRunning) {
                    return;
                }
                BidResponseParser parser = new BidResponseParser();
                try {
                    JSONObject json = new JSONObject(reply);
                    if (type == AdsBidType.BKS) {
                        parser.parseSdkBid(json);
                    } else {
                        parser.parseSeatBid(json);
                    }
                } catch (Exception e) {
                    log("bid reply not read: " + e);
                }
                adapter.onBidResult(parser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (round != bidRound) {
                    return;
                }
                log("requestBid failed " + adapter.getAdPlatId() + " " + error);
                adapter.setBidAdPrice(0);
                notifyBidAdapterLoad(adapter);
            }
        }) {
            @Override
            public byte[] getBody() {
                return bytes;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy((int) getBidTimeOut(), 0, 1f));
        VolleySingleton.getInstance(adapter.ctx != null ? adapter.ctx.getApplicationContext() : bidContext).addToRequestQueue(request);
    }

    private long getBidTimeOut() {
        double seconds = config != null ? config.maxRevenue : 0;
        if (seconds <= 0) {
            seconds = 10;
        }
        return (long) (seconds * 1000);
    }

    /** A bidder has answered with its price (0 for none); the round ends when all have. */
    public void notifyBidAdapterLoad(DAUAdsAdapter adapter) {
        if (!bidRunning || adapter == null) {
            return;
        }
        int total;
        synchronized (bidAdapters) {
            total = bidAdapters.size();
        }
        int done;
        synchronized (answered) {
            answered.add(adapter);
            done = answered.size();
        }
        log("notifyBidAdapterLoad " + adapter.getAdPlatId() + " price " + adapter.getAdPrice() + " " + done + "/" + total);
        if (done >= total) {
            finishBidRound();
        }
    }

    private void finishBidRound() {
        if (!bidRunning) {
            return;
        }
        bidRunning = false;
        if (bidHandler != null) {
            bidHandler.removeCallbacks(bidTimeout);
        }
        List<DAUAdsAdapter> bidders;
        synchronized (bidAdapters) {
            bidders = new ArrayList<>(bidAdapters.values());
        }
        Collections.sort(bidders, new Comparator<DAUAdsAdapter>() {
            @Override
            public int compare(DAUAdsAdapter a, DAUAdsAdapter b) {
                return Double.compare(b.getAdPrice(), a.getAdPrice());
            }
        });
        synchronized (sortedAdapters) {
            sortedAdapters.clear();
            sortedAdapters.addAll(bidders);
        }
        DAUAdsAdapter winner = !bidders.isEmpty() && bidders.get(0).getAdPrice() > 0 ? bidders.get(0) : null;
        mWinAdapter = winner;
        bidSuccess = winner != null;
        bidResultNotified = winner == null;
        if (winner != null && bidders.size() > 1) {
            winner.setLosePrice(bidders.get(1).getAdPrice());
            winner.setLosePlat(bidders.get(1).getAdPlatId());
        }
        log("bid round end, winner " + (winner != null ? winner.getAdPlatId() + " " + winner.getAdPrice() : "none"));
        checkRequestComplete();
    }

    public boolean isSuccessBidAd() {
        return bidSuccess && mWinAdapter != null;
    }

    /** No bid to wait for: no bidders, or the round ended without a winner. */
    public boolean isNoBid() {
        boolean empty;
        synchronized (bidAdapters) {
            empty = bidAdapters.isEmpty();
        }
        return empty || (!bidRunning && !isSuccessBidAd());
    }

    /** The won bid's ad has loaded. */
    public boolean isBidLoadSuccess() {
        return bidLoaded;
    }

    /** The won bid's ad is loaded and can be shown now. */
    public boolean isBidCached() {
        DAUAdsAdapter a = selectAdapter != null ? selectAdapter : mWinAdapter;
        return bidLoaded && a != null && a.isLoaded();
    }

    public DAUAdsAdapter getBidWinAdapter() {
        return mWinAdapter;
    }

    public void setmWinAdapter(DAUAdsAdapter adapter) {
        mWinAdapter = adapter;
        bidSuccess = adapter != null;
    }

    public void setSelectAdapter(DAUAdsAdapter adapter) {
        selectAdapter = adapter;
    }

    public void setSelectBannerShowAdapter(DAUAdsAdapter adapter) {
        selectBannerShowAdapter = adapter;
    }

    /** Loads the chosen bid ad; a bidder that loaded to bid answers at once. */
    public void loadBid() {
        DAUAdsAdapter a = selectAdapter != null ? selectAdapter : mWinAdapter;
        if (a == null) {
            return;
        }
        a.setStateStart();
        a.handle(0);
    }

    /** Shows the chosen bid ad and tells the bidders the result. */
    public void showBidAd() {
        DAUAdsAdapter a = selectAdapter != null ? selectAdapter : mWinAdapter;
        if (a == null) {
            return;
        }
        a.setDefaultShowType();
        a.startShowAd();
        if (canNotifyBidResult()) {
            notifyBidResult(true, a.getAdPrice());
        }
    }

    public void showBidBannerAd(DAUAdsAdapter adapter) {
        DAUAdsAdapter a = adapter != null ? adapter : selectBannerShowAdapter;
        if (a == null) {
            return;
        }
        a.startShowAd();
        if (canNotifyBidResult()) {
            notifyBidResult(true, a.getAdPrice());
        }
    }

    /** With nothing else loaded, shows a loaded C2S bidder (the winner first). */
    public void tryShowC2S() {
        DAUAdsAdapter a = GetLoadC2SBidAdapter();
        if (a == null) {
            log("tryShowC2S nothing loaded");
            return;
        }
        a.setC2SAdvanceShowType();
        a.setIsOutPlatC2SShowAdapter(true);
        a.startShowAd();
    }

    /** The highest-priced C2S bidder whose ad is loaded, or null. */
    public DAUAdsAdapter GetLoadC2SBidAdapter() {
        List<DAUAdsAdapter> list;
        synchronized (sortedAdapters) {
            list = new ArrayList<>(sortedAdapters);
        }
        for (DAUAdsAdapter a : list) {
            if (a.getBiddingType() == AdsBidType.C2S && a.getAdPrice() > 0 && a.isLoaded()) {
                return a;
            }
        }
        return null;
    }

    /** The higher-priced of a bidder and a waterfall adapter; the waterfall wins a tie. */
    public DAUAdsAdapter GetCompareC2SPricePlat(DAUAdsAdapter bidAdapter, DAUAdsAdapter waterfallAdapter) {
        if (bidAdapter == null) {
            return waterfallAdapter;
        }
        if (waterfallAdapter == null) {
            return bidAdapter;
        }
        return bidAdapter.getAdPrice() > waterfallAdapter.getAdPrice() ? bidAdapter : waterfallAdapter;
    }

    /** The won bid's ad loaded (or failed to). */
    public void onBidLoad(boolean success) {
        bidLoaded = success;
        if (!success) {
            bidSuccess = false;
        }
    }

    /** The won bid's ad is ready in the waterfall flow. */
    public void onBidAdStarted() {
        bidLoaded = true;
    }

    /** True once per won round, until the result is told to the bidders. */
    public boolean canNotifyBidResult() {
        return !bidResultNotified;
    }

    /**
     * Tells every bidder of the round whether it won: the winner is told it was shown (isShow) at the price it
     * beat; the others lose to price.
     */
    public void notifyBidResult(boolean isShow, double price) {
        bidResultNotified = true;
        List<DAUAdsAdapter> list;
        synchronized (sortedAdapters) {
            list = new ArrayList<>(sortedAdapters);
        }
        DAUAdsAdapter winner = mWinAdapter;
        for (DAUAdsAdapter a : list) {
            if (a.getAdPrice() <= 0) {
                continue;
            }
            if (isShow && a == winner) {
                a.receiveBidResult(true, a.getLosePrice() > 0 ? a.getLosePrice() : a.getAdPrice(), "", new HashMap<String, Object>());
            } else {
                a.receiveBidResult(false, price, isShow ? "bid" : "wtf", new HashMap<String, Object>());
            }
        }
    }

    /** The bid is not used (the waterfall won or the ad is gone). */
    public void setBidFalse() {
        bidSuccess = false;
        bidLoaded = false;
    }

    /** The bid ad was closed: the round is spent. */
    public void closeBid() {
        setBidFalse();
        mWinAdapter = null;
        selectAdapter = null;
    }

    public void close() {
        if (bidHandler != null) {
            bidHandler.removeCallbacks(bidTimeout);
        }
        bidRunning = false;
        bidRound++;
    }

    private void log(String msg) {
        AdsLog.LogDByBiddingDebug(TAG + "-" + AdType + "-" + msg);
    }
}
