/*
 * Builds each consent page on a plain Robolectric activity and clicks through its dialog. One
 * shared PageCallback records what the page reports: the coded answer each confirm passes as
 * coinValue, and how many times viewDismiss fires. The theme colour is reset before each test
 * because it is a static on GdprBasePage and would otherwise carry over. Clicks go through a
 * helper that idles the main looper, so anything a click posts has run before the next assertion.
 */
package com.common.gdpr.ui.customAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.wedobest.dl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The consent pages: page 1's confirm gate, page 3's coded answer, one viewDismiss per close.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprPagesTest {
    private Activity activity;
    /**
     * Filled by itemClick in the order pages confirm; confirmPage3 clears it because each call
     * builds a new page.
     */
    private final List<Integer> answers = new ArrayList<>();
    private int dismissCount;
    /**
     * Records the coinValue of every itemClick and returns true each time; viewDismiss only counts
     * calls.
     */
    private final AbstractGdprPage.PageCallback callback = new AbstractGdprPage.PageCallback() {
        @Override
        public boolean itemClick(int itemId, int coinValue) {
            answers.add(coinValue);
            return true;
        }

        @Override
        public void viewDismiss() {
            dismissCount++;
        }
    };
    /**
     * Ignores state changes, since the tests read the confirm button's enabled state directly.
     */
    private final GdprPage1.StateChangeListener stateListener = new GdprPage1.StateChangeListener() {
        @Override
        public void stateChange(int checkStep, boolean checked) {
        }
    };

    @Before
    public void setUp() {
        GdprBasePage.themeColor = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View view(GdprDialog page, int id) {
        return page.dialog.findViewById(id);
    }

    private static void click(GdprDialog page, int id) {
        // Fails at once if the view has no click listener, because performClick then returns
        // false.
        assertTrue(view(page, id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOneConfirmEnabledOnlyWithBothBoxesChecked() {
        // Box 1 starts checked and box 2 unchecked, so confirm starts disabled. Checking 2 enables
        // it, unchecking 1 disables it again, and rechecking 1 before confirming sends answer 1.
        GdprPage1 page = new GdprPage1(activity, true, false, callback, stateListener);
        page.show();
        View confirm = view(page, R.id.confirmBtn);
        assertFalse(confirm.isEnabled());

        click(page, R.id.check2);
        assertTrue(confirm.isEnabled());

        click(page, R.id.check1);
        assertFalse(confirm.isEnabled());

        click(page, R.id.check1);
        click(page, R.id.confirmBtn);
        assertEquals(1, (int) answers.get(0));
    }

    @Test
    public void pageThreeSendsTenForCollectionAndHundredForPersonalisation() {
        // Box 2 alone gives 100 and box 1 alone gives 10; both together add up to 110, and neither
        // gives 0. The helper passes box 2 as the constructor's first boolean and box 1 as the
        // second.
        assertEquals(100, confirmPage3(true, false));
        assertEquals(10, confirmPage3(false, true));
        assertEquals(110, confirmPage3(true, true));
        assertEquals(0, confirmPage3(false, false));
    }

    private int confirmPage3(boolean c2, boolean c1) {
        answers.clear();
        GdprPage3 page = new GdprPage3(activity, c2, c1, null, new ArrayList<SdkData.SdkAdapter.SdkItem>(),
                callback, stateListener, new GdprPage3.ItemClickListener() {
                    @Override
                    public void itemClick(SdkData.SdkAdapter.SdkItem item, int position) {
                    }
                });
        page.show();
        click(page, R.id.confirmBtn);
        return answers.get(0);
    }

    @Test
    public void closingAPageCallsViewDismissOnce() {
        GdprPage4 page = new GdprPage4(activity, callback);
        page.show();
        click(page, R.id.confirmBtn);

        assertFalse(page.dialog.isShowing());
        assertEquals(1, dismissCount);
    }

    @Test
    public void aPageWithoutFullScreenSupportShowsInAPlainWindow() {
        // Overriding isSupported to false takes the path without full-screen support, which must
        // still show the dialog with its confirm button.
        GdprPage4 page = new GdprPage4(activity, callback) {
            @Override
            public boolean isSupported() {
                return false;
            }
        };
        page.show();
        assertTrue(page.dialog.isShowing());
        assertTrue(view(page, R.id.confirmBtn) != null);
    }

    @Test
    @Config(qualifiers = "w640dp-h320dp-land")
    public void landscapePagesBuildOnShortScreens() {
        GdprPage1 page1 = new GdprPage1(activity, true, true, callback, stateListener);
        GdprPage2 page2 = new GdprPage2(activity, callback);
        GdprPage3 page3 = new GdprPage3(activity, true, true, "tips", new ArrayList<SdkData.SdkAdapter.SdkItem>(),
                callback, stateListener, null);
        GdprPage4 page4 = new GdprPage4(activity, callback);
        for (GdprDialog page : new GdprDialog[]{page1, page2, page3, page4}) {
            page.show();
            assertTrue(page.dialog.isShowing());
            assertTrue(view(page, R.id.lll) != null);
        }
        assertEquals(View.VISIBLE, view(page3, R.id.coinTips).getVisibility());
        assertEquals(View.GONE, view(page3, R.id.subTitle).getVisibility());
    }
}
