package com.common.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.common.common.UserAppHelper;

/**
 * The game screen's face of the pay SDK. No pay SDK is built into this app: nothing can be bought,
 * there is no SDK exit screen (supportExit() is false), and the lifecycle calls have nothing to do.
 */
public class PayManagerTemplate {

    private static final String TAG = "COM-PayManagerTemplate";
    private static final PayManagerTemplate INSTANCE = new PayManagerTemplate();

    public static PayManagerTemplate getInstance() {
        return INSTANCE;
    }

    private PayManagerTemplate() {
    }

    public void init(Activity act) {
        UserAppHelper.LogD(TAG, "init: no pay SDK in this build");
    }

    /** Whether the pay SDK brings its own exit screen; never without one. */
    public boolean supportExit() {
        return false;
    }

    /** The pay SDK's exit screen; only called when supportExit() is true. */
    public void exit(Activity act) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }
}
