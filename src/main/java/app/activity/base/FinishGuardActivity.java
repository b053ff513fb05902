/*
 * Lets doFinish close the current activity only while finishBlocked is false.
 */
package app.activity.base;

import acthost.FinishAware;

public abstract class FinishGuardActivity extends BaseCallbackActivity implements FinishAware {


    private boolean finishBlocked = false;


    @Override
    public void doFinish() {
        if (!finishBlocked) super.doFinish();
    }

}
