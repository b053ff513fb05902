/*
 * Opens BaseWebViewActivity through WebPageLauncher from a throwaway caller activity, then drives
 * its WebView clients and key handling through Robolectric's shadows. Connectivity is faked by
 * replacing the active network's capabilities: online before every test, and switched off by the
 * tests that need it. The error page is found by walking the window's view tree for shown
 * TextViews whose text is the try_again string, so one match means exactly one visible retry
 * button. A null webView field means the activity created no WebView.
 */
package com.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wedobest.dl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import browser.WebPageLauncher;
import js.JsBridgeWrapper;

/**
 * The web page: loads the url with the JS bridge, shows one error page (with retry) on an empty url
 * or a load error, and BACK stops the load, then goes back in history, then closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseWebViewActivityTest {

    private static final String URL = "https://example.com/help.html";

    @Before
    public void online() {
        setOnline(true);
    }

    /**
     * Offline is modelled as capabilities with neither internet nor a transport, not as a missing
     * network.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static BaseWebViewActivity open(String url, String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebPageLauncher.open(caller, url, title);
        // Takes the intent the launcher started and builds the activity from it, so the extras the
        // launcher sets reach the page.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull("the launcher starts the web page", intent);
        assertEquals(BaseWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    private static List<TextView> retryButtons(Activity act) {
        List<TextView> found = new ArrayList<>();
        collect(act.getWindow().getDecorView(), act.getString(R.string.try_again), found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> out) {
        // isShown keeps hidden views out, so an error page that was removed or hidden counts as
        // zero.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, out);
            }
        }
    }

    private static boolean back(Activity act) {
        // BACK is driven through onKeyUp alone; the return value reports whether the key was
        // consumed.
        return act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsUrlWithBridgeAndTitle() {
        BaseWebViewActivity act = open(URL, "Help");
        assertNotNull(act.webView);
        ShadowWebView web = shadowOf(act.webView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("FeedBackAct") instanceof JsBridgeWrapper);
        assertEquals("Help", act.titleView.getText().toString());
        assertTrue(retryButtons(act).isEmpty());

        // A real title replaces the given one, but a title equal to the url's file name,
        // help.html, leaves "Help" in place.
        web.getWebChromeClient().onReceivedTitle(act.webView, "Page title");
        assertEquals("Page title", act.titleView.getText().toString());
        web.getWebChromeClient().onReceivedTitle(act.webView, "help.html");
        assertEquals("Help", act.titleView.getText().toString());
    }

    @Test
    public void emptyUrlShowsErrorPage() {
        BaseWebViewActivity act = open("", "Help");
        assertNull(act.webView);
        assertEquals(1, retryButtons(act).size());
    }

    @Test
    public void offlineShowsErrorPageAndRetryLoadsOnceOnline() {
        setOnline(false);
        BaseWebViewActivity act = open(URL, "Help");
        assertNull(act.webView);
        assertEquals(1, retryButtons(act).size());

        // While still offline the retry neither creates a WebView nor adds a second error page.
        retryButtons(act).get(0).performClick();
        assertNull("still offline: no load", act.webView);
        assertEquals(1, retryButtons(act).size());

        setOnline(true);
        retryButtons(act).get(0).performClick();
        assertNotNull(act.webView);
        assertEquals(URL, shadowOf(act.webView).getLastLoadedUrl());
        assertTrue(retryButtons(act).isEmpty());
    }

    @Test
    public void loadErrorShowsOneErrorPageAndCleanReloadRemovesIt() {
        BaseWebViewActivity act = open(URL, null);
        ShadowWebView web = shadowOf(act.webView);
        // Fires a load error for the main url, after which the WebView is hidden behind the error
        // page.
        web.getWebViewClient().onReceivedError(act.webView, -2, "host lookup", URL);
        assertEquals(1, retryButtons(act).size());
        assertFalse(act.webView.isShown());

        // a retry that fails again still leaves a single error page
        retryButtons(act).get(0).performClick();
        // Retry reloads the existing WebView rather than building a new one, so the shadow counts
        // one reload.
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onReceivedError(act.webView, -2, "host lookup", URL);
        // An error followed by a page-finished callback must not stack a second error page over
        // the first.
        web.getWebViewClient().onPageFinished(act.webView, URL);
        assertEquals(1, retryButtons(act).size());

        retryButtons(act).get(0).performClick();
        // A finish with no error before it removes the error page and shows the WebView again.
        web.getWebViewClient().onPageFinished(act.webView, URL);
        assertTrue(retryButtons(act).isEmpty());
        assertTrue(act.webView.isShown());
    }

    @Test
    public void backStopsThenGoesBackThenFinishes() {
        BaseWebViewActivity act = open(URL, "Help");
        ShadowWebView web = shadowOf(act.webView);
        web.setCanGoBack(true);

        // still loading: BACK only stops
        assertTrue(back(act));
        // The first BACK is spent stopping the load. The second, with history and nothing loading,
        // goes back one page. Once canGoBack is false, BACK finishes the activity. Each press
        // returns true, meaning it was consumed.
        assertEquals(0, web.getGoBackInvocations());
        assertFalse(act.isFinishing());

        assertTrue(back(act));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());

        web.setCanGoBack(false);
        assertTrue(back(act));
        assertTrue(act.isFinishing());
    }
}
