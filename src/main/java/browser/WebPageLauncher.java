package browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.common.common.utils.LogUtil;
import com.common.webview.BaseWebViewActivity;

/**
 * Opens a web page in the app's own BaseWebViewActivity.
 */
public class WebPageLauncher {

    private static final String TAG = "WebPageLauncher";

    /**
     * Opens url with title shown in the title bar (the page's own title replaces it once loaded).
     * An empty url is passed on too: the page then shows its error view.
     */
    public static void open(Activity activity, String url, String title) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, BaseWebViewActivity.class);
        intent.putExtra(BaseWebViewActivity.URL_KEY, url);
        intent.putExtra(BaseWebViewActivity.TITLE_KEY, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.log(TAG, "BaseWebViewActivity is not declared: " + e);
        }
    }
}
