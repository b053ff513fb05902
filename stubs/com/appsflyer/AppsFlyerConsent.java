// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerConsent): the consent a user gave, as passed in.
package com.appsflyer;

public class AppsFlyerConsent {
    private final boolean gdprUser;
    private final boolean dataUsage;
    private final boolean adsPersonalization;

    private AppsFlyerConsent(boolean gdprUser, boolean dataUsage, boolean adsPersonalization) {
        this.gdprUser = gdprUser;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    public static AppsFlyerConsent forNonGDPRUser() {
        return new AppsFlyerConsent(false, true, true);
    }

    public boolean isUserSubjectToGDPR() {
        return gdprUser;
    }

    public boolean hasConsentForDataUsage() {
        return dataUsage;
    }

    public boolean hasConsentForAdsPersonalization() {
        return adsPersonalization;
    }
}
