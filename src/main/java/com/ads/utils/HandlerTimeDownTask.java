/*
 * Runnable posted on the main looper after the retry delay. It re-enters
 * AdsNetController.timeDownTask on the main thread if the task was scheduled from there; otherwise
 * it hands the same work to the ThreadUtils pool through TimeDownTaskRunnable.
 */
package com.ads.utils;

import com.jh.biddingkit.utils.ThreadUtils;

class HandlerTimeDownTask implements Runnable {
    final AdsNetController controller;
    final boolean isMainThread;
    final String taskKey;
    final AdsNetController.TimeDownCallback callback;

    @Override
    public void run() {
        this.controller.log("handlerTimeDown isMainThread: " + this.isMainThread);
        if (this.isMainThread) {
            this.controller.timeDownTask(this.taskKey, this.callback);
            return;
        }
        ThreadUtils.runOnThreadPool(new TimeDownTaskRunnable(this));
    }

    HandlerTimeDownTask(AdsNetController controller, boolean isMainThread, String taskKey, AdsNetController.TimeDownCallback callback) {
        this.controller = controller;
        this.isMainThread = isMainThread;
        this.taskKey = taskKey;
        this.callback = callback;
    }
}
