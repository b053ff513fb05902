/*
 * Stand-in for AndroidX Fragment (androidx.fragment.app, an AAR not on the class path here): a
 * fragment, backed by the framework's own android.app.Fragment, so adding it to a FragmentActivity
 * and startActivityForResult / onActivityResult work as the platform does them.
 */
package androidx.fragment.app;

@SuppressWarnings("deprecation")
public class Fragment extends android.app.Fragment {

    public Fragment() {
    }
}
