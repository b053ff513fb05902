package web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import bridge.WebViewCallback;

/**
 * The app's WebView: scripts and DOM storage on, and every page event reported to one
 * WebViewCallback. Links to http/https stay in the view (the callback loads them); other schemes
 * (market:, mailto:, tel:, intent apps) open outside.
 *
 * getProgress() answers the progress of the current load as this view saw it: 0 when a load
 * starts, the chrome client's figures while it runs, 100 once it finished or was stopped. So a
 * stopped page counts as done, and BACK after a stop goes on to the history.
 */
public class CustomWebView extends WebView {

    private WebViewCallback callback;
    private volatile int progress = 100;

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        progress = 0;
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        progress = 0;
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        progress = 0;
        super.reload();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        progress = 100;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    private class Client extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress = 0;
            if (callback != null) {
                callback.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress = 100;
            if (callback != null) {
                callback.onPageFinished(url);
            }
        }

        /** Called for main-frame errors only (from API 23 the framework forwards those here). */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (callback != null) {
                callback.onSslError(handler);
            } else {
                handler.cancel();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (callback == null) {
                    return false;
                }
                callback.overrideUrlLoading(view, url);
                return true;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // no app for this scheme: the link does nothing
            }
            return true;
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress = newProgress;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (callback != null) {
                callback.updateTitle(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (callback == null) {
                return false;
            }
            callback.showAlert(message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (callback == null) {
                return false;
            }
            callback.showFileChooserCallback(filePathCallback);
            return true;
        }
    }
}
