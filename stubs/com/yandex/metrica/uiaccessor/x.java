/*
 * Stand-in for AppMetrica's UI accessor (com.yandex.metrica.uiaccessor, obfuscated name): the
 * contract of an activity subscriber that Ebpuy_2 implements.
 */
package com.yandex.metrica.uiaccessor;

import android.app.Activity;

import androidx.annotation.NonNull;

public final class x {

    private x() {
    }

    /** Starts and stops watching one activity. */
    public interface Ebpuy_2 {

        void subscribe(@NonNull Activity activity) throws Throwable;

        void unsubscribe(@NonNull Activity activity) throws Throwable;
    }
}
