/*
 * Pool-thread half of HandlerTimeDownTask: runs timeDownTask with the key and callback held by
 * that task.
 */
package com.ads.utils;

class TimeDownTaskRunnable implements Runnable {
    final HandlerTimeDownTask handlerTask;

    TimeDownTaskRunnable(HandlerTimeDownTask handlerTimeDownTask) {
        this.handlerTask = handlerTimeDownTask;
    }

    @Override
    public void run() {
        this.handlerTask.controller.timeDownTask(this.handlerTask.taskKey, this.handlerTask.callback);
    }
}
