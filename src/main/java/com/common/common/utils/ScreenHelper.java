/*
 * Builds a ScreenInfo snapshot for an activity. Width and height come from CommonUtil, and the
 * cutout flag comes from the window's root insets on Android P and later.
 */
package com.common.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Facts about the screen an activity is shown on. */
public class ScreenHelper {

    public static class ScreenInfo {
        public final int width;
        public final int height;
        /** Whether the display has a cutout (notch) reported for the activity's window. */
        public final boolean hasCutout;

        ScreenInfo(int width, int height, boolean hasCutout) {
            this.width = width;
            this.height = height;
            this.hasCutout = hasCutout;
        }
    }

    public static ScreenInfo getScreenInfo(Activity activity) {
        boolean cutout = false;
        // The flag stays false below Android P, for a null activity, and whenever the window,
        // decor view, insets or cutout is missing, such as before the decor view is attached. A
        // cutout with no bounding rects also counts as none.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            WindowInsets insets = decor == null ? null : decor.getRootWindowInsets();
            DisplayCutout dc = insets == null ? null : insets.getDisplayCutout();
            cutout = dc != null && !dc.getBoundingRects().isEmpty();
        }
        return new ScreenInfo(CommonUtil.getScreenWidth(activity), CommonUtil.getScreenHeight(activity), cutout);
    }
}
