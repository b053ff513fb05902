// Stand-in for Google's legacy Consent SDK (com.google.ads.consent): the answer of a consent info update.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(boolean isRequestLocationInEeaOrUnknown);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
