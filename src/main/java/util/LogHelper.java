package util;

/**
 * The signed-in user's info for the game's login callbacks. No sign-in service is built into this
 * app, so there is never a signed-in user and the info is empty.
 */
public class LogHelper {

    /** @param fromCache whether a cached copy may be used */
    public static String getUserInfo(boolean fromCache) {
        return "";
    }
}
