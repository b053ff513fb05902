/*
 * Writes one debug line with both codes and the intent's string form; a null intent is logged as
 * the word null.
 */
package support;

import android.content.Intent;

import com.common.common.UserAppHelper;

/** Logs the results the game screen receives. */
public class LogHelper {

    private static final String TAG = "COM-LogHelper";

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserAppHelper.LogD(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode
                + ", data:" + data);
    }
}
