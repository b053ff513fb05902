/* Stand-in for code injected into GameAct outside the project's packages; its purpose is unknown, so it does nothing. */
package com.example.testida;

public final class delaytoload {
    private delaytoload() {
    }

    public static void startup(boolean on) {
    }
}
