/*
 * Checks how startSynNetConfig handles the backend's ad config reply. Each test sets the reply the
 * backend will give, starts the sync, then polls with waitFor until the controller's cfgVer, the
 * stored files or the slot configs show the outcome. setUp gives every test the same start: the
 * shipped config loaded from assets and the fake networks installed as the only adapters. The
 * tests then compare the stored config file, the backup file and the controller's cfgVer against
 * that start.
 */
package com.jh.mediation;

import static com.jh.mediation.MediationTestSupport.list;
import static com.jh.mediation.MediationTestSupport.network;
import static com.jh.mediation.MediationTestSupport.waitFor;
import static com.jh.mediation.MediationTestSupport.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import AdCallbacks.InterstitialAdListener2;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.common.common.UserAppHelper;
import com.common.common.net.NetConfigHelper;
import com.google.gson.JsonObject;
import com.jh.configmanager.AdConfigLoader;
import com.jh.configmanager.AdzConfigManager;
import com.jh.sdk.AdsController;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

/**
 * The remote ad config ("adscfg" /AdsCfgServ/app/getAdzCfg.do, served by the backend stand-in): a good reply
 * replaces the stored config (the old one kept as backup) and the slots are set up again from it; other replies
 * leave the config as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAdConfigTest {

    private BackendServer backend;
    private Activity act;

    @Before
    public void setUp() throws Exception {
        FakeAds.events.clear();
        MediationTestSupport.tearDownAds();
        backend = BackendServer.start(0).setAsBaseUrl();
        // Runs after setAsBaseUrl, so the hosts it refreshes are read once the backend's URL is in
        // place.
        NetConfigHelper.getInstance().refreshHosts();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        UserAppHelper.getInstance().setMainAct(act);
        // Deletes any stored config before the shipped one is loaded, so loadConfig reads the
        // bundled asset rather than a config a previous test stored.
        MediationTestSupport.resetStoredAdConfig(act);
        AdsController controller = MediationTestSupport.controllerWithFakeNetworks();
        // the app starts from its shipped config, whose networks are not among the fake ones
        controller.adzConfigs = AdConfigLoader.getInstance().loadConfig(act.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Tears the ads down before the backend stops. Clearing the stored files keeps the next
        // test from starting on this test's cfgVer 9 config.
        MediationTestSupport.tearDownAds();
        MediationTestSupport.resetStoredAdConfig(act);
        backend.stop();
    }

    /**
     * A config with only an interstitial slot holding one FakeAds.FILL network (priority 1, group
     * 1, price 1.0) and no bidders. It replaces config()'s code "0" and cfgVer "7" with the given
     * code and "9". Because "9" differs from the shipped "1", the waits can tell whether the reply
     * was applied.
     */
    private String remoteConfig(String code) {
        JsonObject inters = zone(1, "INTERSTITAL", list(network(FakeAds.FILL, 1, 1, 1.0)), Collections.<JsonObject>emptyList());
        JsonObject o = new com.google.gson.JsonParser().parse(MediationTestSupport.config("local-adz-app", inters)).getAsJsonObject();
        o.addProperty("code", code);
        o.addProperty("cfgVer", "9");
        return o.toString();
    }

    private static String stored(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aGoodReplyReplacesTheConfigAndTheSlotsLoadFromIt() throws Exception {
        // The slot is set up and loaded from the shipped config first, so after the sync the test
        // can see it load again from the new config.
        backend.setAdConfig(remoteConfig("0"));
        final AdsController controller = AdsController.getInstance();
        controller.initInterstitial(act, new InterstitialAdListener2() {
            public void onReceiveAdSuccess() { }
            public void onReceiveAdFailed(String error) { }
            public void onShowAd() { }
            public void onClickAd() { }
            public void onCloseAd() { }
        });
        controller.loadInterstitial();
        assertEquals("1", controller.cfgVer);

        controller.startSynNetConfig(act);
        assertTrue("config replaced", waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "9".equals(AdsController.getInstance().cfgVer);
            }
        }));
        // The first request recorded carries the version the app held when it asked ("1") and the
        // app id.
        Map<String, String> request = backend.getAdConfigRequests().get(0);
        assertEquals("1", request.get("cfgVer"));
        assertEquals("local-adz-app", request.get("appId"));

        File dir = act.getFilesDir();
        assertTrue(stored(new File(dir, AdzConfigManager.ADZ_CONFIG_FILE)).contains("\"cfgVer\":\"9\""));
        // Spaces are removed before matching, so the check holds however the backup copy of the
        // shipped config is spaced.
        assertTrue(stored(new File(dir, AdzConfigManager.ADZ_CONFIG_FILE_BK)).replace(" ", "").contains("\"cfgVer\":\"1\""));
        // The new config has no banner slot, so after the replacement the banner lookup returns
        // null.
        assertEquals(null, controller.getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 0));

        // the interstitial slot, which could run none of the shipped networks, now loads the new config's network
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return AdsController.getInstance().isInterstitialReady("pause", "0");
            }
        }));
        assertTrue(FakeAds.events("inters", "request").contains(String.valueOf(FakeAds.FILL)));
    }

    @Test
    public void aReplyWithoutCodeZeroKeepsTheConfig() throws Exception {
        backend.setAdConfig(remoteConfig("1"));
        AdsController.getInstance().startSynNetConfig(act);
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                return !backend.getAdConfigRequests().isEmpty();
            }
        }));
        // After the request arrives, the looper keeps running for a while, so a late change to the
        // config would still be caught by the checks below.
        MediationTestSupport.settle(3000);
        assertEquals("1", AdsController.getInstance().cfgVer);
        // A rejected reply writes no backup file, and the shipped banner slot is still there.
        assertFalse(new File(act.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE_BK).exists());
        assertTrue(AdsController.getInstance().getBannerConfig(AdConfigLoader.ADS_TYPE_BANNER, 0) != null);
    }

    @Test
    public void aGoodReplyToABuildWithoutItsBundledConfigLeavesNoSlots() throws Exception {
        backend.setAdConfig(remoteConfig("0"));
        MediationTestSupport.resetStoredAdConfig(act);
        // An AssetManager created by reflection, standing for a build whose assets hold no bundled
        // config.
        final AssetManager noAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        AdsController.getInstance().startSynNetConfig(new ContextWrapper(act.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return noAssets;
            }
        });
        // with no bundled config to match, the stored reply is not taken and the slots are set up from none
        assertTrue(waitFor(new MediationTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Passes only when adzConfigs is an empty map, not while it is still null.
                return AdsController.getInstance().adzConfigs != null && AdsController.getInstance().adzConfigs.isEmpty();
            }
        }));
    }
}
