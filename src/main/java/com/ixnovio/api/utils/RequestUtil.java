package com.ixnovio.api.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.common.common.UserApp;

/**
 * Device values of the in-house API ads. Sizes are laid out on a 720-unit design: changeDensity turns design units
 * into pixels of the device's shorter screen side (720 units = its full width in portrait).
 */
public class RequestUtil {
    private static final int DESIGN_WIDTH = 720;

    private static volatile Context appContext;

    /** Keeps the application context for the API ad files (cache and config directories). */
    public void initParams(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The app's context: the app itself, or the one kept by initParams; null before either exists. */
    public static Context getAppContext() {
        Context app = UserApp.curApp();
        return app != null ? app : appContext;
    }

    public static int getDeviceSceenWidth(Context ctx) {
        return metrics(ctx).widthPixels;
    }

    public static int getDeviceSceenHeight(Context ctx) {
        return metrics(ctx).heightPixels;
    }

    /** Design units (of 720) to pixels: e.g. 100 on a 1080-pixel-wide portrait screen gives 150. */
    public static int changeDensity(Context ctx, int value) {
        int side = Math.min(getDeviceSceenWidth(ctx), getDeviceSceenHeight(ctx));
        return Math.round(value * side / (float) DESIGN_WIDTH);
    }

    private static DisplayMetrics metrics(Context ctx) {
        return ctx.getResources().getDisplayMetrics();
    }
}
