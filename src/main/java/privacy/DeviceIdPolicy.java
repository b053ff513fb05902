package privacy;

import app.consent.ConsentManager;

import com.common.common.UserAppHelper;

/**
 * Device ids may be collected unless GDPR applies and the user has not granted data usage.
 */
public class DeviceIdPolicy {

    public static boolean isAllowed() {
        return ConsentManager.hasConsentForDataUsage(UserAppHelper.curApp());
    }
}
