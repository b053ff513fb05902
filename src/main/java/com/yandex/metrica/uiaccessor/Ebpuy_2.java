/*
 * Attaches a single fragment lifecycle callback, built from the attach listener, to the support
 * FragmentManager of each FragmentActivity passed to subscribe, and detaches it in unsubscribe.
 * Activities that are not FragmentActivity instances are ignored by both methods. One callback
 * object is shared across all subscribed activities.
 */
package com.yandex.metrica.uiaccessor;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class Ebpuy_2 implements x.Ebpuy_2 {

    public interface Ebpuy_3 {

        void fragmentAttached(@NonNull Activity activity);
    }

    @NonNull
    private final Ebpuy_3 Ebpuy;
    @Nullable
    private FragmentManager.FragmentLifecycleCallbacks xFL;

    public Ebpuy_2(@NonNull Ebpuy_3 attachListener) throws Throwable {
        this.Ebpuy = attachListener;
    }

    @Override
    public void subscribe(@NonNull Activity activity) throws Throwable {
        if (activity instanceof FragmentActivity) {
            // The callback is created only once, so later activities reuse the object built with
            // the first activity passed here.
            if (xFL == null) {
                xFL = new FragmentLifecycleCallback(
                        Ebpuy,
                        activity
                );
            }
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Unregistering first keeps a repeated subscribe on the same activity from registering
            // the callback twice.
            fragmentManager.unregisterFragmentLifecycleCallbacks(xFL);
            // The true flag also registers the callback for fragments in child fragment managers.
            fragmentManager.registerFragmentLifecycleCallbacks(
                    xFL,
                    true
            );
        }
    }

    @Override
    public void unsubscribe(@NonNull Activity activity) throws Throwable {
        // If no FragmentActivity has been subscribed yet, xFL is still null and nothing is
        // unregistered.
        if (activity instanceof FragmentActivity && xFL != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(
                    xFL
            );
        }
    }
}
