/*
 * Sends analytics events and user properties to Firebase Analytics, reads Remote Config strings,
 * and pushes the stored TCF consent into Analytics. Each Analytics call goes through analytics(),
 * which uses the context saved by firebaseInit, falls back to the current app, and lets the caller
 * skip the work when neither exists. firebaseInit stores the context and applies consent at once.
 * fcmInit must run before isValidFCMBundle can answer true.
 */
package app.appsflyer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.consent.ConsentManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * The FirebaseProvider service on the Firebase Analytics and Remote Config SDKs. Events sent before
 * firebaseInit use the application context. A push message is recognised by its
 * "google.message_id" extra.
 */
public class FirebaseProviderImpl implements FirebaseProvider {
    private static final String TAG = "COM-FirebaseProvider";
    private Context context;
    private boolean fcmEnabled;

    /**
     * Returns null when there is neither a saved context nor a current app; every caller checks
     * for null and then does nothing.
     */
    private FirebaseAnalytics analytics() {
        Context ctx = context != null ? context : UserAppHelper.curApp();
        return ctx == null ? null : FirebaseAnalytics.getInstance(ctx);
    }

    @Override
    public void firebaseInit(Context context) {
        // The application context is preferred so no activity is held. If getApplicationContext
        // gives null, the context passed in is kept instead.
        this.context = context == null ? null : context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        // Consent is set right after the context, so events logged afterwards follow the stored
        // TCF choice.
        setDMAConsent();
    }

    @Override
    public void onEventBundle(String event, Bundle bundle) {
        FirebaseAnalytics fa = analytics();
        // Events with a null or empty name are dropped. A null bundle becomes an empty one, so an
        // event without parameters is still logged.
        if (fa != null && !TextUtils.isEmpty(event)) {
            fa.logEvent(event, bundle == null ? new Bundle() : bundle);
        }
    }

    @Override
    public void onEventMap(String event, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                Object v = e.getValue();
                // Integers and longs become long, other numbers become double, anything else
                // becomes its string form, and null values are skipped. For example, level=3,
                // score=1.5f and mode="hard" give long 3, double 1.5 and string "hard".
                if (v instanceof Integer || v instanceof Long) {
                    bundle.putLong(e.getKey(), ((Number) v).longValue());
                } else if (v instanceof Number) {
                    bundle.putDouble(e.getKey(), ((Number) v).doubleValue());
                } else if (v != null) {
                    bundle.putString(e.getKey(), String.valueOf(v));
                }
            }
        }
        onEventBundle(event, bundle);
    }

    @Override
    public void setUserProperty(String key, String value) {
        FirebaseAnalytics fa = analytics();
        if (fa != null) {
            fa.setUserProperty(key, value);
        }
    }

    @Override
    public void fireConfigInit() {
        // The fetch is not awaited, so getFireConfigValue can still return older activated or
        // default values right after this call.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }

    @Override
    public String getFireConfigValue(String key) {
        String v = FirebaseRemoteConfig.getInstance().getString(key);
        return v == null ? "" : v;
    }

    @Override
    public void fcmInit() {
        fcmEnabled = true;
    }

    @Override
    public boolean isValidFCMBundle(Bundle bundle) {
        // Before fcmInit every bundle is rejected, whatever it holds.
        return fcmEnabled && bundle != null && !TextUtils.isEmpty(bundle.getString("google.message_id"));
    }

    @Override
    public void receiveMessageFromBundle(Bundle bundle) {
        // The bundle is used without a null check, so callers must pass a non-null bundle.
        LogUtil.log(TAG, "push message opened: " + bundle.getString("google.message_id"));
    }

    @Override
    public void setDMAConsent() {
        FirebaseAnalytics fa = analytics();
        if (fa == null) {
            return;
        }
        Context ctx = context != null ? context : UserAppHelper.curApp();
        // Both checks answer true when GDPR does not apply, so all four consent types are then
        // sent as granted.
        boolean data = ConsentManager.hasConsentForDataUsage(ctx);
        boolean ads = ConsentManager.hasConsentForAdsPersonalization(ctx);
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // Purpose 1 alone decides analytics storage, ad storage and ad user data. Purposes 3 and 4
        // together decide only ad personalisation.
        consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status(data));
        consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status(data));
        consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status(data));
        consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status(ads));
        fa.setConsent(consent);
    }

    private static FirebaseAnalytics.ConsentStatus status(boolean granted) {
        return granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
    }
}
