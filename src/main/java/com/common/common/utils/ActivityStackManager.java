/*
 * Keeps the live activities in order and a count of started ones, and tells listeners when that
 * count goes from 0 to 1 (foreground) or from 1 to 0 (background). It sees nothing until
 * getInstance has been given a context whose application context is the Application. The count and
 * times are guarded by the instance lock, while the two copy-on-write lists can be read and
 * iterated without it.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.common.common.AppForegroundListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the app's live activities through the Application's lifecycle callbacks, and tells
 * foreground/background switches to listeners. The app is in the background while no activity
 * is started.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so the double-checked creation below publishes a fully built instance to other
     * threads.
     */
    private static volatile ActivityStackManager instance;

    /**
     * Creation order, with a resumed activity moved to the end, so the last element is the top
     * one.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private final List<AppForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;
    /**
     * elapsedRealtime when the count last reached zero; 0 means the app has not yet gone to the
     * background in this process, so the first foreground leaves lastGoBackDuration at 0.
     */
    private long backgroundAt = 0L;
    private int lastGoBackDuration = 0;

    /** The manager, registered on the Application the first time a context is given. */
    public static ActivityStackManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ActivityStackManager.class) {
                if (instance == null) {
                    instance = new ActivityStackManager();
                }
            }
        }
        // Runs on every call, not only at creation; a null context or one without an Application
        // leaves the manager unattached and a later call retries.
        instance.attach(ctx);
        return instance;
    }

    private boolean attached = false;

    /**
     * Synchronized so two threads cannot both register the callbacks before attached is set.
     */
    private synchronized void attach(Context ctx) {
        if (attached || ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
            attached = true;
        }
    }

    public List<Activity> getActivities() {
        // Returns a snapshot copy; changes to it do not reach the tracked list.
        return new ArrayList<>(activities);
    }

    /** The most recently created activity still alive, or null. */
    public Activity getTopActivity() {
        int n = activities.size();
        return n == 0 ? null : activities.get(n - 1);
    }

    public synchronized boolean isInBackground() {
        return startedCount <= 0;
    }

    /** Seconds the app spent in the background before it last came back to the front. */
    public int getLastGoBackDuration() {
        return lastGoBackDuration;
    }

    public void registerForeBackground(AppForegroundListener listener) {
        addListener(listener);
    }

    public void addListener(AppForegroundListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first keeps one entry per activity and moves it to the end.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean toFront;
        synchronized (this) {
            startedCount++;
            // Example: A starts (0→1, foreground fires); B starts over it (1→2, nothing); A stops
            // (2→1, nothing).
            toFront = startedCount == 1;
            if (toFront && backgroundAt > 0L) {
                // Example: backgroundAt 10,000 ms and now 75,500 ms give 65 s; integer division
                // drops the fraction.
                lastGoBackDuration = (int) ((SystemClock.elapsedRealtime() - backgroundAt) / 1000L);
            }
        }
        // Listeners run outside the lock, so their code does not hold it.
        if (toFront) {
            for (AppForegroundListener l : listeners) {
                l.onEnterForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resumed activity becomes the top one.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean toBack;
        synchronized (this) {
            // Clamped at zero so a stop without a seen start, for an activity started before
            // registration, cannot push the count negative.
            startedCount = Math.max(0, startedCount - 1);
            toBack = startedCount == 0;
            if (toBack) {
                // elapsedRealtime keeps counting through sleep and is not moved by wall-clock
                // changes.
                backgroundAt = SystemClock.elapsedRealtime();
            }
        }
        if (toBack) {
            for (AppForegroundListener l : listeners) {
                l.onEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
