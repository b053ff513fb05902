/*
 * Bridges events from a PubMatic OpenWrap banner view to the AppLovin MAX ad view adapter
 * listener, and sends clicks, failures and receipts to MaxReportManager under the banner's zone
 * and union ids. The constructor registers the instance as the view's listener, so the SDK
 * callbacks below arrive here. Each callback logs, then forwards to the MAX listener where MAX has
 * a matching event.
 */
package com.applovin.mediation.openwrap;

import androidx.annotation.NonNull;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

public class Banner extends POBBannerView.POBBannerViewListener {

    /**
     * ad view
     */
    @NonNull
    public POBBannerView bannerView;

    @NonNull
    public MaxAdViewAdapterListener listener;

    /**
     * The zone id and union id are passed unchanged to every MaxReportManager call in this class.
     */
    private String bannerZoneId;

    private String bannerUnionId;

    /**
     * Initializes the banner listener and registers it on the banner view.
     *
     * @param bannerView   POBBannerView object.
     * @param listener instance of MaxAdViewAdapterListener.
     */
    public Banner(@NonNull POBBannerView bannerView,
                         @NonNull MaxAdViewAdapterListener listener,
                         String bannerZoneId, String bannerUnionId) {
        this.listener = listener;
        this.bannerView = bannerView;
        // Without this registration none of the callback methods below would be invoked for this
        // view.
        this.bannerView.setListener(this);
        this.bannerZoneId = bannerZoneId;
        this.bannerUnionId = bannerUnionId;
        log("Banner ad initialized");
    }

    @Override
    public void onAdImpression(@NonNull POBBannerView poBBannerView) {
        // Impressions are only logged: there is no MAX callback and no report for them.
        log("Banner ad onAdImpression");
    }

    @Override
    public void onAdClicked(@NonNull POBBannerView bannerView) {
        log("Banner ad clicked");
        listener.onAdViewAdClicked();
        // The middle argument is always an empty string, both here and in the show report.
        MaxReportManager.getInstance().reportClickAd(bannerZoneId, "", bannerUnionId);
    }

    @Override
    public void onAdClosed(@NonNull POBBannerView bannerView) {
        log("Banner ad closed");
        listener.onAdViewAdCollapsed();
    }

    @Override
    public void onAdFailed(@NonNull POBBannerView bannerView, @NonNull POBError error) {
        log("Banner ad failed to load with error: " + error.toString());
        // The MAX listener gets the error converted by OpenwrapAdapterError.a, while the report
        // keeps the raw PubMatic code and message.
        MaxAdapterError ourError = OpenwrapAdapterError.a(error);
        listener.onAdViewAdLoadFailed(ourError);
        MaxReportManager.getInstance().reportRequestAdError(bannerZoneId, error.getErrorCode(), error.getErrorMessage(), bannerUnionId);
    }

    @Override
    public void onAdOpened(@NonNull POBBannerView bannerView) {
        log("Banner ad opened");
        listener.onAdViewAdExpanded();
    }

    @Override
    public void onAdReceived(@NonNull POBBannerView bannerView) {
        log("Banner ad received");
        // Receipt counts as both loaded and displayed. The view goes to MAX, display is signalled
        // at once, and a request-success report and a show report are filed together.
        listener.onAdViewAdLoaded(bannerView);
        listener.onAdViewAdDisplayed();
        MaxReportManager.getInstance().reportRequestAdScucess(bannerZoneId, bannerUnionId);
        MaxReportManager.getInstance().reportShowAd(bannerZoneId, "", bannerUnionId);
    }

    public final void log(@NonNull String message) {
        // Every banner log line starts with "pubmatic banner ".
        AdsLog.LogDByMaxDebug("pubmatic "+ "banner " + message);
    }
}
