/*
 * Factories of game-side listeners that turn each controller callback into a fixed string in a
 * shared Events record, so tests can wait on Events.has with runUntil. The interstitial, banner
 * and splash listeners record the same five strings, so the same waits work for any of them.
 * Failure callbacks record "failed:" followed by the error, which hasPrefix("failed:") matches
 * whatever the error says.
 */
package com.jh.adapters.support;

import AdCallbacks.BannerAdListener2;
import AdCallbacks.InterstitialAdListener2;
import AdCallbacks.SplashListener;
import AdCallbacks.VideoAdListener;

/** The game-side listeners of the controllers, each recording into an Events list. */
public final class Listeners {
    /**
     * Holds only static factories, so it is never instantiated.
     */
    private Listeners() {
    }

    public static InterstitialAdListener2 inters(final NetworkTestSupport.Events e) {
        return new InterstitialAdListener2() {
            public void onReceiveAdSuccess() { e.add("loaded"); }
            // The error text is kept after the prefix so that the printed Events shows the reason
            // when an assertion fails.
            public void onReceiveAdFailed(String error) { e.add("failed:" + error); }
            public void onShowAd() { e.add("shown"); }
            public void onClickAd() { e.add("clicked"); }
            public void onCloseAd() { e.add("closed"); }
        };
    }

    public static BannerAdListener2 banner(final NetworkTestSupport.Events e) {
        return new BannerAdListener2() {
            public void onReceiveAdSuccess() { e.add("loaded"); }
            public void onReceiveAdFailed(String error) { e.add("failed:" + error); }
            public void onShowAd() { e.add("shown"); }
            public void onClickAd() { e.add("clicked"); }
            public void onCloseAd() { e.add("closed"); }
        };
    }

    public static SplashListener splash(final NetworkTestSupport.Events e) {
        return new SplashListener() {
            public void onReceiveAdSuccess() { e.add("loaded"); }
            public void onReceiveAdFailed(String error) { e.add("failed:" + error); }
            public void onShowAd() { e.add("shown"); }
            public void onClickAd() { e.add("clicked"); }
            public void onCloseAd() { e.add("closed"); }
        };
    }

    /**
     * Video adds started, completed and rewarded to the shared strings.
     */
    public static VideoAdListener video(final NetworkTestSupport.Events e) {
        return new VideoAdListener() {
            public void onVideoAdLoaded() { e.add("loaded"); }
            public void onVideoAdFailedToLoad(String error) { e.add("failed:" + error); }
            public void onVideoAdClick() { e.add("clicked"); }
            public void onVideoStarted() { e.add("started"); }
            public void onVideoAdClosed() { e.add("closed"); }
            public void onVideoCompleted() { e.add("completed"); }
            // The reward argument is dropped, so only the fact that a reward happened is recorded.
            public void onVideoRewarded(String reward) { e.add("rewarded"); }
        };
    }
}
