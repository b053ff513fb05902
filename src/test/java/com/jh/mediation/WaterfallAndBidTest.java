/*
 * Drives an interstitial slot and a banner slot through their controllers with FakeAds networks.
 * It checks, from the events FakeAds records and from the listener counts, which network was
 * requested and which was shown. Each test parses a one-zone config into a slot config, builds a
 * controller around it, then loads and shows. loadAndShow waits for the load, lets any bid round
 * finish, shows once and returns the network id of the single show event. The bid tests pin the
 * rule that a bid wins only when it is strictly above the waterfall's price, so a tie goes to the
 * waterfall.
 */
package com.jh.mediation;

import static com.jh.mediation.MediationTestSupport.bidder;
import static com.jh.mediation.MediationTestSupport.list;
import static com.jh.mediation.MediationTestSupport.network;
import static com.jh.mediation.MediationTestSupport.waitFor;
import static com.jh.mediation.MediationTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;

import ads.config.model.RewardAdzConfig;
import ads.config.model.SplashAdzConfig;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.InterstitialController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A slot's waterfall and its bidders, run by the controllers the in-house manager builds (InterstitialController,
 * DAUBannerController) over the fake networks of FakeAds.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallAndBidTest {

    /**
     * Built fresh for each test in setUp, so every controller gets an activity that Robolectric
     * has created, started and resumed.
     */
    private Activity act;
    /**
     * Listener counters; JUnit makes a new test instance for each method, so every test starts
     * them at zero.
     */
    private final AtomicInteger loaded = new AtomicInteger();
    private final AtomicInteger shown = new AtomicInteger();
    private final AtomicInteger closed = new AtomicInteger();

    /**
     * Clears the recorded events and any ads left by an earlier test before the activity and the
     * fake networks are set up, so the event lists hold only this test's calls.
     */
    @Before
    public void setUp() {
        FakeAds.events.clear();
        MediationTestSupport.tearDownAds();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        MediationTestSupport.controllerWithFakeNetworks();
    }

    @After
    public void tearDown() {
        MediationTestSupport.tearDownAds();
    }

    /**
     * Parses a zone of type 1 keyed INTERSTITAL that holds the given networks and bidders. It
     * wires a listener that counts loads, shows and closes into the fields that loadAndShow and
     * the tests read.
     */
    private InterstitialController interstitial(List<JsonObject> networks, List<JsonObject> bidders) {
        SplashAdzConfig cfg = (SplashAdzConfig) MediationTestSupport.parse(MediationTestSupport.config("wf-test",
                zone(1, "INTERSTITAL", networks, bidders))).get("INTERSTITAL");
        return new InterstitialController(cfg, act, new InterstitialAdListener2() {
            @Override
            public void onReceiveAdSuccess() {
                loaded.incrementAndGet();
            }

            @Override
            public void onReceiveAdFailed(String error) {
            }

            @Override
            public void onShowAd() {
                shown.incrementAndGet();
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onCloseAd() {
                closed.incrementAndGet();
            }
        });
    }

    /** Shows the slot once it is ready and answers which network was shown. */
    private String loadAndShow(final InterstitialController c) throws InterruptedException {
        c.load();
        // Waits on isLoaded rather than on the listener, so the show below runs only on a slot
        // that reports itself ready.
        assertTrue("the slot loads", waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return c.isLoaded();
            }
        }));
        // let any bid round still open end, so the slot has weighed its bid against its waterfall
        MediationTestSupport.settle(6000);
        c.show();
        // The close ends the show; waiting for exactly one close keeps the checks below from
        // reading the events in the middle of a show.
        assertTrue("the ad is shown and closed", waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return closed.get() == 1;
            }
        }));
        List<String> shows = FakeAds.events("inters", "show");
        // Exactly one show event, so a single show call showed a single ad.
        assertEquals("one ad shown: " + FakeAds.events, 1, shows.size());
        assertEquals(1, shown.get());
        return shows.get(0);
    }

    @Test
    public void waterfallGoesOnToTheNextNetworkWhenOneFails() throws Exception {
        InterstitialController c = interstitial(list(network(FakeAds.NO_FILL, 1, 1, 1.0), network(FakeAds.FILL, 2, 2, 1.0)),
                Collections.<JsonObject>emptyList());
        assertFalse(c.isLoaded());
        String shownId = loadAndShow(c);
        // Only the first two requests are pinned, in waterfall order: the failing network first,
        // then the filling one. Any later requests are not checked.
        assertEquals(Arrays.asList("901", "902"), FakeAds.events("inters", "request").subList(0, 2));
        assertEquals("902", shownId);
        // Only a lower bound is checked on loads.
        assertTrue(loaded.get() >= 1);
    }

    @Test
    public void bidAboveTheWaterfallIsShown() throws Exception {
        // A bid of 3.0 against a waterfall network priced 2.0: 3.0 > 2.0, so the bidder's ad is
        // the one shown.
        InterstitialController c = interstitial(list(network(FakeAds.FILL, 1, 1, 2.0)), list(bidder(FakeAds.BIDDER, 3.0)));
        assertEquals(String.valueOf(FakeAds.BIDDER), loadAndShow(c));
    }

    @Test
    public void bidEqualToTheWaterfallLoses() throws Exception {
        // A 2.0 bid ties the 2.0 waterfall network; a tie is not enough, so the waterfall network
        // is shown.
        InterstitialController c = interstitial(list(network(FakeAds.FILL, 1, 1, 2.0)), list(bidder(FakeAds.BIDDER, 2.0)));
        assertEquals(String.valueOf(FakeAds.FILL), loadAndShow(c));
    }

    @Test
    public void bidBelowTheWaterfallLoses() throws Exception {
        // 1.5 < 2.0, so the waterfall network wins.
        InterstitialController c = interstitial(list(network(FakeAds.FILL, 1, 1, 2.0)), list(bidder(FakeAds.BIDDER, 1.5)));
        assertEquals(String.valueOf(FakeAds.FILL), loadAndShow(c));
    }

    @Test
    public void showBeforeLoadShowsNothing() throws Exception {
        InterstitialController c = interstitial(list(network(FakeAds.FILL, 1, 1, 1.0)), Collections.<JsonObject>emptyList());
        assertFalse(c.isLoaded());
        // A show on a slot that never loaded must do nothing; the two-second settle gives a
        // wrongly started show time to record an event.
        c.show();
        MediationTestSupport.settle(2000);
        assertTrue(FakeAds.events("inters", "show").isEmpty());
        assertEquals(0, shown.get());
    }

    @Test
    public void bannerWaterfallShowsTheNextNetworkWhenOneFails() throws Exception {
        // Zone type 0 keyed BANNER, with the failing network first. The parsed config for that key
        // is cast to RewardAdzConfig, which DAUBannerController takes.
        RewardAdzConfig cfg = (RewardAdzConfig) MediationTestSupport.parse(MediationTestSupport.config("wf-test",
                zone(0, "BANNER", list(network(FakeAds.NO_FILL, 1, 1, 1.0), network(FakeAds.FILL, 2, 1, 1.0)),
                        Collections.<JsonObject>emptyList()))).get("BANNER");
        final AtomicInteger bannerShown = new AtomicInteger();
        final DAUBannerController c = new DAUBannerController(cfg, act, new BannerAdListener2() {
            @Override
            public void onReceiveAdSuccess() {
            }

            @Override
            public void onReceiveAdFailed(String error) {
            }

            @Override
            public void onShowAd() {
                bannerShown.incrementAndGet();
            }

            @Override
            public void onClickAd() {
            }

            @Override
            public void onCloseAd() {
            }
        });
        c.load();
        // show is called straight after load, before the view is attached; the wait below gives
        // the waterfall time to reach the filling network.
        c.show();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1, -2);
        // Attaches the controller's ad view to the screen at full width and wrapped height (-1 and
        // -2 are MATCH_PARENT and WRAP_CONTENT).
        act.addContentView(c.getAdView(), p);
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return bannerShown.get() >= 1;
            }
        }));
        assertEquals(Arrays.asList("901", "902"), FakeAds.events("banner", "request").subList(0, 2));
        assertEquals("902", FakeAds.events("banner", "show").get(0));
        // The ad view's first child carries the tag that the fake banner sets, so the view on
        // screen is the filling network's view and not just a recorded event.
        assertEquals("fake banner 902", ((RelativeLayout) c.getAdView()).getChildAt(0).getTag());
        // Releases the banner controller; tearDown then clears the ads for the next test.
        c.destroy();
    }
}
