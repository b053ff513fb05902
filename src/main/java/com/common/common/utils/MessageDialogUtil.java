package com.common.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/** Simple alert dialogs, shown on the main thread over an activity. */
public class MessageDialogUtil {

    private static final MessageDialogUtil INSTANCE = new MessageDialogUtil();

    public static MessageDialogUtil getInstance() {
        return INSTANCE;
    }

    /** A message with one OK button. */
    public void show(Context context, String title, String message) {
        show(context, title, message, null, null, null);
    }

    /**
     * A message with an OK button (okText, or the system "OK") and, when cancel is given, a
     * Cancel button. Nothing is shown without a living activity.
     */
    public void show(final Context context, final String title, final String message, final String okText,
                     final DialogInterface.OnClickListener ok, final DialogInterface.OnClickListener cancel) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            LogUtil.w("COM-MessageDialogUtil", "no activity to show: " + message);
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                if (title != null) {
                    b.setTitle(title);
                }
                b.setMessage(message);
                b.setPositiveButton(okText != null ? okText : context.getString(android.R.string.ok), ok);
                if (cancel != null) {
                    b.setNegativeButton(android.R.string.cancel, cancel);
                }
                b.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
