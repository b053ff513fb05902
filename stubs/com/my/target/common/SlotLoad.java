// Stand-in for the myTarget SDK: the rule every load follows (SDK started, a positive slot id), answered on the
// main thread.
package com.my.target.common;

import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

public final class SlotLoad {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    private SlotLoad() {
    }

    /** Null when the slot fills, else why not. */
    public static IAdLoadingError check(int slotId) {
        if (!MyTargetManager.isSdkInitialized()) {
            return error(1000, "sdk not initialized");
        }
        if (slotId <= 0) {
            return error(1001, "invalid slot id " + slotId);
        }
        return null;
    }

    private static IAdLoadingError error(final int code, final String message) {
        return new IAdLoadingError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
