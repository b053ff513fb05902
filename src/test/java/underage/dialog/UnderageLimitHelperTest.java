/*
 * Shows the underage notice and a bare dialog in a Robolectric activity, then inspects the views
 * of the latest dialog. After showing and after clicking, each test runs the main looper idle, so
 * work posted to the main thread is done before the dialog is checked. The first test checks the
 * text only when no online tips value is set, because with such a value the content need not be
 * the asset text.
 */
package underage.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.common.common.BaseActivityHelper;
import com.wedobest.dl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Underage notice: the asset text with the age level filled in, closed by its close button.
 */
@RunWith(RobolectricTestRunner.class)
public class UnderageLimitHelperTest {

    @Test
    public void noticeShowsAssetTextWithLevelAndReportsDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array, because the anonymous listener can change an element of a local but
        // cannot reassign the local itself.
        final int[] dismissed = {0};
        int level = UnderageLimitHelper.getUnderageLimitLevel();
        // The level is read before showing, so the expected text can be built from it.
        assertTrue(level > 0);
        // TextUtils.isEmpty is true for null or an empty string, so a missing parameter counts as
        // no online tips.
        boolean onlineTips = !android.text.TextUtils.isEmpty(BaseActivityHelper.getOnlineConfigParams("underage_limit_tips"));

        UnderageLimitHelper.showOrFallback(activity, new EligibleAgeDialogView.EligibleDismissListener() {
            @Override
            public void onDismissed() {
                dismissed[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.eligible_content_tv)).getText().toString();
        if (!onlineTips) {
            // The _age_ placeholder must be replaced by the level; a level of 12, for example,
            // must read aged 12 and over.
            assertTrue(text, text.contains("aged " + level + " and over"));
            assertFalse(text.contains("_age_"));
        }

        // performClick returns true only when a click listener is set on the close view.
        assertTrue(dialog.findViewById(R.id.eligible_close_iv).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing reports the dismissal exactly once.
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void dialogWithoutContentStillShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No content and no dismiss listener: the dialog must still show, with its title set.
        UnderageLimitHelper.showDialog(activity, "Notice", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.eligible_title_tv)).getText().toString());
    }
}
