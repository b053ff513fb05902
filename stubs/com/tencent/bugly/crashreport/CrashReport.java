// Stand-in for the Tencent Bugly SDK (com.tencent.bugly.crashreport.CrashReport): after
// initCrashReport an uncaught exception runs the strategy's CrashHandleCallback and is then passed
// to the previous handler; caught exceptions are only kept in memory; nothing leaves the device.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static boolean initialized;

    public static synchronized void initCrashReport(Context context, String appId, boolean debug,
                                                    final UserStrategy strategy) {
        if (initialized) {
            return;
        }
        initialized = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (strategy != null && strategy.callback != null) {
                    try {
                        // This stub ignores the map the callback returns, whereas Bugly attaches
                        // it to the crash report as extra data.
                        strategy.callback.onCrashHandleStart(CrashHandleCallback.CRASHTYPE_JAVA_CRASH,
                                e.getClass().getName(), String.valueOf(e.getMessage()), Log.getStackTraceString(e));
                    } catch (Throwable ignored) {
                        // the crash itself is what matters
                    }
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setUserId(String userId) {
    }

    public static void setAllThreadStackEnable(Context context, boolean crashEnable, boolean anrEnable) {
    }

    /**
     * This stub only writes the exception to the Android log, whereas Bugly reports a caught
     * exception to its backend as it does a crash.
     */
    public static void postCatchedException(Throwable e) {
        Log.w(TAG, "caught exception", e);
    }

    public static class CrashHandleCallback {
        public static final int CRASHTYPE_JAVA_CRASH = 0;

        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                    String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
        }

        public void setDeviceModel(String model) {
        }

        public void setDeviceID(String deviceId) {
        }

        public void setEnableCatchAnrTrace(boolean enable) {
        }

        public void setEnableRecordAnrMainStack(boolean enable) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }
}
