/*
 * Listens to global layout passes of the activity's decor view. start() registers and release()
 * unregisters and drops the listener. keyboardHeight holds the last reported height and is 0 while
 * hidden, so a show call fires on each height change and one hide call fires when the keyboard
 * goes.
 */
package com.common.game;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: when the visible part of the window shrinks
 * by more than a quarter of its height the keyboard counts as shown, with that difference as its
 * height.
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    private final Activity activity;
    private View root;
    private KeyboardListener listener;
    private int keyboardHeight = 0;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early once started, so a second call does not register the listener twice.
     */
    public void start() {
        if (root != null || activity == null || activity.getWindow() == null) {
            return;
        }
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void release() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            root = null;
        }
        listener = null;
    }

    @Override
    public void onGlobalLayout() {
        if (root == null) {
            return;
        }
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int total = root.getRootView().getHeight();
        // Example: a root 2000 px tall whose visible frame ends at 1200 gives a diff of 800, which
        // is above 500, so the keyboard counts as shown. A 120 px bottom bar stays under the
        // quarter and counts as hidden.
        int diff = total - visible.bottom;
        boolean shown = total > 0 && diff > total / 4;
        if (shown && diff != keyboardHeight) {
            keyboardHeight = diff;
            if (listener != null) {
                listener.onKeyboardShow(diff);
            }
        } else if (!shown && keyboardHeight != 0) {
            int old = keyboardHeight;
            keyboardHeight = 0;
            if (listener != null) {
                listener.onKeyboardHide(old);
            }
        }
    }
}
