package bridge;

import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * What a web.CustomWebView reports to the page hosting it (BaseWebViewActivity).
 */
public interface WebViewCallback {

    /** The page's title, as the WebView received it. */
    void updateTitle(String title);

    void onPageStarted(String url);

    void onPageFinished(String url);

    /** The main frame failed to load. */
    void onError();

    /** The page asked for a file (input type=file); the host answers through the callback. */
    void showFileChooserCallback(ValueCallback<Uri[]> filePathCallback);

    /** A JavaScript alert(message). */
    void showAlert(String message);

    /** A navigation inside the page (http/https); the host loads it. */
    void overrideUrlLoading(WebView view, String url);

    /** A certificate error; the host must proceed or cancel the handler. */
    void onSslError(SslErrorHandler handler);
}
