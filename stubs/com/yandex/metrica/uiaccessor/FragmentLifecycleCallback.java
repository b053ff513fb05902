/*
 * Stand-in for AppMetrica's UI accessor (com.yandex.metrica.uiaccessor.FragmentLifecycleCallback):
 * tells the listener, with the activity it was built for, each time a fragment attaches.
 */
package com.yandex.metrica.uiaccessor;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks {

    private final Ebpuy_2.Ebpuy_3 listener;
    private final Activity activity;

    public FragmentLifecycleCallback(@NonNull Ebpuy_2.Ebpuy_3 listener, @NonNull Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
        listener.fragmentAttached(activity);
    }
}
