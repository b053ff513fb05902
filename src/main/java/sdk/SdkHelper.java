package sdk;

import android.app.Activity;
import android.content.Intent;

import com.common.common.UserAppHelper;

/**
 * The game screen's hook for third-party SDKs that need the activity (share, sign-in and the like).
 * None is built into this app, so the calls are only logged.
 */
public class SdkHelper {

    private static final String TAG = "COM-SdkHelper";

    public static void init(Activity activity) {
        UserAppHelper.LogD(TAG, "init: no third-party SDK in this build");
    }

    public static void onResume() {
        UserAppHelper.LogD(TAG, "onResume");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserAppHelper.LogD(TAG, "onActivityResult:" + requestCode + "," + resultCode);
    }
}
