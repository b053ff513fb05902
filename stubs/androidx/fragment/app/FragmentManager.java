/*
 * Stand-in for AndroidX Fragment (androidx.fragment.app, an AAR not on the class path here): the
 * fragment manager of a FragmentActivity, forwarding to the framework's android.app.FragmentManager.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentManager {

    private final android.app.FragmentManager framework;

    FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(framework.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return framework.executePendingTransactions();
    }

    /** Fragment lifecycle events of this manager; only attach is forwarded. */
    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentAttached(FragmentManager fm, Fragment f, android.content.Context context) {
        }
    }

    private final java.util.Map<FragmentLifecycleCallbacks, android.app.FragmentManager.FragmentLifecycleCallbacks>
            registered = new java.util.HashMap<>();

    public void registerFragmentLifecycleCallbacks(final FragmentLifecycleCallbacks cb, boolean recursive) {
        // Drops an earlier registration of the same callback first, so registering it twice keeps
        // one forward here, whereas AndroidX keeps both and calls the callback twice.
        unregisterFragmentLifecycleCallbacks(cb);
        android.app.FragmentManager.FragmentLifecycleCallbacks forward =
                new android.app.FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentAttached(android.app.FragmentManager fm, android.app.Fragment f,
                            android.content.Context context) {
                        if (f instanceof Fragment) {
                            cb.onFragmentAttached(FragmentManager.this, (Fragment) f, context);
                        }
                    }
                };
        registered.put(cb, forward);
        framework.registerFragmentLifecycleCallbacks(forward, recursive);
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        android.app.FragmentManager.FragmentLifecycleCallbacks forward = registered.remove(cb);
        if (forward != null) {
            framework.unregisterFragmentLifecycleCallbacks(forward);
        }
    }
}
