/*
 * Tests the Smaato server-bid banner adapter from start to finish. It checks the fields of the bid
 * request, then feeds a hand-built seat-bid reply through BidResponseParser.parseSeatBid. It then
 * loads and shows the rich-media creative in the banner controller's view and checks the
 * impression tracker hit, the platform report and the win notice. The test calls the adapter in
 * this order: handleBidder, onBidResult, handle(0), startShowAd, receiveBidResult. The order moves
 * the adapter from bid request to loaded ad to shown ad to settled auction.
 */
package com.jh.adapters.network2;

import android.view.ViewGroup;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.SmaatoS2SBannerAdapter;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.DAUBannerController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.RewardAdzConfig;
import app.bid.parse.BidInfoBean;
import app.bid.parse.BidResponseParser;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Smaato server-bid banner (886): the bid request it sends, the rich-media creative of the bid reply shown in the
 * game screen's banner slot, its impression trackers and the won price's win notice.
 */
@RunWith(RobolectricTestRunner.class)
public class SmaatoAdsTest extends NetworkTestBase {
    @Test
    public void serverBidRichMediaBannerShowsAndTracksItsImpression() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "7001");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        // handleBidder is expected to split the ids "smTpl,smNotify" into the template id and the
        // notify URL of the bid request.
        DAUAdsAdapter adapter = controller.newDAUAdsdapter(SmaatoS2SBannerAdapter.class, entry(886, "smTpl,smNotify"));
        assertNotNull(adapter);
        BidInfoBean bid = adapter.handleBidder();
        assertNotNull(bid);
        assertEquals("smTpl", bid.getTemplateId());
        assertEquals("smNotify", bid.getNotifyUrl());

        // The tracker URLs point at the test server, so the hits on /imp that the creative
        // triggers can be counted below.
        JSONObject media = new JSONObject().put("mediadata", new JSONObject().put("content", "<html><body>ad</body></html>")
                .put("w", 320).put("h", 50))
                .put("impressiontrackers", new JSONArray().put(server.baseUrl() + "/imp?id=1"))
                .put("clicktrackers", new JSONArray().put(server.baseUrl() + "/click?id=1"));
        // bidWithNotices builds the bid for platform "886" at a price of 1500 per thousand. The
        // adapter stores it per impression, so 1500 / 1000 gives the 1.5 asserted below.
        JSONObject bidObj = bidWithNotices("886", 1500);
        JSONObject reply = new JSONObject().put("platId", 31).put("seatBid", new JSONArray()
                .put(new JSONObject().put("richmedia", media).put("bid", new JSONArray().put(bidObj))));
        adapter.onBidResult(new BidResponseParser().parseSeatBid(reply));
        assertEquals(1.5, adapter.getAdPrice(), 1e-9);

        // The controller must show its ad view before the view is added to the screen, and
        // switchRootView points the adapter at that view so the creative renders inside it.
        controller.show();
        game.addContentView(controller.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        adapter.switchRootView(controller.getAdView());
        // handle(0) starts the load and returns true when the request was accepted; success is
        // then polled through getStateSuccess.
        assertTrue(adapter.handle(0));
        assertTrue("loaded", runUntil(adapter::getStateSuccess, 5000));
        adapter.startShowAd();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        assertTrue(controller.getAdView().getChildCount() > 0);
        assertTrue("impression tracker", runUntil(() -> !server.hits("/imp").isEmpty(), 5000));
        assertTrue(runUntil(() -> server.reported(886, 3), 5000));

        // The won price of 1.2 goes into the win notice formatted with four decimals, so the
        // server sees p = "1.2000".
        adapter.receiveBidResult(true, 1.2, "", new java.util.HashMap<String, Object>());
        assertTrue("win notice", runUntil(() -> !server.hits("/win").isEmpty(), 5000));
        assertEquals("1.2000", server.hits("/win").get(0).get("p"));
    }
}
