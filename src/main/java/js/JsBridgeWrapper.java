package js;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.JsBridgeListener;

/**
 * The object given to the WebView's addJavascriptInterface: only its @JavascriptInterface methods
 * are visible to page scripts, and each forwards to the listener.
 */
@Keep
public class JsBridgeWrapper {

    private final JsBridgeListener listener;

    public JsBridgeWrapper(JsBridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public String getAppName() {
        return listener == null ? "" : listener.getAppName();
    }

    @JavascriptInterface
    public void reportStatistic(String eventName, String statisticParams) {
        if (listener != null) {
            listener.reportStatistic(eventName, statisticParams);
        }
    }

    @JavascriptInterface
    public void finishActivity() {
        if (listener != null) {
            listener.finishActivity();
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        if (listener != null) {
            listener.showToast(message);
        }
    }
}
