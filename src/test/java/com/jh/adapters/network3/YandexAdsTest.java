package com.jh.adapters.network3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.adapters.AppBaseInitManager;
import com.jh.adapters.YandexInitManager;
import com.jh.controllers.CollaspBannerController;
import com.jh.controllers.DAUBannerController;
import com.yandex.mobile.ads.nativeads.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.config.model.RewardAdzConfig;

import static com.jh.adapters.network3.NetworkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Yandex through the mediation from the game screen: the inline banner (844) and the native ad shown as a
 * collapsible banner (232), with the platform reports.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest {
    private Activity game;
    private ReportServer server;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        server = new ReportServer();
        game = gameScreen();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerShowsInTheGameScreenOnceTheSdkRuns() throws Exception {
        final boolean[] done = new boolean[1];
        YandexInitManager.getInstance().initSDK(game, "", new AppBaseInitManager.OnInitListener() {
            public void onInitSucceed(Object o) { done[0] = true; }
            public void onInitFail(Object o) { }
        });
        assertTrue(runUntil(() -> done[0], 2000));

        RewardAdzConfig config = slot(new RewardAdzConfig(), 0, "BANNER", "3001");
        waterfall(config, 844, "yandexApp,R-M-BANNER-1");
        DAUBannerController controller = new DAUBannerController(config, game, Listeners.banner(events));
        controller.show();
        RelativeLayout root = controller.getAdView();
        game.addContentView(root, new ViewGroup.LayoutParams(-1, -2));
        controller.load();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 20000));
        assertTrue(root.getChildCount() > 0);
        root.getChildAt(0).performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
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
        assertTrue("loaded: " + events, runUntil(controller::isLoaded, 20000));
        controller.show();
        assertTrue("shown: " + events, runUntil(() -> events.has("shown"), 5000));
        NativeAdView adView = find(root, NativeAdView.class);
        assertNotNull("the native ad view is in the game screen", adView);
        TextView title = find(adView, TextView.class);
        assertEquals("R-M-NATIVE-1", title.getText().toString());
        adView.performClick();
        assertTrue(runUntil(() -> events.has("clicked"), 2000));
        assertTrue(runUntil(() -> server.reported(232, 3), 5000));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
