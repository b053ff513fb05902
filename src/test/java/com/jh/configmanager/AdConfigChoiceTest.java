/*
 * Tests which bundled config AdConfigLoader picks. Each test fakes the device's total memory and
 * locale and builds a context whose assets come from a temporary zip. It then calls loadConfig and
 * reads which asset won from the appId written into AdsController. Set-up and teardown clear the
 * AdzConfigManager singleton, and set-up also removes the stored config file, so each load starts
 * as in a new process. Teardown restores the locale and clears appId so the next test starts from
 * the same state.
 */
package com.jh.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.jh.sdk.AdsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Which bundled ad config the app starts from (AdzConfigManager through AdConfigLoader): the low-memory config on
 * a device of 2 GB or less, else the config of the device's country, else AdzConfig_OTHER.json. The candidate
 * assets are served from a test package (only AdzConfig_OTHER.json ships with the app).
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigChoiceTest {
    /**
     * 2 * GB is the boundary case; the low-memory test uses exactly that value, so 2 GB counts as
     * low.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Deleting the stored config gives each test a clean files dir;
        // theChosenAssetIsStoredAsTheAppsConfig reads that file back.
        resetConfigStore();
        new File(app.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE).delete();
    }

    @After
    public void tearDown() throws Exception {
        resetConfigStore();
        // device() changes the qualifiers for the whole runtime, so they are put back to en-rUS.
        RuntimeEnvironment.setQualifiers("en-rUS");
        // Clears appId so the next test's result can only come from its own load.
        AdsController.getInstance().appId = "";
    }

    /** A new process: the config store has not read its asset yet. */
    private static void resetConfigStore() throws Exception {
        // Sets the private static field named "instance" by reflection; renaming that field breaks
        // every test here.
        Field f = AdzConfigManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static String config(String appId) {
        // Only the appId differs between candidates, and it serves as the marker of which asset
        // was chosen.
        return "{\"appId\":\"" + appId + "\",\"cfgVer\":\"1\",\"country\":\"X\",\"adzs\":[]}";
    }

    /** The app's context, with its assets replaced by the given files. */
    private Context withAssets(Map<String, String> assets) throws Exception {
        // Entries are written under "assets/", as in an APK, so that addAssetPath serves them as
        // assets.
        File apk = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, String> e : assets.entrySet()) {
                zip.putNextEntry(new ZipEntry("assets/" + e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // AssetManager's constructor and addAssetPath are called by reflection.
        final AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getAbsolutePath());
        // Only getAssets is replaced; the files dir and system services still come from the
        // application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        };
    }

    /**
     * totalMem and the locale qualifier are the inputs these tests vary.
     */
    private void device(long memoryBytes, String localeQualifier) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = memoryBytes;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        RuntimeEnvironment.setQualifiers(localeQualifier);
    }

    private Map<String, String> allAssets() {
        // LinkedHashMap keeps the zip entries in insertion order; a test can remove one candidate
        // before the zip is built.
        Map<String, String> assets = new LinkedHashMap<>();
        assets.put("AdzConfig_OTHER_MEMORY.json", config("low-memory"));
        assets.put("AdzConfig_US.json", config("us"));
        assets.put("AdzConfig_CN.json", config("cn"));
        assets.put("AdzConfig_OTHER.json", config("other"));
        return assets;
    }

    private String loadedAppId(Context ctx) {
        AdConfigLoader.getInstance().loadConfig(ctx);
        return AdsController.getInstance().appId;
    }

    @Test
    public void lowMemoryDeviceTakesTheLowMemoryConfig() throws Exception {
        device(2 * GB, "en-rUS");
        assertEquals("low-memory", loadedAppId(withAssets(allAssets())));
    }

    @Test
    public void otherDevicesTakeTheirCountrysConfig() throws Exception {
        device(4 * GB, "en-rUS");
        assertEquals("us", loadedAppId(withAssets(allAssets())));
    }

    @Test
    public void aCountryWithoutItsOwnConfigTakesOther() throws Exception {
        // No AdzConfig_DE.json is among the assets, so the German locale has to fall back to
        // OTHER.
        device(4 * GB, "de-rDE");
        assertEquals("other", loadedAppId(withAssets(allAssets())));
    }

    @Test
    public void lowMemoryWithoutItsConfigFallsBackToTheCountry() throws Exception {
        // At 1 GB the device is low-memory, but the memory asset is removed, so the country config
        // must win.
        device(1 * GB, "zh-rCN");
        Map<String, String> assets = allAssets();
        assets.remove("AdzConfig_OTHER_MEMORY.json");
        assertEquals("cn", loadedAppId(withAssets(assets)));
    }

    @Test
    public void theChosenAssetIsStoredAsTheAppsConfig() throws Exception {
        device(4 * GB, "en-rUS");
        loadedAppId(withAssets(allAssets()));
        String stored = new String(Files.readAllBytes(new File(app.getFilesDir(), AdzConfigManager.ADZ_CONFIG_FILE).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"appId\":\"us\""));
    }

    @Test
    public void theShippedConfigIsPlainAndServesBannerInterstitialAndVideo() throws Exception {
        device(4 * GB, "de-rDE");
        // Uses the application itself, not withAssets, so this reads the assets that actually
        // ship. Each of the three slot codes must have union type 0 and at least one waterfall
        // entry.
        java.util.Map<String, ads.config.model.AdzConfig2> slots = AdConfigLoader.getInstance().loadConfig(app);
        assertEquals("local-adz-app", AdsController.getInstance().appId);
        for (String code : new String[]{"BANNER", "INTERSTITAL", "VIDEO"}) {
            assertTrue(code, slots.containsKey(code));
            assertEquals(code, 0, slots.get(code).adzUnionType);
            assertTrue(code, !slots.get(code).platformConfigs.isEmpty());
        }
    }
}
