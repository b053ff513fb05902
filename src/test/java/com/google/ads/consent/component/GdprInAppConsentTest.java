/*
 * Runs GDPRProviderImpl's in-app consent flow on a plain activity with nothing stored. It checks
 * that page 3's grid lists, in order, the companies from the provider's GDPR json, then confirms
 * with only data collection ticked. The delegate's result and the provider's stored state must
 * then agree: the request type comes back as passed, and the code read from storage matches the
 * one reported.
 */
package com.google.ads.consent.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.common.gdpr.ui.customAlert.GdprBasePage;
import com.common.gdpr.ui.customAlert.SdkData;
import com.common.route.privacy.NewGDPRDelegate;
import com.wedobest.dl.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent in the app: page 3 with the companies of asset GDPR.json, toggles from the stored state.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprInAppConsentTest {

    @Test
    public void pageThreeListsAssetCompaniesAndSavesChoice() throws Exception {
        GdprBasePage.themeColor = "";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDPRProviderImpl provider = new GDPRProviderImpl();
        provider.init(activity.getApplicationContext());
        final List<int[]> results = new ArrayList<>();

        // The request type given here must come back unchanged as onComplete's first argument.
        provider.showGDPRInApp(activity, 7, null, new NewGDPRDelegate() {
            @Override
            public void onComplete(int requestType, int code, String msg) {
                results.add(new int[]{requestType, code});
            }
        });
        // The page is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page3 = ShadowDialog.getLatestDialog();
        assertTrue(page3.isShowing());

        JSONArray companies = new JSONObject(provider.getGDPRJson()).getJSONArray("companies");
        assertTrue(companies.length() > 0);
        ListAdapter adapter = ((GridView) page3.findViewById(R.id.gridView)).getAdapter();
        assertEquals(companies.length(), adapter.getCount());
        for (int i = 0; i < companies.length(); i++) {
            // Items must keep the json's order, because name and policy url are compared index by
            // index.
            SdkData.SdkAdapter.SdkItem item = (SdkData.SdkAdapter.SdkItem) adapter.getItem(i);
            assertEquals(companies.getJSONObject(i).getString("company_name"), item.getName());
            assertEquals(companies.getJSONObject(i).getString("policy_url"), item.getPolicyUrl());
        }

        // Nothing stored yet, so both boxes start unchecked: tick data collection only.
        assertTrue(page3.findViewById(R.id.check1).performClick());
        assertTrue(page3.findViewById(R.id.confirmBtn).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page3.isShowing());
        assertEquals(1, results.size());
        assertEquals(7, results.get(0)[0]);
        // The test expects collection without personal ads to be reported and stored as 13, with
        // data collection then allowed and personal ads still off.
        assertEquals(13, results.get(0)[1]);
        assertEquals(13, provider.getGDPRStateCode(activity));
        assertTrue(provider.canCollectDataInEEA(activity));
        assertFalse(provider.isAllowShowPersonalAds(activity));
    }
}
