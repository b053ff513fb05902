package policy;

import android.app.Activity;

import com.common.common.AppConfig2;
import com.wedobest.dl.R;

import browser.WebPageLauncher;

/**
 * The app's privacy policy page, opened in the app's web page from the address in the settings.
 */
public class ConfigStore {

    public static void gotoPrivacyPolicyStatic(Activity act) {
        WebPageLauncher.open(act, AppConfig2.getString("PrivacyPolicyUrl", ""), act.getString(R.string.privacy_policy_title));
    }
}
