/*
 * Turns lifecycle and input events delivered from outside into overridable hook methods. Each
 * set...Callback method stores the caller's callback in its own field and then runs the matching
 * hook. The base version of each hook calls that callback. For resume, pause, create, restore and
 * app-info saving, the hook also drives UserAppHelper and BaseActivityHelper. The activity itself
 * is never held; it is fetched from ActDelegate on each use. The boolean input hooks return the
 * callback's result unchanged to whoever called the setter.
 */
package app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.common.common.BaseActivityHelper;
import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActDelegate;

import acthost.ActivityHost;
import acthost.Callback;

public abstract class BaseCallbackActivity {

    /**
     * There is one field per event, and each is written only by its own setter. A hook that runs
     * before its setter has ever been called finds its field null.
     */
    private Callback<Object> helperPauseCallback;

    private Callback<Object> appInfoSaveCallback;

    private Callback<Object> pauseCallback;

    private Callback<Object> permissionCallback;

    private Callback<Object> activityResultCallback;

    private Callback<Object> resumeCallback;

    private Callback<Boolean> touchCallback;

    private Callback<Boolean> keyUpCallback;

    private Callback<Boolean> keyDownCallback;

    private Callback<Boolean> hoverCallback;

    private Callback<Boolean> genericMotionCallback;

    private Callback<Object> stopCallback;

    private Callback<Object> newIntentCallback;

    private Callback<Object> startCallback;

    private Callback<Object> saveStateCallback;

    private Callback<Object> createCallback;

    private Callback<Object> configChangeCallback;

    private Callback<Object> itemSelectedCallback;

    private Callback<Object> destroyCallback;

    private Callback<Object> restoreCallback;

    private Callback<Object> exitCallback;

    /**
     * The first onResume2 sets this, and nothing in this class sets it back to false, so code can
     * tell the first resume from later ones.
     */
    protected boolean resumed = false;

    private ActivityHost host;

    /**
     * This stays null until init runs from onCreate, and each initHelper call replaces it with a
     * fresh helper.
     */
    protected BaseActivityHelper helper = null;

    /**
     * The callback is stored before the hook runs because onRestore reads the field. Every setter
     * below follows the same store-then-run order.
     */
    public void setRestoreCallback(Bundle instance, Callback<Object> restore) {
        this.restoreCallback = restore;
        onRestore(instance);
    }

    public void setPermissionCallback(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Callback<Object> permissionCallback) {
        this.permissionCallback = permissionCallback;
        onRequestPermissions(requestCode, permissions, grantResults);
    }

    public void setStartCallback(Callback<Object> start) {
        this.startCallback = start;
        onStart();
    }

    /**
     * Returns whatever onGenericMotion returns, which in the base class is the callback's own
     * result.
     */
    public boolean setGenericMotionCallback(MotionEvent event, Callback<Boolean> callback) {
        this.genericMotionCallback = callback;
        return onGenericMotion(event);
    }

    public void setNewIntentCallback(Intent intent, Callback<Object> callback) {
        this.newIntentCallback = callback;
        onNewIntent(intent);
    }

    public void setAppInfoSaveCallback(Callback<Object> appInfoSaveCallback) {
        this.appInfoSaveCallback = appInfoSaveCallback;
        onSaveAppInfo();
    }

    public void setHelperPauseCallback(Callback<Object> callback) {
        this.helperPauseCallback = callback;
        onHelperPause();
    }

    /**
     * initialize runs before initHelper, so a subclass override of initialize cannot rely on
     * helper being ready.
     */
    protected void init() {
        initialize();
        initHelper();
    }

    /**
     * Binds the new helper to the activity that ActDelegate reports as current at this moment.
     */
    public void initHelper() {
        helper = new BaseActivityHelper();
        helper.init(getAct());
    }

    public void setItemSelectedCallback(int position, Callback<Object> itemSelectedCallback) {
        this.itemSelectedCallback = itemSelectedCallback;
        onItemSelected(position);
    }

    /**
     * Empty hook for subclasses, called from init ahead of helper creation.
     */
    public void initialize() {
    }

    public void setExitCallback(Callback<Object> exitCallback) {
        this.exitCallback = exitCallback;
        onExit();
    }

    public void setPauseCallback(Callback<Object> pauseCallback) {
        this.pauseCallback = pauseCallback;
        onPause();
    }

    public void setResumeCallback(Callback<Object> resumeCallback) {
        this.resumeCallback = resumeCallback;
        onResume2();
    }

    public boolean setTouchCallback(MotionEvent ev, Callback<Boolean> touchCallback) {
        this.touchCallback = touchCallback;
        return onTouch(ev);
    }

    public boolean setKeyUpCallback(int keyCode, KeyEvent event, Callback<Boolean> keyUpCallback) {
        this.keyUpCallback = keyUpCallback;
        return onKeyUp(keyCode, event);
    }

    public boolean setKeyDownCallback(int keyCode, KeyEvent event, Callback<Boolean> keyDownCallback) {
        this.keyDownCallback = keyDownCallback;
        return onKeyDown(keyCode, event);
    }

    public boolean setHoverCallback(MotionEvent event, Callback<Boolean> hoverCallback) {
        this.hoverCallback = hoverCallback;
        return onHover(event);
    }

    public void setCreateCallback(Bundle savedInstance, Callback<Object> createCallback) {
        this.createCallback = createCallback;
        onCreate(savedInstance);
    }

    public void setSaveStateCallback(Bundle instance, Callback<Object> saveStateCallback) {
        this.saveStateCallback = saveStateCallback;
        onSaveInstanceState(instance);
    }

    public void setConfigChangeCallback(@NonNull Configuration newConfig, Callback<Object> configChangeCallback) {
        this.configChangeCallback = configChangeCallback;
        onConfigChanged(newConfig);
    }

    public void setDestroyCallback(Callback<Object> destroyCallback) {
        this.destroyCallback = destroyCallback;
        onDestroy();
    }

    public void setStopCallback(Callback<Object> stopCallback) {
        this.stopCallback = stopCallback;
        onStopped();
    }

    public void setActivityResultCallback(int requestCode, int resultCode, Intent data, Callback<Object> activityResultCallback) {
        this.activityResultCallback = activityResultCallback;
        onActivityResult(requestCode, resultCode, data);
    }

    public void onAttached() {
    }

    /**
     * Looked up from ActDelegate on every call rather than cached, so each use gets whatever
     * activity it holds at that time.
     */
    public Activity getAct() {
        return ActDelegate.getInstance().getCurrentAct();
    }

    protected void onPause() {
        pauseCallback.call();
    }

    /**
     * The callback runs first, then both helpers' onResume, then the flag check. On the first call
     * resumed goes from false to true, and later calls skip markResumed.
     */
    protected void onResume2() {
        resumeCallback.call();

        UserAppHelper.getInstance().onResume(getAct());
        BaseActivityHelper.onResume(getAct());


        if (!resumed) markResumed();
    }

    /**
     * The callback runs before BaseActivityHelper.onPause. onSaveAppInfo uses the reverse order:
     * it saves first and calls back afterwards.
     */
    protected void onHelperPause() {
        helperPauseCallback.call();
        BaseActivityHelper.onPause(getAct());
    }

    /**
     * The save happens before the callback, so the callback runs after app info has been written.
     */
    protected void onSaveAppInfo() {
        UserAppHelper.getInstance().saveAppInfo();
        appInfoSaveCallback.call();
    }

    /**
     * The event is not forwarded to the callback; only overrides receive it. The key, hover and
     * generic-motion hooks below work the same way.
     */
    public boolean onTouch(MotionEvent event) {
        return touchCallback.call();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyUpCallback.call();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyDownCallback.call();
    }

    public boolean onHover(MotionEvent event) {
        return hoverCallback.call();
    }

    public boolean onGenericMotion(MotionEvent event) {
        return genericMotionCallback.call();
    }

    /**
     * The request code, permissions and results reach overrides only, since the callback is called
     * with no arguments.
     */
    public void onRequestPermissions(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionCallback.call();
    }

    /**
     * A non-null bundle means the activity is being recreated, so app info is restored before the
     * callback. init then creates the helper, so helper is still null while the callback runs.
     */
    public void onCreate(Bundle instance) {
        if (instance != null) UserAppHelper.getInstance().restoreAppInfo();
        createCallback.call();

        init();
    }

    /**
     * Unlike onCreate, this restores app info on every call, and it does so after the callback.
     */
    protected void onRestore(Bundle instance) {
        restoreCallback.call();

        UserAppHelper.getInstance().restoreAppInfo();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultCallback.call();
    }

    public void onExit() {
        exitCallback.call();
    }

    public void onItemSelected(int position) {
        itemSelectedCallback.call();
    }

    public void markResumed() {
        this.resumed = true;
    }

    public void setHost(ActivityHost host) {
        this.host = host;
    }

    /**
     * Goes through doFinish so that subclasses overriding it can decide whether the activity
     * actually finishes.
     */
    public void finishAct() {
        doFinish();
    }

    public void doFinish() {
        getAct().finish();
    }

    protected void onNewIntent(Intent intent) {
        newIntentCallback.call();
    }

    public void onStart() {
        startCallback.call();
    }

    public void onStopped() {
        stopCallback.call();
    }

    protected void onSaveInstanceState(Bundle instance) {
        saveStateCallback.call();
    }

    public void onConfigChanged(@NonNull Configuration newConfig) {
        configChangeCallback.call();
    }

    protected void onDestroy() {
        destroyCallback.call();
    }
}
