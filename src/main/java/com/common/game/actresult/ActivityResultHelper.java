/*
 * Lets callers start an activity and get its result Intent through a callback, by routing the
 * request through a headless ProxyActivityResultFragment. The constructor attaches that fragment
 * at once, so startForResult can be called right after construction. Each helper adds its own
 * fragment under the same tag.
 */
package com.common.game.actresult;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Activity Result Api封装的辅助类
 */
public class ActivityResultHelper {
    private final String fragmentTag;
    private ProxyActivityResultFragment fragment;

    public interface ResultCallback {
        void onResult(Intent intent);
    }

    /**
     * Commits with state loss allowed and then runs the transaction synchronously, so the fragment
     * is already added when the constructor returns.
     */
    private ProxyActivityResultFragment attachFragment(FragmentActivity activity) {
        ProxyActivityResultFragment fragment = new ProxyActivityResultFragment();
        fragment.setEnabled(true);
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction()
                .add(fragment, fragmentTag)
                .commitAllowingStateLoss();
        // force to start now!
        fm.executePendingTransactions();
        return fragment;
    }

    public ActivityResultHelper(Context context) {
        // Throws ClassCastException if the Context is not a FragmentActivity.
        this((FragmentActivity) context);
    }

    public ActivityResultHelper(FragmentActivity activity) {
        fragmentTag = "COM-ProxyActivityResult";
        // attach fragment
        fragment = attachFragment(activity);
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        fragment.startForResult(intent, callback);
    }
}
