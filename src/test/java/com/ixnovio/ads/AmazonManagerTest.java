/*
 * Calls AmazonManager.addAmazonBundle directly on fresh AdMob AdRequest builders and reads the
 * extras back from the built request. The part of adzGroup after the comma is the slot stored
 * under DTBAdUtil.KEY_SLOT, and adzType decides which APS event class the extras are keyed by. The
 * tests run on a plain Application.
 */
package com.ixnovio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.amazon.admob_adapter.APSAdMobCustomBannerEvent;
import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent;
import com.amazon.admob_adapter.APSAdMobCustomVideoEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdRequest;
import com.jh.adapters.AmazonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ads.config.model.AdzConfig2;

/**
 * The APS pre-bid on an AdMob request: the slot of the zone's adzGroup ("appKey,slot") goes into the extras of
 * the APS custom event of the zone's kind, with the AdMob unit; a group without a slot adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonManagerTest {

    /**
     * Only type and group are set; every other zone field keeps its default.
     */
    private static AdzConfig2 zone(int adzType, String group) {
        AdzConfig2 z = new AdzConfig2();
        z.adzType = adzType;
        z.adzGroup = group;
        return z;
    }

    @Test
    public void admobRequestCarriesTheApsSlotOfItsKind() {
        Application app = RuntimeEnvironment.getApplication();

        AdRequest.Builder banner = new AdRequest.Builder();
        AmazonManager.getInstance().addAmazonBundle(app, zone(0, "aps-key,banner-slot"), banner, "unit-b");
        // Banner extras are stored as custom-event extras keyed by the APS banner event class.
        Bundle b = banner.build().getCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class);
        assertEquals("banner-slot", b.getString(DTBAdUtil.KEY_SLOT));
        // A banner zone also gets width 320 and the AdMob unit under "admobUnionId".
        assertEquals(320, b.getInt(DTBAdUtil.KEY_WIDTH));
        assertEquals("unit-b", b.getString("admobUnionId"));

        AdRequest.Builder inters = new AdRequest.Builder();
        AmazonManager.getInstance().addAmazonBundle(app, zone(1, "aps-key,inter-slot"), inters, "unit-i");
        assertEquals("inter-slot", inters.build().getCustomEventExtrasBundle(APSAdMobCustomInterstitialEvent.class)
                .getString(DTBAdUtil.KEY_SLOT));

        AdRequest.Builder video = new AdRequest.Builder();
        AmazonManager.getInstance().addAmazonBundle(app, zone(4, "aps-key,video-slot"), video, "unit-v");
        // For video the test reads network extras keyed by the video event class, not custom-event
        // extras.
        assertEquals("video-slot", video.build().getNetworkExtrasBundle(APSAdMobCustomVideoEvent.class)
                .getString(DTBAdUtil.KEY_SLOT));
    }

    @Test
    public void groupWithoutSlotAddsNothing() {
        AdRequest.Builder banner = new AdRequest.Builder();
        // "aps-key" has no comma, so there is no slot.
        AmazonManager.getInstance().addAmazonBundle(RuntimeEnvironment.getApplication(), zone(0, "aps-key"), banner, "u");
        // Null means no extras bundle was added for that class at all.
        assertNull(banner.build().getCustomEventExtrasBundle(APSAdMobCustomBannerEvent.class));
    }
}
