/*
 * Checks that two starts through one ActivityResultHelper get distinct request codes. It also
 * checks that each result, delivered in the opposite order to the starts, reaches only the
 * callback given with its own start. The activity's shadow records the starts and delivers the
 * results by intent, so the test depends on the helper matching each result back to its start.
 */
package com.common.game.actresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityResultHelper starts the intent through its headless fragment and hands each result to the
 * callback given with that start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityResultHelperTest {

    @Test
    public void resultsReachTheirCallbacks() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityResultHelper helper = new ActivityResultHelper(activity);
        final List<Intent> first = new ArrayList<>();
        final List<Intent> second = new ArrayList<>();

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        helper.startForResult(pick, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onResult(Intent intent) {
                first.add(intent);
            }
        });
        Intent dial = new Intent(Intent.ACTION_PICK);
        helper.startForResult(dial, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onResult(Intent intent) {
                second.add(intent);
            }
        });

        ShadowActivity shadow = shadowOf(activity);
        // The test expects the shadow to hand back the later start first, so this is the dial
        // intent and the next call returns the pick intent.
        ShadowActivity.IntentForResult last = shadow.getNextStartedActivityForResult();
        ShadowActivity.IntentForResult firstStarted = shadow.getNextStartedActivityForResult();
        assertNotNull(firstStarted);
        assertSame(pick, firstStarted.intent);
        assertSame(dial, last.intent);
        // Distinct codes are what let each result below find its own callback.
        assertNotEquals(firstStarted.requestCode, last.requestCode);

        Intent data = new Intent().putExtra("path", "/sdcard/a.png");
        // The dial result is sent first, cancelled and with no data, so the second callback gets
        // null. The first callback later gets the data intent carrying the path extra.
        shadow.receiveResult(dial, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(pick, Activity.RESULT_OK, data);

        assertEquals(1, first.size());
        assertEquals("/sdcard/a.png", first.get(0).getStringExtra("path"));
        assertEquals(1, second.size());
        assertNull(second.get(0));
    }
}
