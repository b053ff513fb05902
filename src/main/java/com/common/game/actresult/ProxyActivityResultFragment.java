package com.common.game.actresult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.common.common.utils.LogUtil;

/**
 * Headless fragment that starts activities for a result on behalf of ActivityResultHelper and hands
 * each result to the callback given with its start. Several starts may be pending at once; each
 * gets its own request code. The callback gets the result's data Intent, which is null when the
 * started activity was cancelled without data. While disabled, starts are refused and results
 * dropped.
 */
public class ProxyActivityResultFragment extends Fragment {

    private static final String TAG = "ProxyActivityResult";
    private static final int FIRST_REQUEST_CODE = 0x4100;
    private static final int LAST_REQUEST_CODE = 0x41ff;

    private final SparseArray<ActivityResultHelper.ResultCallback> callbacks = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;
    private boolean enabled;

    public ProxyActivityResultFragment() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void startForResult(Intent intent, ActivityResultHelper.ResultCallback callback) {
        if (!enabled || intent == null) {
            LogUtil.log(TAG, "start refused: " + (enabled ? "no intent" : "disabled"));
            return;
        }
        int requestCode = nextRequestCode;
        nextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        callbacks.put(requestCode, callback);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | IllegalStateException e) {
            // no activity for the intent, or this fragment is not attached
            callbacks.remove(requestCode);
            LogUtil.log(TAG, "start failed: " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHelper.ResultCallback callback = callbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        callbacks.remove(requestCode);
        if (enabled) {
            callback.onResult(data);
        }
    }
}
