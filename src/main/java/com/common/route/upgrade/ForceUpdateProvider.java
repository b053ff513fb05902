package com.common.route.upgrade;

import android.app.Activity;

/**
 * Forced-upgrade service (app.startup.ForceUpdateChecker), found through AppBootstrap.
 */
public interface ForceUpdateProvider {

    boolean isShowing();

    /**
     * Shows the upgrade dialog when the online "ForceUpgrade" is "1".
     */
    void startCheck(Activity activity);
}
