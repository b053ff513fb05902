/*
 * Stand-in for AndroidX Fragment (androidx.fragment.app, an AAR not on the class path here): a
 * fragment transaction, forwarding to the framework's android.app.FragmentTransaction.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class FragmentTransaction {

    private final android.app.FragmentTransaction framework;

    FragmentTransaction(android.app.FragmentTransaction framework) {
        this.framework = framework;
    }

    /** Adds a fragment without a view (a headless one), found later by its tag. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        framework.add(fragment, tag);
        return this;
    }

    public int commitAllowingStateLoss() {
        return framework.commitAllowingStateLoss();
    }
}
