/*
 * Declares the analytics calls (events as Bundle or Map, user properties), remote config init and
 * lookup by key, Firebase and messaging init, and checking and handling a message Bundle.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Analytics, remote config and messaging service, looked up through AppBootstrap by
 * FirebaseHelper.
 */
public interface FirebaseProvider {

    void onEventBundle(String event, Bundle bundle);

    void onEventMap(String event, Map<String, Object> params);

    void setUserProperty(String key, String value);

    void fireConfigInit();

    String getFireConfigValue(String key);

    void firebaseInit(Context context);

    void fcmInit();

    boolean isValidFCMBundle(Bundle bundle);

    void receiveMessageFromBundle(Bundle bundle);

    void setDMAConsent();
}
