package display;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays the game screen out edge to edge: the game draws under the (hidden) system bars and, on
 * screens with a notch, into the notch's short edges; the bars it may show are transparent.
 */
public class DisplayAdapter {

    private static final DisplayAdapter INSTANCE = new DisplayAdapter();

    public static DisplayAdapter getInstance() {
        return INSTANCE;
    }

    private DisplayAdapter() {
    }

    public void apply(Activity act) {
        Window w = act == null ? null : act.getWindow();
        if (w == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            w.setDecorFitsSystemWindows(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = w.getAttributes();
            if (lp.layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                w.setAttributes(lp);
            }
        }
        w.setStatusBarColor(Color.TRANSPARENT);
        w.setNavigationBarColor(Color.TRANSPARENT);
        w.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }
}
