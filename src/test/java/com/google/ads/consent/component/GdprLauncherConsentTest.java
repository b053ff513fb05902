/*
 * Drives the launcher consent flow of GDPRProviderImpl under Robolectric and checks both the codes
 * the delegate receives and what the provider's queries answer afterwards. setUp builds a resumed
 * activity, marks the network online and initialises the provider, so each test starts on the
 * legacy page flow with nothing answered. Each test sets the JVM default locale to put the device
 * in or out of the EEA, and tearDown restores the saved locale. After each showGDPRInLauncher or
 * button press, the test idles the main looper so posted dialog work runs before any assert.
 */
package com.google.ads.consent.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.common.gdpr.ui.customAlert.GdprBasePage;
import com.common.route.privacy.NewGDPRDelegate;
import com.wedobest.dl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Consent at launch: EEA check, pages 1 → 2 → 3, and the stored choice answered by the queries.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprLauncherConsentTest {
    private Locale savedLocale;
    private Activity activity;
    private GDPRProviderImpl provider;
    /**
     * Every code passed to the delegate, in order; tests compare the whole list, so a missing or
     * extra callback fails the assert.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Only the code is recorded; requestType and msg are ignored.
     */
    private final NewGDPRDelegate delegate = new NewGDPRDelegate() {
        @Override
        public void onComplete(int requestType, int code, String msg) {
            codes.add(code);
        }
    };

    @Before
    public void setUp() {
        // Saved because the tests change the JVM-wide default locale, which would otherwise leak
        // into later tests.
        savedLocale = Locale.getDefault();
        // A static field, so a colour left by an earlier test would carry into these pages;
        // resetting it gives each test the same start.
        GdprBasePage.themeColor = "";
        // setup() takes the activity through create, start and resume, so dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher asks for the EEA answer only when online. Robolectric's default network has
        // no INTERNET capability, so NetworkUtil rightly reports offline until the test connects.
        setOnline(true);
        provider = new GDPRProviderImpl();
        provider.init(activity.getApplicationContext());
        // These tests cover the legacy consent pages: no AdMob app id in the manifest and no
        // "use_ump_gdpr" online value (empty cache) keep UMP off.
        assertFalse("UMP path taken; legacy consent pages not reachable", provider.isUseUmp());
    }

    /**
     * Replaces the capabilities of the active network rather than removing the network: with
     * online false it stays present but has no transport and no INTERNET capability.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Applied to the active network so that later capability queries on that network see the
        // change.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    /**
     * Idles the main looper first so a dialog posted by the provider is created and shown; the
     * test fails here if no page appeared or the latest one is already dismissed.
     */
    private Dialog latestShowing() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    /**
     * performClick returns true only when a click listener is attached, so a button without one
     * fails here; the idle afterwards lets the page change or dismissal happen before the caller
     * asserts.
     */
    private static void click(Dialog d, int id) {
        assertTrue(d.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptOnFirstPageStoresFullConsent() {
        // Germany is in the EEA, and with no stored answer the launcher shows page 1.
        Locale.setDefault(Locale.GERMANY);
        provider.showGDPRInLauncher(activity, delegate);
        Dialog page1 = latestShowing();
        // Code 2 arrives while page 1 is up, before any choice is made.
        assertEquals(Arrays.asList(2), codes);
        assertTrue(provider.isShowingGDPRDialog());
        assertTrue(provider.locationInEeaOrUnknown());
        // With no answer stored, collection is refused.
        assertFalse(provider.canCollectDataInEEA(activity));

        // Confirm on page 1 is the full accept, without visiting the settings pages.
        click(page1, R.id.confirmBtn);

        assertFalse(page1.isShowing());
        assertEquals(Arrays.asList(2, 12), codes);
        assertFalse(provider.isShowingGDPRDialog());
        assertEquals(12, provider.getGDPRStateCode(activity));
        assertTrue(provider.isAlreadyAgreedGDPR());
        assertTrue(provider.canCollectDataInEEA(activity));
        assertTrue(provider.canUsePrivacyDataInEEA(activity));
        assertTrue(provider.isAllowShowPersonalAds(activity));
        // A full accept leaves this false; the partial choice in the settings test makes it true.
        assertFalse(provider.isSatisfiedGDPREngagement());

        // Answered: the next launch asks nothing and shows nothing.
        provider.showGDPRInLauncher(activity, delegate);
        shadowOf(Looper.getMainLooper()).idle();
        // The second launch only reports 1, and the latest dialog is still the dismissed page 1,
        // so no new page was created.
        assertEquals(Arrays.asList(2, 12, 1), codes);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsPageWithoutPersonalisationStoresCollectionOnly() {
        Locale.setDefault(Locale.FRANCE);
        provider.showGDPRInLauncher(activity, delegate);
        Dialog page1 = latestShowing();
        // The same button id leads from page 1 to page 2 (which has dataDesc) and from page 2 to
        // page 3 (which has gridView).
        click(page1, R.id.lookMoreBtn);
        Dialog page2 = latestShowing();
        // Each page is a separate Dialog, and the previous one is dismissed rather than reused.
        assertNotSame(page1, page2);
        assertFalse(page1.isShowing());
        assertNotNull(page2.findViewById(R.id.dataDesc));
        click(page2, R.id.lookMoreBtn);
        Dialog page3 = latestShowing();
        assertNotNull(page3.findViewById(R.id.gridView));

        click(page3, R.id.check2); // personalised ads off
        click(page3, R.id.confirmBtn);

        // A partial choice yields 13 instead of 12, and the state code query returns the same
        // value.
        assertEquals(Arrays.asList(2, 13), codes);
        assertEquals(13, provider.getGDPRStateCode(activity));
        // Agreement holds only after the full accept; collection alone does not count.
        assertFalse(provider.isAlreadyAgreedGDPR());
        assertTrue(provider.canCollectDataInEEA(activity));
        assertFalse(provider.canUsePrivacyDataInEEA(activity));
        assertFalse(provider.isAllowShowPersonalAds(activity));
        assertTrue(provider.isSatisfiedGDPREngagement());
    }

    @Test
    public void outsideEeaShowsNoPageAndAllowsEverything() {
        // The US is outside the EEA, so the launcher reports 1 and shows no page.
        Locale.setDefault(Locale.US);
        provider.showGDPRInLauncher(activity, delegate);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(1), codes);
        // Passes either when no dialog was ever created in this test or when a leftover one is not
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(provider.locationInEeaOrUnknown());
        assertTrue(provider.canCollectDataInEEA(activity));
        assertTrue(provider.isAllowShowPersonalAds(activity));
    }

    @Test
    public void offlineLaunchShowsNoPageAndAsksAgainNextTime() {
        Locale.setDefault(Locale.GERMANY);
        // Overrides the online state that setUp set.
        setOnline(false);
        provider.showGDPRInLauncher(activity, delegate);
        shadowOf(Looper.getMainLooper()).idle();

        // Offline, the delegate gets 0 and nothing is stored, so the state code stays 0 and
        // collection stays refused.
        assertEquals(Arrays.asList(0), codes);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(provider.isShowingGDPRDialog());
        assertEquals(0, provider.getGDPRStateCode(activity));
        assertFalse(provider.canCollectDataInEEA(activity));

        // Back online, the unanswered launcher flow runs and shows page 1.
        setOnline(true);
        // The same provider instance asks again because the offline launch stored no answer.
        provider.showGDPRInLauncher(activity, delegate);
        latestShowing();
        assertEquals(Arrays.asList(0, 2), codes);
    }

    @Test
    public void launcherWithoutDelegateStillShowsFirstPage() {
        Locale.setDefault(Locale.GERMANY);
        // A null delegate must not stop the flow: page 1 still appears and the provider reports a
        // dialog showing.
        provider.showGDPRInLauncher(activity, null);
        latestShowing();
        assertTrue(provider.isShowingGDPRDialog());
    }
}
