/* Stand-in for code injected into GameAct outside the project's packages; its purpose is unknown, so it does nothing. */
package com.example.utils;

import android.app.Activity;

public final class SFclass {
    private SFclass() {
    }

    public static void init(Activity act, String asset, int mode) {
    }
}
