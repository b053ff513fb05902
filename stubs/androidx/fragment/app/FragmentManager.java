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
}
