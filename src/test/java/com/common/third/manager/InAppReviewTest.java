/*
 * Sets UserAppHelper's main activity, calls InAppReview.reviewToGooglePlay, then reads from
 * StandInReviewManager which activities a review flow was launched on. Both are process-wide, so
 * the launched list is cleared before each test and the main activity is set back to null after
 * it, keeping one test's activity out of the next.
 */
package com.common.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.common.UserAppHelper;
import com.google.android.play.core.review.StandInReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * In-app review: the store's review flow is requested and launched over the main activity, and
 * never over a missing or finishing one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InAppReviewTest {

    @Before
    public void setUp() {
        StandInReviewManager.clearLaunched();
    }

    @After
    public void tearDown() {
        UserAppHelper.getInstance().setMainAct(null);
    }

    @Test
    public void launchesReviewFlowOnMainActivity() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        UserAppHelper.getInstance().setMainAct(main);

        InAppReview.reviewToGooglePlay();

        assertEquals(1, StandInReviewManager.launchedActivities().size());
        // Identity, not equality: the flow must run on exactly the activity registered as main.
        assertTrue(StandInReviewManager.launchedActivities().get(0) == main);
    }

    @Test
    public void nothingWithoutLiveMainActivity() {
        UserAppHelper.getInstance().setMainAct(null);
        InAppReview.reviewToGooglePlay();

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // A finished activity counts as not live, so neither call, with null or with a finishing
        // activity, may launch a flow.
        main.finish();
        UserAppHelper.getInstance().setMainAct(main);
        InAppReview.reviewToGooglePlay();

        assertTrue(StandInReviewManager.launchedActivities().isEmpty());
    }
}
