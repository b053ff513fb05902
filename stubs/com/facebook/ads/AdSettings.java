/* Stand-in for Facebook Audience Network's settings: keeps what it is given. */
package com.facebook.ads;

public class AdSettings {
    private static String mediationService;
    private static boolean mixedAudience;

    public static void setMediationService(String service) {
        mediationService = service;
    }

    public static void setMixedAudience(boolean isMixedAudience) {
        mixedAudience = isMixedAudience;
    }
}
