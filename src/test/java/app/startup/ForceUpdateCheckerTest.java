/*
 * Checks the forced-upgrade dialog of ForceUpdateChecker. startCheck shows nothing unless the
 * online ForceUpgrade value is "1". The dialog's update button closes it and starts a view intent
 * for the store page of upgradeAppId.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.common.BaseActivityHelper;
import com.wedobest.dl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Forced upgrade: shown only for online ForceUpgrade "1"; closing it opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateCheckerTest {

    @Test
    public void noDialogWithoutOnlineFlag() {
        // The check depends on the build's online value, so the test returns early where the
        // upgrade is forced.
        if ("1".equals(BaseActivityHelper.getOnlineConfigParams("ForceUpgrade"))) {
            return; // this build forces the upgrade
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForceUpdateChecker checker = new ForceUpdateChecker();
        checker.startCheck(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checker.isShowing());
    }

    @Test
    public void updateButtonOpensStorePageOfUpgradeApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForceUpdateChecker checker = new ForceUpdateChecker();
        checker.upgradeAppId = "com.example.nextgame";
        // Running ShowDialogRunnable directly shows the dialog without going through the online
        // flag check.
        new ShowDialogRunnable(checker, activity).run();
        assertTrue(checker.isShowing());

        assertTrue(checker.updateDialog.findViewById(R.id.force_update_btn).performClick());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(checker.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with the upgradeAppId set above.
        assertEquals("market://details?id=com.example.nextgame", store.getDataString());
    }
}
