/*
 * Robolectric tests that drive the Yandex network through the mediation controllers in the game
 * screen: each builds a slot config with one waterfall entry, attaches the controller's root view
 * to the activity, and lets the main looper run with runUntil until the ad shows. A click on the
 * rendered ad must then reach the game as "clicked", and the loopback report server must receive
 * the platform's reports. The game, events and server fields are inherited and created fresh for
 * each test.
 */
package com.jh.adapters.network3;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.adapters.YandexInitManager;
import com.jh.adapters.support.Listeners;
import com.jh.adapters.support.NetworkTestBase;
import com.jh.controllers.CollaspBannerController;
import com.yandex.mobile.ads.nativeads.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.RewardAdzConfig;

import static com.jh.adapters.support.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Yandex through the mediation from the game screen: the inline banner (844) and the native ad shown as a
 * collapsible banner (232), with the platform reports.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest extends NetworkTestBase {
    @Test
    public void bannerShowsInTheGameScreenOnceTheSdkRuns() throws Exception {
        // startSdk fails the test unless YandexInitManager reports success within two seconds; the
        // ids string passed is empty.
        startSdk(YandexInitManager.getInstance(), game, "");

        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "3001");
        // The ids string becomes the entry's adIdVals. The entry is the slot's only network, at
        // percent 100 and status 1.
        waterfall(config, 844, "yandexApp,R-M-BANNER-1");
        // The view is shown before it loads, and the game must hear "shown" within 20 seconds.
        RelativeLayout root = placeBannerThenLoad(config);
        assertTrue(root.getChildCount() > 0);
        // The first child of the root is the view the adapter added.
        root.getChildAt(0).performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        // Reports of upType 2, 3 and 4 for platform 844 must all arrive within five seconds.
        assertTrue(runUntil(() -> server.reported(844, 2) && server.reported(844, 3) && server.reported(844, 4), 5000));
    }

    @Test
    public void collapsibleBannerRendersTheNativeAd() throws Exception {
        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER2", "3002");
        config.retryCount2 = 1;
        waterfall(config, 232, "yandexApp,R-M-NATIVE-1");
        CollaspBannerController controller = new CollaspBannerController(config, game, Listeners.banner(events));
        RelativeLayout root = controller.getAdView();
        game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        controller.load();
        // The wait is on controller.isLoaded rather than an event, with the events so far in the
        // failure message.
        assertTrue("loaded: " + events, runUntil(controller::isLoaded, 20000));
        controller.show();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        // find searches depth-first and returns the first NativeAdView, or null.
        NativeAdView adView = find(root, NativeAdView.class);
        assertNotNull("the native ad view is in the game screen", adView);
        TextView title = find(adView, TextView.class);
        // The first TextView in tree order must carry the unit id given in the waterfall entry.
        assertEquals("R-M-NATIVE-1", title.getText().toString());
        adView.performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        // Only upType 3 is checked for the native ad.
        assertTrue(runUntil(() -> server.reported(232, 3), 5000));
    }
}
