/*
 * The tests feed prices through AdsManager.ecpmCallBack and read the stored value back from
 * SharedPreferences under "key_ecpm" plus the ad type, with its time stored under "key_ecpm_time".
 */
package com.ads.utils;

import static com.ads.utils.AdsRulesTestSupport.putConfig;
import static org.junit.Assert.assertEquals;

import ads.config.model.SplashAdzConfig;

import com.adv.core.AdsManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.configmanager.AdConfigLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * eCPM level tracking: winning prices reach AdsEcpmManager through AdsManager.ecpmCallBack, the
 * average of the latest maxCount prices (per mille) is kept for the config request, and it is
 * cleared once delaySeconds days have passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsEcpmManagerTest {

    private static final int INTERS = AdConfigLoader.ADS_TYPE_INTERS;

    @Before
    public void setUp() throws Exception {
        AdsRulesTestSupport.reset();
        // Each test starts with a stored value of "0" and no stored time.
        SharedPreferencesUtil.getInstance().setString("key_ecpm" + INTERS, "0");
        SharedPreferencesUtil.getInstance().setString("key_ecpm_time" + INTERS, null);
        AdsEcpmManager.getInstance().getSpEcpmValue(INTERS);
    }

    @After
    public void tearDown() throws Exception {
        AdsRulesTestSupport.reset();
    }

    /**
     * maxCount holds how many prices are averaged and delaySeconds how many days the value is
     * kept; the two adIds entries are the levels that must be present for tracking.
     */
    private static SplashAdzConfig tracked(int times, int days) {
        SplashAdzConfig config = new SplashAdzConfig(INTERS, "INTERSTITAL");
        config.maxCount = times;
        config.delaySeconds = days;
        config.adIds.addAll(Arrays.asList("0,600", "600,2000"));
        putConfig("inter", config);
        return config;
    }

    private static String stored() {
        return SharedPreferencesUtil.getInstance().getString("key_ecpm" + INTERS, "0");
    }

    @Test
    public void winningPricesAverageOverTheLatestTimes() {
        tracked(2, 1);
        // With maxCount 2, one price is not enough. After 0.25 and 0.75 the average 0.5 is stored
        // per mille as "500", and after 1.25 the latest two, 0.75 and 1.25, give "1000".
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.25);
        assertEquals("not enough prices yet", "0", stored());
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.75);
        assertEquals("500", stored());
        AdsManager.getInstance().ecpmCallBack(INTERS, 1.25);
        assertEquals("1000", stored());
        AdsManager.getInstance().ecpmCallBack(INTERS, 0);
        assertEquals("a zero price is not kept", "1000", stored());
        assertEquals("1000", AdsEcpmManager.getInstance().getSpEcpmValue(INTERS));
    }

    @Test
    public void notTrackedWithoutTimesDaysOrLevels() {
        // Each missing condition blocks storing: maxCount 0, then delaySeconds 0, then no levels.
        // Once one level is added, a single 0.5 price with maxCount 1 gives "500".
        SplashAdzConfig config = tracked(0, 1);
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.5);
        assertEquals("0", stored());
        config.maxCount = 1;
        config.delaySeconds = 0;
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.5);
        assertEquals("0", stored());
        config.delaySeconds = 1;
        config.adIds.clear();
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.5);
        assertEquals("0", stored());
        config.adIds.add("0,5");
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.5);
        assertEquals("500", stored());
    }

    @Test
    public void valueIsClearedAfterItsPeriod() {
        tracked(1, 2);
        AdsManager.getInstance().ecpmCallBack(INTERS, 0.5);
        assertEquals("500", AdsEcpmManager.getInstance().getSpEcpmValue(INTERS));
        // Backdating the stored time by three days, past the two-day period, makes the read return
        // "0".
        long threeDaysAgo = System.currentTimeMillis() - 3 * AdsRulesTestSupport.DAY;
        SharedPreferencesUtil.getInstance().setString("key_ecpm_time" + INTERS, String.valueOf(threeDaysAgo));
        assertEquals("0", AdsEcpmManager.getInstance().getSpEcpmValue(INTERS));
    }
}
