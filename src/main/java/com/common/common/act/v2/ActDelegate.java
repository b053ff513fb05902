/*
 * Routes one activity's framework callbacks to page objects created by reflection, with one shared
 * delegate for each attached activity. attach, called from an activity's onCreate, first notifies
 * the previous delegate's pages. It then builds a fresh delegate whose setUp creates the start and
 * game pages from the app's package name and makes the start page current. Each on* method passes
 * its arguments and the activity's super-call Callback to the current page, which decides whether
 * that callback runs. Registering a Context as a listener marks the delegate as not standalone.
 */
package com.common.common.act.v2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;

import java.lang.ref.WeakReference;

import app.activity.base.BaseCallbackActivity;
import app.activity.base.FinishGuardActivity;
import app.activity.base.LifecycleHookActivity;
import acthost.ActivityHost;
import acthost.Callback;
import acthost.FinishAware;
import acthost.LifecycleListener;

public class ActDelegate {

    /**
     * The delegate most recently created by attach or getInstance; attach replaces it for each new
     * activity.
     */
    private static ActDelegate instance;

    /**
     * A delegate first created here has no activity and no pages, and current stays null until
     * setUp runs, so the forwarding methods need a delegate made by attach.
     */
    public static ActDelegate getInstance() {
        ActDelegate current = instance;
        if (current == null) current = instance = new ActDelegate();
        return current;
    }

    /**
     * 在 Activity.onCreate 中调用：通知旧实例的页面，然后为该 Activity 创建新的实例
     *
     * @param act
     */
    static void attach(Activity act) {
        // The old instance's pages are notified before the field is overwritten, because
        // afterwards instance points at the new delegate.
        if (instance != null) {
            if (instance.finishGuard != null) {
                instance.finishGuard.onAttached();
            }
            if (instance.lifecycleHook != null) {
                instance.lifecycleHook.onAttached();
            }
        }
        // instance is assigned before setUp runs, so if setUp throws, instance already refers to
        // the new delegate, which then has no pages.
        ActDelegate tempInstance = instance = new ActDelegate();
        tempInstance.activity = act;
        tempInstance.setUp();
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    /**
     * Only a weak reference is kept, so getFinishAware returns null once the object has been
     * collected; passing a Context switches standalone off.
     */
    public void setFinishAware(FinishAware ref) {
        if (ref instanceof Context) {
            standalone = false;
        }
        finishAware = new WeakReference<>(ref);
    }

    public FinishAware getFinishAware() {
        return finishAware == null ? null : finishAware.get();
    }

    /**
     * Unlike the finish-aware object, this listener is held strongly; passing a Context switches
     * standalone off.
     */
    public void setLifecycleListener(LifecycleListener l) {
        if (l instanceof Context) {
            standalone = false;
        }
        lifecycleListener = l;
    }

    private ActDelegate() {
    }

    private Activity activity;
    private Bundle savedState;

    private FinishGuardActivity finishGuard;
    private WeakReference<FinishAware> finishAware;
    private LifecycleListener lifecycleListener;
    private LifecycleHookActivity lifecycleHook;

    private BaseCallbackActivity current;
    /**
     * True after setUp, and false again once a Context is registered as the finish-aware object or
     * the lifecycle listener.
     */
    private boolean standalone = false;

    public boolean isStandalone() {
        return standalone;
    }

    /**
     * 加载 Start 和 Game 页面，并为它们设置 ActivityHost
     */
    public void setUp() {
        // Reset here so that each new delegate starts out standalone until a Context registers
        // itself.
        standalone = true;
        String pref = UserAppHelper.curApp().getPackageName();

        //加载页面类型是在这里写死了的
        BaseCallbackActivity startPage = loadPage(pref + ".StartAct");
        // The class names are fixed: for package p.q the pages load as p.q.StartAct and
        // p.q.GameAct.
        BaseCallbackActivity gamePage = loadPage(pref + ".GameAct");

        // A page that loads but is not the expected subtype fails here with ClassCastException and
        // never reaches the null check below.
        finishGuard = (FinishGuardActivity) startPage;
        lifecycleHook = (LifecycleHookActivity) gamePage;
        // loadPage returns null for a class that is missing, cannot be instantiated or has the
        // wrong type.
        if (finishGuard == null || lifecycleHook == null) {
            throw new RuntimeException("Act 页面模板加载异常，请联系平台开发");
        }

        // Each page gets its own host object.
        finishGuard.setHost(new ActivityHost() {
        });
        lifecycleHook.setHost(new ActivityHost() {
        });

        // 设置当前的显示状态
        current = startPage;
        // Because the start page is current, the game page is told it is not showing.
        lifecycleHook.onLeave();
    }

    /**
     * Instantiates the class through its no-argument constructor; each failure prints its stack
     * trace and yields null instead of throwing.
     */
    BaseCallbackActivity loadPage(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Object obj;
        try {
            obj = clazz.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            return null;
        }
        try {
            return (BaseCallbackActivity) obj;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 当前页面为 Start 页面时，在其 onCreate 前后通知 Game 页面
    public void onCreate(Bundle savedInstanceState, Callback<Object> callback) {
        // savedState keeps the bundle from the latest onCreate.
        this.savedState = savedInstanceState;
        // onPostCreate and onPostRestore receive the same bundle, which is null on a first launch.
        if (lifecycleHook != null && getCurrent() == finishGuard) {
            lifecycleHook.onPostCreate(savedInstanceState);
        }
        getCurrent().setCreateCallback(savedInstanceState, callback);
        if (lifecycleHook != null && getCurrent() == finishGuard) {
            lifecycleHook.onPostRestore(savedInstanceState);
        }
    }

    public void onStop(Callback<Object> callback) {
        getCurrent().setAppInfoSaveCallback(callback);
    }

    public void onConfigurationChanged(@NonNull Configuration configuration, Callback<Object> callback) {
        getCurrent().setConfigChangeCallback(configuration, callback);
    }

    public void onStart(Callback<Object> callback) {
        getCurrent().setStartCallback(callback);
    }

    public void onBackPressed(Callback<Object> callback) {
        getCurrent().setExitCallback(callback);
    }

    public void onLowMemory(Callback<Object> callback) {
        // The callback runs unconditionally, so the activity's own low-memory handling always
        // happens.
        callback.invoke(); // pages have no low-memory hook
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, Callback<Boolean> callback) {
        // The page's answer becomes the activity's key-up result.
        return getCurrent().setKeyUpCallback(keyCode, event, callback);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Callback<Object> callback) {
        getCurrent().setPermissionCallback(requestCode, permissions, grantResults, callback);
    }

    public boolean onGenericMotionEvent(MotionEvent event, Callback<Boolean> callback) {
        return getCurrent().setGenericMotionCallback(event, callback);
    }

    public void onPause(Callback<Object> callback) {
        getCurrent().setHelperPauseCallback(callback);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Callback<Object> callback) {
        getCurrent().setRestoreCallback(savedInstanceState, callback);
    }

    /**
     * getActivity, getCurrentAct and getCurrentContext all return this one field, which is null
     * before attach or bindActivity and after the bound activity unbinds.
     */
    public Activity getActivity() {
        return activity;
    }

    public Activity getCurrentAct() {
        return activity;
    }

    public ContextWrapper getCurrentContext() {
        return activity;
    }

    /** A game activity that is not hosted by BaseAgentAct makes itself the delegate's activity. */
    public void bindActivity(Activity act) {
        activity = act;
    }

    public void unbindActivity(Activity act) {
        // The field is cleared only when the same activity unbinds, so a late unbind from an older
        // activity leaves a newer binding intact.
        if (activity == act) activity = null;
    }

    public void onResume(Callback<Object> callback) {
        getCurrent().setResumeCallback(callback);
    }

    public BaseCallbackActivity getCurrent() {
        return current;
    }

    public void onTrimMemory(int level, Callback<Object> callback) {
        // The trim level is passed on with the callback through setItemSelectedCallback.
        getCurrent().setItemSelectedCallback(level, callback);
    }

    public void onNewIntent(Intent intent, Callback<Object> callback) {
        getCurrent().setNewIntentCallback(intent, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Callback<Object> callback) {
        getCurrent().setActivityResultCallback(requestCode, resultCode, data, callback);
    }

    public void onDestroy(Callback<Object> callback) {
        getCurrent().setDestroyCallback(callback);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, Callback<Boolean> callback) {
        return getCurrent().setKeyDownCallback(keyCode, event, callback);
    }

    public boolean onDispatchTouchEvent(MotionEvent event, Callback<Boolean> callback) {
        // Touch dispatch goes through setHoverCallback, and its boolean becomes the result of
        // dispatchTouchEvent.
        return getCurrent().setHoverCallback(event, callback);
    }

    public void onRestart(Callback<Object> callback) {
        // As with onLowMemory, the callback always runs.
        callback.invoke(); // pages have no restart hook
    }

    public void onSaveInstanceState(Bundle outState, Callback<Object> callback) {
        getCurrent().setSaveStateCallback(outState, callback);
    }

    public boolean onTouchEvent(MotionEvent event, Callback<Boolean> callback) {
        return getCurrent().setTouchCallback(event, callback);
    }
}
