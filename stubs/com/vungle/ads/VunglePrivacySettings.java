/* Stand-in for Vungle's privacy settings: keeps the consent and COPPA states it is given. */
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean gdprStatus;
    private static Boolean coppaStatus;

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        gdprStatus = optIn;
    }

    public static void setCOPPAStatus(boolean isUserCoppa) {
        coppaStatus = isUserCoppa;
    }
}
