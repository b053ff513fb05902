package acthost;

import android.os.Bundle;

/**
 * Told about the host's create and restore while another page is shown, and when it stops being the
 * visible one. All hooks are optional.
 */
public interface LifecycleListener {

    default void onLeave() {
    }

    default void onPostCreate(Bundle instance) {
    }

    default void onPostRestore(Bundle instance) {
    }
}
