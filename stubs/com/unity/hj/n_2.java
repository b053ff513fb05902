/* Stand-in for code injected into GameAct outside the project's packages; its purpose is unknown, so it does nothing. */
package com.unity.hj;

import android.app.Activity;

public final class n_2 {
    private n_2() {
    }

    public static void r(Activity act) {
    }
}
