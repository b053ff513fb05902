/* Stand-in for the MultiDex support library: one dex file here, so install has nothing to do. */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
