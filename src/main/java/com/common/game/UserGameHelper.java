package com.common.game;

import java.util.HashMap;

import WELTEVEX.CallbackDispatcher;

/** Tells the game about app events, through the SDK-to-game callback bridge. */
public class UserGameHelper {

    /** The player came back from the comment (review) page. */
    public static void afterComment() {
        CallbackDispatcher.dispatchMap("afterComment", new HashMap<String, Object>());
    }

    public static void onAppEnterBackground() {
        CallbackDispatcher.getInstance2().stop();
    }

    public static void onAppEnterForeground() {
        CallbackDispatcher.getInstance2().reset();
    }

    /** Consent: whether the player is in the EEA or the region is unknown. */
    public static void isRequestLocationInEeaOrUnknownCallback(boolean result) {
        CallbackDispatcher.getInstance2().setVisible(result);
    }
}
