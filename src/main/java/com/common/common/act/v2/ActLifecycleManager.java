package com.common.common.act.v2;

import android.app.Activity;

import acthost.LifecycleListener;

/**
 * Joins a game activity that runs on its own (not inside BaseAgentAct) to ActDelegate: once
 * registered, ActDelegate.getActivity()/getCurrentAct() answer that activity, so the SDK callbacks
 * (WELTEVEX.CallbackDispatcher) reach it.
 */
public class ActLifecycleManager {

    private static final ActLifecycleManager INSTANCE = new ActLifecycleManager();

    public static ActLifecycleManager getInstance() {
        return INSTANCE;
    }

    private ActLifecycleManager() {
    }

    public void register(LifecycleListener listener) {
        ActDelegate delegate = ActDelegate.getInstance();
        delegate.setLifecycleListener(listener);
        if (listener instanceof Activity) {
            delegate.bindActivity((Activity) listener);
        }
    }

    /** Undoes register for this owner only; a newer registration is left alone. */
    public void unregister(Object owner) {
        ActDelegate delegate = ActDelegate.getInstance();
        if (delegate.getLifecycleListener() == owner) {
            delegate.setLifecycleListener(null);
        }
        if (owner instanceof Activity) {
            delegate.unbindActivity((Activity) owner);
        }
    }
}
