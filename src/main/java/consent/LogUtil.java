package consent;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.google.ads.consent.GDPRHelper;

/**
 * The consent queries GdprHelper asks under this name; GDPRHelper answers them.
 */
public class LogUtil {
    /** The user is in the EEA (or the location is unknown), so consent rules apply. */
    public static boolean isLocationEea() {
        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(UserAppHelper.curApp());
    }

    public static boolean isAllowPersonalAds(Context context) {
        return GDPRHelper.getInstance().isAllowShowPersonalAds(context);
    }
}
