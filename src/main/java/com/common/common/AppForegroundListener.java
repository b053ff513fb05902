package com.common.common;

/** Told when the whole app goes to the background (no activity started) and when it comes back. */
public interface AppForegroundListener {

    void onEnterBackground();

    void onEnterForeground();
}
