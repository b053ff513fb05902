/*
 * Every show variant ends in show(ctx, text, duration). It resolves a context and runs the toast
 * on the main thread: directly when the caller is already there, otherwise posted to a main-looper
 * handler.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.common.common.UserAppHelper;

/** Toasts from any thread; they are always shown on the main thread. */
public class ToastUtil {

    private static final ToastUtil INSTANCE = new ToastUtil();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    /** Shows text for Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void show(Context ctx, final String text, final int duration) {
        Context c = ctx != null ? ctx : UserAppHelper.curApp();
        if (c == null || text == null) {
            return;
        }
        // The runnable captures the application context rather than the caller's, which may be an
        // activity.
        final Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Any duration other than LENGTH_LONG, for example 5000, is shown as LENGTH_SHORT.
                Toast.makeText(app, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    public void show(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public void show(String text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public void showToast(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_SHORT);
    }

    public void showEx(Context ctx, String text, boolean longToast) {
        show(ctx, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * This adds nothing over showEx; the thread switch happens inside show for every caller.
     */
    public void showInThread(Context ctx, String text, boolean longToast) {
        showEx(ctx, text, longToast);
    }

    public void showLong(Context ctx, String text) {
        show(ctx, text, Toast.LENGTH_LONG);
    }

    public void showLong(String text) {
        show(null, text, Toast.LENGTH_LONG);
    }
}
