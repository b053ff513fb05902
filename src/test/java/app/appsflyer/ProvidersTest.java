/*
 * Runs the statistics provider services through the shared pipeline support, whose server and app
 * fields are used throughout. The gift tests flip the static gift switch by reflection before
 * building a provider, then follow an order from the server's query into GiftOrderStore and out
 * again on confirmation. The AppsFlyer tests reset AppsFlyerProvider2's flags so initSdk starts as
 * in a fresh process. The last tests drive the tt_register trigger through a system property, and
 * check that crash active events and user properties reach the event upload and StatisticConfig.
 */
package app.appsflyer;

import static com.common.common.statistic.PipelineTestSupport.await;
import static com.common.common.statistic.PipelineTestSupport.withEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.common.statistic.AppsFlyerHelper;
import com.common.common.statistic.CrashReporter;
import com.common.common.statistic.FirebaseHelper;
import com.common.common.statistic.PipelineTestSupport;
import com.common.common.statistic.StatisticConfig;
import com.common.common.statistic.StatisticsAgent;
import com.common.common.utils.AppLaunchManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.statistic.af.AppsFlyerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import bootstrap.AppBootstrap;
import store.GiftOrderStore;

/**
 * The provider services behind the statistics facades: gift orders on the pay server, AppsFlyer
 * through the AppsFlyerProvider service, the tt_register trigger, crash-service active events and
 * user properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ProvidersTest extends PipelineTestSupport {

    /**
     * The tt_register test sets this property; clearing it keeps the trigger day from leaking into
     * later tests.
     */
    @After
    public void clearTrigger() {
        System.clearProperty("appconfig2.tt_register_trigger");
    }

    /**
     * The field is static (set on null), so the switch holds for every provider built afterwards
     * until a test sets it again.
     */
    private static GivenGiftProviderImpl giftProvider(boolean enabled) throws Exception {
        Field f = GivenGiftProviderImpl.class.getDeclaredField("haveGivenGift");
        f.setAccessible(true);
        f.setBoolean(null, enabled);
        return new GivenGiftProviderImpl();
    }

    @Test
    public void giftOrdersAreQueriedKeptAndConfirmed() throws Exception {
        // The bootstrap must register a GivenGiftProvider, even though the tests below build their
        // own instance.
        assertNotNull(AppBootstrap.getInstance().getProvider(GivenGiftProvider.class));
        server.addGift("ord-1", "gem_pack", 3);
        server.addGift("ord-2", "coin_pack", 1);
        GivenGiftProviderImpl provider = giftProvider(true);
        final AtomicReference<List<Map<String, String>>> got = new AtomicReference<>();
        provider.getQryGivenGift(got::set);
        assertTrue("no answer", await(() -> got.get() != null, 15000));
        // Each order becomes a map of strings: quantity 3 is read back as "3", and both orders are
        // kept in GiftOrderStore after one query.
        assertEquals(2, got.get().size());
        assertEquals("ord-1", got.get().get(0).get("orderNo"));
        assertEquals("gem_pack", got.get().get(0).get("prodId"));
        assertEquals("3", got.get().get(0).get("quantity"));
        assertEquals(1, server.getGiftQueries().size());
        assertEquals(2, GiftOrderStore.getGiftList().size());

        // Confirming ord-1 sends its id to the server and removes it from the store, so only ord-2
        // is left.
        provider.upSendGivenGiftResult("ord-1");
        assertTrue(await(() -> server.getSentGiftIds().contains("ord-1"), 15000));
        List<Map<String, String>> left = GiftOrderStore.getGiftList();
        assertEquals(1, left.size());
        assertEquals("ord-2", left.get(0).get("orderNo"));
    }

    @Test
    public void aRefusedQueryAnswersEmptyAndIsAskedAgain() throws Exception {
        server.addGift("ord-9", "gem_pack", 1);
        server.setAccept(false);
        GivenGiftProviderImpl provider = giftProvider(true);
        final AtomicReference<List<Map<String, String>>> got = new AtomicReference<>();
        provider.getQryGivenGift(got::set);
        assertTrue(await(() -> got.get() != null, 15000));
        // A refused query answers an empty list rather than nothing, and is not kept: the next
        // call asks the server again, making two queries.
        assertTrue(got.get().isEmpty());

        server.setAccept(true);
        got.set(null);
        provider.getQryGivenGift(got::set);
        assertTrue(await(() -> got.get() != null, 15000));
        assertEquals(1, got.get().size());
        assertEquals(2, server.getGiftQueries().size());
    }

    @Test
    public void giftsOffOnlineMeansNoQuery() throws Exception {
        GivenGiftProviderImpl provider = giftProvider(false);
        final AtomicReference<List<Map<String, String>>> got = new AtomicReference<>();
        provider.getQryGivenGift(got::set);
        // With gifts off the callback is answered at once, with no await; pumping 300 ms gives any
        // stray request time to show up.
        assertTrue(got.get().isEmpty());
        PipelineTestSupport.pump(300);
        assertTrue(server.getGiftQueries().isEmpty());
    }

    @Test
    public void appsFlyerServiceStartsTheSdkAndStoresItsId() throws Exception {
        AppsFlyerProvider provider = AppBootstrap.getInstance().getProvider(AppsFlyerProvider.class);
        // The registry hands out the AppsFlyerProvider2 singleton itself, so the flags set on it
        // below are the ones the service uses.
        assertSame(AppsFlyerProvider2.getInstance(), provider);
        AppsFlyerProvider2.getInstance().initialized = false; // as in a new process
        AppsFlyerHelper.initSdk(app, false);
        // initSdk with false starts at once, and the SDK id appears in preferences under
        // APPSFLY_ID within 5 s.
        assertTrue(await(() -> !SharedPreferencesUtil.getInstance().getString(app, "APPSFLY_ID", "").isEmpty(), 5000));
    }

    @Test
    public void aDelayedStartEndedByPlaytimeSendsTheHeldDayStart() throws Exception {
        AppsFlyerProvider2 af = AppsFlyerProvider2.getInstance();
        af.initialized = false; // as in a new process
        Field reported = AppsFlyerProvider2.class.getDeclaredField("delayReported");
        reported.setAccessible(true);
        reported.setBoolean(af, false);
        // Passing true starts in delayed mode; delayReported was cleared above so the delay has
        // not already been reported.
        AppsFlyerHelper.initSdk(app, true);
        af.onEventNextDayStart(app); // held while the start is delayed
        // The day-start key holds the launch day, e.g. day 2 gives appsflyer_2_day_start_key;
        // "false" means the day start was not sent yet.
        String key = String.format(Locale.ENGLISH, "appsflyer_%d_day_start_key", AppLaunchManager.getInstance().getLaunchDay(app));
        assertEquals("false", SharedPreferencesUtil.getInstance().getString(app, key, "false"));

        SharedPreferencesUtil.getInstance().setString(app, "liveTime", "300"); // past the 4 minute delay
        // With 300 s of live time stored, this online-time tick ends the delay and releases the
        // held day start, which turns the key to "true".
        af.onEventOnLineTime(300L, 60);
        assertEquals("true", SharedPreferencesUtil.getInstance().getString(app, key, "false"));
    }

    @Test
    public void ttRegisterIsSentAtTheConfiguredTrigger() {
        // Resetting triggerDay to 0 makes shouldReport read the property again, which sets it to
        // 6, so day 7 does not report.
        TtRegisterReporter.triggerDay = 0;
        System.setProperty("appconfig2.tt_register_trigger", "6");
        assertFalse(TtRegisterReporter.shouldReport(7));
        assertEquals(6, TtRegisterReporter.triggerDay);
        // Sending on day 3 counts AF_TT_REGISTER as 1, and after that even the trigger day 6 does
        // not report again.
        TtRegisterReporter.onDay3Start(app);
        assertEquals(1, SharedPreferencesUtil.getInstance().getInt("AF_TT_REGISTER", 0));
        assertFalse("sent twice", TtRegisterReporter.shouldReport(6));
    }

    @Test
    public void crashServiceActiveEventsReachTheEventStatistics() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("ver", "1.0");
        // The active event is reported before the app start, and still has to arrive among the
        // server's uploaded events.
        CrashReporter.reportActiveEvent("bugly_active", params);
        StatisticsAgent.getInstance().onAppStart(app);
        assertTrue(await(() -> !withEvent(server.getEvents(), "bugly_active").isEmpty(), 15000));
    }

    @Test
    public void userPropertiesFeedTheStatisticsContext() {
        // The string "4" is stored as the int 4; difficulty was never set and reads -1, and the
        // game name also joins the common event parameters.
        FirebaseHelper.setUserProperty("game_name", "farm");
        FirebaseHelper.setUserProperty("mode_level", "4");
        assertEquals("farm", StatisticConfig.getInstance().getGameName());
        assertEquals(4, StatisticConfig.getInstance().getModeLevel());
        assertEquals(-1, StatisticConfig.getInstance().getModeDifficulty());
        assertEquals("farm", StatisticConfig.getInstance().getCommonParams().get("game_name"));
    }
}
