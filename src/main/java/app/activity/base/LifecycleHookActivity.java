/*
 * Supplies empty LifecycleListener methods, so subclasses override only the leave, post-create and
 * post-restore events they need.
 */
package app.activity.base;

import android.os.Bundle;

import acthost.LifecycleListener;

public abstract class LifecycleHookActivity extends BaseCallbackActivity implements LifecycleListener {

    @Override
    public void onLeave() {

    }

    @Override
    public void onPostCreate(Bundle instance) {

    }

    @Override
    public void onPostRestore(Bundle instance) {

    }
}
