/*
 * Feeds bid replies written as JSON to BidResponseParser and checks the fields it picks out.
 * parseSeatBid reads the first bid of the first seat plus platform-specific fields chosen by
 * platId, while parseSdkBid reads a flat reply with its payload in sdk_rendering_data. Both return
 * a parser whose getters are read straight away; missing data comes back as 0 or empty strings.
 */
package app.bid.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.facebook.biddingkit.bidbean.BidMediaBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Bid replies as the S2S/BKS adapters get them: a seat bid gives price, payload and notice URLs; a reply without
 * a seat gives no bid; an SDK bid (no seat) gives price and payload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BidResponseParserTest {

    /**
     * Prices are divided down to small doubles, so they are compared within this tolerance.
     */
    private static final double EPS = 1e-9;

    @Test
    public void seatBidGivesPricePayloadAndNoticeUrls() throws Exception {
        JSONObject reply = new JSONObject("{\"platId\":7,\"seatBid\":[{\"bid\":[{\"adzTag\":\"BANNER\",\"price\":2.5,"
                + "\"adm\":\"<markup/>\",\"nurl\":\"https://bid.example/win?p=${AUCTION_PRICE}\","
                + "\"lurl\":\"https://bid.example/loss\",\"burl\":\"https://bid.example/bill\",\"id\":\"b1\"}]}]}");

        BidResponseParser p = new BidResponseParser().parseSeatBid(reply);

        // The cpm is the price divided by 1000: 2.5 gives 0.0025.
        assertEquals(0.0025, p.getCpm(), EPS);
        assertEquals("BANNER", p.getAdzTag());
        assertEquals("<markup/>", p.getMarkup());
        // platform 7 takes its payload from the bid's markup
        assertEquals("<markup/>", p.getPayload());
        // The win notice URL is kept as sent, with its price macro left in place.
        assertEquals("https://bid.example/win?p=${AUCTION_PRICE}", p.getNotifyUrl());
        assertEquals("https://bid.example/loss", p.getLossUrl());
        assertEquals("https://bid.example/bill", p.getBillingUrl());
    }

    @Test
    public void seatBidPlatformFieldsPayloadBidIdAndMedia() throws Exception {
        BidResponseParser mtg = new BidResponseParser().parseSeatBid(new JSONObject(
                "{\"platId\":15,\"bidId\":\"token-15\",\"seatBid\":[{\"bid\":[{\"adzTag\":\"V\",\"price\":1000}]}]}"));
        // For platform 15 the payload is the reply's top-level bidId, and a price of 1000 gives a
        // cpm of 1.0.
        assertEquals("token-15", mtg.getPayload());
        assertEquals(1.0, mtg.getCpm(), EPS);

        BidResponseParser p163 = new BidResponseParser().parseSeatBid(new JSONObject(
                "{\"platId\":163,\"seatBid\":[{\"bid\":[{\"adzTag\":\"V\",\"price\":10,\"id\":\"bid-163\"}]}]}"));
        // For platform 163 the bid id comes from the bid's own id field.
        assertEquals("bid-163", p163.getBidId());

        BidResponseParser smaato = new BidResponseParser().parseSeatBid(new JSONObject(
                "{\"platId\":31,\"seatBid\":[{\"bid\":[{\"adzTag\":\"B\",\"price\":3}],"
                        + "\"image\":{\"img\":{\"url\":\"https://img.example/a.png\",\"w\":320,\"h\":50,"
                        + "\"ctaurl\":\"https://click.example\"},\"impressiontrackers\":[\"https://t.example/imp\",\"\"],"
                        + "\"clicktrackers\":[\"https://t.example/clk\"]}}]}"));
        BidMediaBean media = smaato.getMediaBean();
        assertNotNull(media);
        // An image object on the seat yields a media bean of type 2 with its image, size and click
        // URL.
        assertEquals(2, media.getMediaType());
        assertEquals("https://img.example/a.png", media.getImgUrl());
        assertEquals("https://click.example", media.getCtaUrl());
        // The empty impression tracker is dropped, leaving one URL.
        assertEquals(Arrays.asList("https://t.example/imp"), media.getImpressiontrackers());
        assertEquals(Arrays.asList("https://t.example/clk"), media.getClicktrackers());
    }

    @Test
    public void replyWithoutSeatGivesNoBid() throws Exception {
        BidResponseParser empty = new BidResponseParser().parseSeatBid(new JSONObject("{\"platId\":7,\"seatBid\":[]}"));
        assertEquals(0.0, empty.getCpm(), EPS);
        assertEquals("", empty.getPayload());
        assertEquals("", empty.getNotifyUrl());
        assertEquals("", empty.getLossUrl());
        // With an empty seat list the strings come back empty but the ad zone tag stays null.
        assertNull(empty.getAdzTag());

        // A reply with no seatBid key at all gives the same zero price and empty notice URL.
        BidResponseParser none = new BidResponseParser().parseSeatBid(new JSONObject("{\"platId\":7}"));
        assertEquals(0.0, none.getCpm(), EPS);
        assertEquals("", none.getNotifyUrl());
    }

    @Test
    public void sdkBidWithoutSeatGivesPriceAndPayload() throws Exception {
        BidResponseParser p = new BidResponseParser().parseSdkBid(new JSONObject(
                "{\"adzTag\":\"737\",\"price\":4.2,\"cur\":\"USD\",\"sdk_rendering_data\":{\"bid_payload\":\"payload-fb\"}}"));
        // The SDK bid follows the same scale, 4.2 giving 0.0042, and has no notice URL.
        assertEquals(0.0042, p.getCpm(), EPS);
        assertEquals("payload-fb", p.getPayload());
        assertEquals("737", p.getAdzTag());
        assertEquals("", p.getNotifyUrl());

        BidResponseParser noData = new BidResponseParser().parseSdkBid(new JSONObject("{\"adzTag\":\"737\",\"price\":1}"));
        // Without sdk_rendering_data the payload is empty; price 1 still gives 0.001.
        assertEquals(0.001, noData.getCpm(), EPS);
        assertEquals("", noData.getPayload());
    }
}
