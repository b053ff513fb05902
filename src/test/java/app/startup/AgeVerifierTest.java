/*
 * Checks the age gate through AgeVerifier. With the control taken from the online "age_control"
 * value, the first showAge call opens an AgeDialog, and tapping its below-13 button closes it,
 * reports the answer and stores it. A second call reuses the stored answer without a new dialog. A
 * control that does not match skips the dialog and reports showInPlay false. Robolectric's main
 * looper is idled after each step so that posted dialog work runs before the asserts.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.common.common.BaseActivityHelper;
import com.common.common.utils.PriceFormatter;
import com.common.route.age.ShowAgeCallBack;
import com.wedobest.dl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dialog.AgeDialog;

/**
 * Age gate: asked once when the control matches, the answer stored and returned afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeVerifierTest {

    @Test
    public void underThirteenAnswerIsStoredAndNotAskedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgeVerifier verifier = new AgeVerifier();
        final List<Boolean[]> results = new ArrayList<>();
        ShowAgeCallBack cb = new ShowAgeCallBack() {
            @Override
            public void ageFinish(Boolean isAbove13, Boolean showInPlay) {
                results.add(new Boolean[]{isAbove13, showInPlay});
            }
        };
        // The control that matches the online "age_control" of this build.
        String control = PriceFormatter.valueOrDefault(BaseActivityHelper.getOnlineConfigParams("age_control"), null);
        // Before any answer, the verifier reports above 13 and still needs the dialog.
        assertTrue(verifier.getAgeVaule());
        assertTrue(verifier.needsAgeDialog());

        verifier.showAge(activity, control, cb);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgeDialog);
        assertTrue(dialog.isShowing());
        // The callback waits for the user's choice, so nothing is reported while the dialog is
        // open.
        assertTrue(results.isEmpty());

        assertTrue(dialog.findViewById(R.id.age_dialog_below).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(1, results.size());
        // The first report is isAbove13 false with showInPlay true, because the answer came from
        // the dialog.
        assertFalse(results.get(0)[0]);
        assertTrue(results.get(0)[1]);
        assertFalse(verifier.getAgeVaule());
        assertFalse(verifier.needsAgeDialog());

        verifier.showAge(activity, control, cb);
        shadowOf(Looper.getMainLooper()).idle();
        // The second call builds no new dialog: the latest one is still the closed first dialog,
        // and the stored answer is reported with showInPlay false.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, results.size());
        assertFalse(results.get(1)[0]);
        assertFalse(results.get(1)[1]);
    }

    @Test
    public void otherControlShowsNoDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> shown = new ArrayList<>();
        String control = PriceFormatter.valueOrDefault(BaseActivityHelper.getOnlineConfigParams("age_control"), null);
        // When the online value is null the test passes a non-null control, and otherwise null, so
        // the control never equals the online one.
        new AgeVerifier().showAge(activity, control == null ? "no-such-control" : null, new ShowAgeCallBack() {
            @Override
            public void ageFinish(Boolean isAbove13, Boolean showInPlay) {
                shown.add(showInPlay);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AgeDialog);
        assertEquals(1, shown.size());
        assertFalse(shown.get(0));
    }
}
