// Stand-in for the myTarget SDK: consent and age flags.
package com.my.target.common;

public class MyTargetPrivacy {
    private static Boolean userConsent;
    private static Boolean userAgeRestricted;

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setUserAgeRestricted(boolean restricted) {
        userAgeRestricted = restricted;
    }

    public static Boolean getUserConsent() {
        return userConsent;
    }

    public static Boolean getUserAgeRestricted() {
        return userAgeRestricted;
    }
}
