/*
 * Declares the crash-reporting calls: init, key/value extras for reports, whether an exception
 * happened, caught throwables, custom exception reports and active events.
 */
package com.common.route.statistic.bugly;

import android.content.Context;

import java.util.Map;

/**
 * Crash reporting service, looked up through AppBootstrap by CrashReporter.
 */
public interface BuglyProvider {

    void initBugly(Context context);

    void setExceptionExtrasFromGameStatic(String key, String value);

    boolean isHappenException();

    void postCatchedException(Throwable e);

    void reportActiveEvent(String eventName, Map<String, Object> params);

    void reportException(int type, String tag, String message, String stackTrace, boolean quit);
}
