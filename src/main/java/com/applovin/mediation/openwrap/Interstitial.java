/*
 * Relays PubMatic OpenWrap interstitial events to the AppLovin MAX interstitial adapter listener
 * and records them through MaxReportManager under the interstitial's zone and union ids. The
 * constructor registers the instance on the interstitial, and the SDK then drives the callbacks.
 * Receipt reports load success, opening files a show report and notifies MAX of display after a
 * delay, closing reports a close, and load or show failures are converted to MAX errors before
 * being forwarded and reported.
 */
package com.applovin.mediation.openwrap;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;

public class Interstitial extends POBInterstitial.POBInterstitialListener {

    /**
     * interstitial object
     */
    @NonNull
    public POBInterstitial interstitial;
    @NonNull
    public MaxInterstitialAdapterListener listener;

    private String interZoneId;

    private String interUnionId;

    /**
     * Initializes the interstitial listener and registers it on the interstitial.
     *
     * @param interstitial POBInterstitial object.
     * @param listener     instance of MaxInterstitialAdapterListener.
     */
    public Interstitial(@NonNull POBInterstitial interstitial,
                               @NonNull MaxInterstitialAdapterListener listener,
                               String interZoneId, String interUnionId) {
        this.listener = listener;
        this.interstitial = interstitial;
        // This registration is what routes the SDK's interstitial callbacks to this object.
        this.interstitial.setListener(this);
        this.interZoneId = interZoneId;
        this.interUnionId = interUnionId;
    }

    @Override
    public void onAdImpression(@NonNull POBInterstitial poBInterstitial) {
        // Impressions are logged only; nothing is forwarded to MAX and nothing is reported.
        log("Interstitial ad onAdImpression");
    }

    @Override
    public void onAdClicked(@NonNull POBInterstitial interstitial) {
        log("Interstitial ad clicked");
        listener.onInterstitialAdClicked();
        // The empty middle argument matches the one used in the show report below.
        MaxReportManager.getInstance().reportClickAd(interZoneId, "", interUnionId);
    }

    @Override
    public void onAdClosed(@NonNull POBInterstitial interstitial) {
        log("Interstitial ad closed");
        listener.onInterstitialAdHidden();
        // Hidden is forwarded before the close is reported, in the same order the other callbacks
        // use.
        MaxReportManager.getInstance().reportCloseAd(interZoneId, interUnionId);
    }

    @Override
    public void onAdFailedToLoad(@NonNull POBInterstitial interstitial, @NonNull POBError error) {
        log("Interstitial ad failed to load with error: " + error.toString());
        MaxAdapterError ourError = OpenwrapAdapterError.a(error);
        listener.onInterstitialAdLoadFailed(ourError);
        // This report carries the PubMatic error code but the message of the converted MAX error,
        // whereas the show-failure report below uses the PubMatic message.
        MaxReportManager.getInstance().reportRequestAdError(interZoneId, error.getErrorCode(), ourError.getErrorMessage(), interUnionId);
    }

    @Override
    public void onAdFailedToShow(@NonNull POBInterstitial interstitial, @NonNull POBError error) {
        log("Interstitial ad failed to show with error: " + error.toString());
        MaxAdapterError ourError = OpenwrapAdapterError.a(error);
        listener.onInterstitialAdDisplayFailed(ourError);
        MaxReportManager.getInstance().reportShowAdAdError(interZoneId, error.getErrorCode(), error.getErrorMessage(), interUnionId);
    }

    @Override
    public void onAdOpened(@NonNull POBInterstitial interstitial) {
        log("Interstitial ad opened");
        // The display notification is posted to the main looper to run 1000 ms later. The show
        // report below is filed immediately, so it comes at least a second before MAX hears of the
        // display.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdDisplayed();
            }
        }, 1000);
        MaxReportManager.getInstance().reportShowAd(interZoneId, "", interUnionId);
    }

    @Override
    public void onAdReceived(@NonNull POBInterstitial interstitial) {
        log("Interstitial ad received");
        // Load success goes to MAX with no arguments and is reported straight after.
        listener.onInterstitialAdLoaded();
        MaxReportManager.getInstance().reportRequestAdScucess(interZoneId, interUnionId);
    }

    public final void log(@NonNull String message) {
        // Every interstitial log line starts with "pubmatic Interstitial ".
        AdsLog.LogDByMaxDebug("pubmatic "+ "Interstitial " + message);
    }
}
