package agegate;

import android.app.Activity;

import com.common.route.age.AgeProvider;
import com.common.route.age.ShowAgeCallBack;

import app.startup.AgeVerifier;
import bootstrap.AppBootstrap;

/**
 * Static entry to the age gate for the ad side; the one gate is the AgeProvider (AgeVerifier).
 */
public class AgeGate {

    private static AgeProvider provider() {
        AgeProvider p = AppBootstrap.getInstance().getProvider(AgeProvider.class);
        // The verifier keeps its state in preferences, so a fresh one answers the same.
        return p != null ? p : new AgeVerifier();
    }

    /**
     * True when the user said 13 or older, or has not answered.
     */
    public static boolean isUnrestrictedUser() {
        return provider().getAgeVaule();
    }

    public static void showAgeDialog(Activity activity, String ageControl, ShowAgeCallBack callback) {
        provider().showAge(activity, ageControl, callback);
    }
}
