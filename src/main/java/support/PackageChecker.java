package support;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.common.common.UserAppHelper;

/**
 * For games played with a Bluetooth controller (UConstant "isBluetoothGames"): at start it asks the
 * player to turn Bluetooth on when it is off, and logs the answer.
 */
public class PackageChecker {

    private static final String TAG = "COM-PackageChecker";
    static final int REQUEST_ENABLE_BT = 9921;

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && !adapter.isEnabled()) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            }
        } catch (RuntimeException e) {
            // No Bluetooth permission or no such screen on this device.
            UserAppHelper.LogD(TAG, "cannot ask for Bluetooth: " + e);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            UserAppHelper.LogD(TAG, "Bluetooth " + (resultCode == Activity.RESULT_OK ? "on" : "left off"));
        }
    }

    /** Nothing is held between calls, so there is nothing to let go. */
    public static void onDestroy() {
    }
}
