package com.common.common.act.v2;

import android.app.Activity;
import android.os.Bundle;

import com.common.common.UserAppHelper;

/**
 * Base of the game screen (MainGameAct): a plain Activity. It adds the page-style hooks the game
 * screen uses: getAct(), onStartRun() once the screen has been created and started, finishAct() to
 * close it, and onDetachedFromActivity() when it is destroyed.
 */
public class BaseAdaptAct extends Activity {

    private boolean startRun = false;

    public Activity getAct() {
        return this;
    }

    /**
     * Public so that a subclass that is also an acthost.LifecycleListener (whose onPostCreate is
     * public) compiles; the framework calls it after onCreate and onStart.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!startRun) {
            startRun = true;
            onStartRun();
        }
    }

    /**
     * The screen has been created and started: the app's loading is over, so the welcome image may
     * now be taken away (MainGameAct.removeWeclomeBg checks this).
     */
    public void onStartRun() {
        UserAppHelper.setAppLoadingComplate();
    }

    /** Closes the screen. */
    public void finishAct() {
        finish();
    }

    /** Called once the screen is destroyed; subclasses drop what they registered. */
    public void onDetachedFromActivity() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onDetachedFromActivity();
        ActLifecycleManager.getInstance().unregister(this);
    }
}
