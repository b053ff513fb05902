/*
 * Adapts PubMatic rewarded-ad callbacks to the AppLovin MAX rewarded adapter listener and records
 * them through MaxReportManager under the video zone and union ids. Construction registers the
 * listener and seeds a default reward currency and amount from optional server parameters. When
 * the SDK grants a reward, the reward's own values replace those defaults only if both are set,
 * and the result is handed to MAX as a MaxReward. Clicks, closes, opening and load or show
 * failures follow the same pattern: log, notify MAX, then report.
 */
package com.applovin.mediation.openwrap;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.google.ads.MaxReportManager;
import com.ads.utils.AdsLog;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

public class Rewarded extends POBRewardedAd.POBRewardedAdListener {

    /**
     * This is the MAX listener that every callback in the class forwards to.
     */
    public MaxRewardedAdapterListener listener;

    /**
     * final ad object.
     */
    public final POBRewardedAd rewardedAd;

    private String videoZoneId;

    private String videoUnionId;

    /**
     * Default reward label and amount. They are public and mutable, onReceiveReward may overwrite
     * them, and the MaxReward built there reads them back.
     */
    public String currency = "";

    public int amount = 0;

    /**
     * Initializes the rewarded ad listener and registers it on the ad.
     *
     * @param rewardedAd rewarded ad
     * @param serverParameters optional bundle with default currency and amount
     * @param listener listener
     */
    public Rewarded(@NonNull POBRewardedAd rewardedAd,
                           @Nullable Bundle serverParameters,
                           @NonNull MaxRewardedAdapterListener listener,
                           String videoZoneId, String videoUnionId) {

        this.listener = listener;
        this.rewardedAd = rewardedAd;
        this.rewardedAd.setListener(this);

        // Fetch default currency/amount from the bundle
        if (serverParameters != null) {
            // Missing keys fall back to "" and 0, the same values the field initializers give when
            // the bundle is null.
            currency = serverParameters.getString("currency", "");
            amount = serverParameters.getInt("amount", 0);
        }

        this.videoZoneId = videoZoneId;
        this.videoUnionId = videoUnionId;

        log("Rewarded ad initialized");
    }

    @Override
    public void onAdImpression(@NonNull POBRewardedAd poBRewardedAd) {
        // Impressions are logged only and are neither forwarded nor reported.
        log("Rewarded ad onAdImpression");
    }

    @Override
    public void onAdClicked(@NonNull POBRewardedAd rewardedAd) {
        log("Rewarded ad clicked");
        listener.onRewardedAdClicked();
        MaxReportManager.getInstance().reportClickAd(videoZoneId, "", videoUnionId);
    }

    @Override
    public void onAdClosed(@NonNull POBRewardedAd rewardedAd) {
        log("Rewarded ad closed");
        listener.onRewardedAdHidden();
        MaxReportManager.getInstance().reportCloseAd(videoZoneId, videoUnionId);
    }

    @Override
    public void onAdFailedToLoad(@NonNull POBRewardedAd rewardedAd, @NonNull POBError error) {
        log("Rewarded ad failed to load with error: " + error.toString());
        MaxAdapterError ourError = OpenwrapAdapterError.a(error);
        listener.onRewardedAdLoadFailed(ourError);
        // Both the load-failure report and the show-failure report below use the raw PubMatic code
        // and message.
        MaxReportManager.getInstance().reportRequestAdError(videoZoneId, error.getErrorCode(), error.getErrorMessage(), videoUnionId);
    }

    @Override
    public void onAdFailedToShow(@NonNull POBRewardedAd rewardedAd, @NonNull POBError error) {
        log("Rewarded ad failed to show with error: " + error.toString());
        MaxAdapterError ourError = OpenwrapAdapterError.a(error);
        listener.onRewardedAdDisplayFailed(ourError);
        MaxReportManager.getInstance().reportShowAdAdError(videoZoneId, error.getErrorCode(), error.getErrorMessage(), videoUnionId);
    }

    @Override
    public void onAdOpened(@NonNull POBRewardedAd rewardedAd) {
        log("Rewarded ad opened");
        // Opening signals both display and video start to MAX together, then files a show report.
        listener.onRewardedAdDisplayed();
        listener.onRewardedAdVideoStarted();
        MaxReportManager.getInstance().reportShowAd(videoZoneId, "", videoUnionId);
    }

    @Override
    public void onAdReceived(@NonNull POBRewardedAd rewardedAd) {
        log("Rewarded ad received");
        listener.onRewardedAdLoaded();
        MaxReportManager.getInstance().reportRequestAdScucess(videoZoneId, videoUnionId);
    }

    @Override
    public void onReceiveReward(@NonNull POBRewardedAd rewardedAd, @NonNull POBReward reward) {
        log("Rewarded ad receive reward - " + reward.toString());
        // Video completion reaches MAX before the reward values are resolved.
        listener.onRewardedAdVideoCompleted();

        // Prefer the reward's currency/amount when it provides them.
        if (!reward.getCurrencyType().equals("") && reward.getAmount() != 0) {
            currency = reward.getCurrencyType();
            amount = reward.getAmount();
        }

        // The anonymous MaxReward reads the fields on each call instead of copying them, so a
        // later onReceiveReward that updates them changes what this object returns.
        MaxReward afterReward = new MaxReward() {
            @Override
            public int getAmount() {
                return amount;
            }

            @Override
            public String getLabel() {
                return currency;
            }
        };

        listener.onUserRewarded(afterReward);
        // A video-completed report is filed only here, after the user has been rewarded.
        MaxReportManager.getInstance().reportVideoCompleted(videoZoneId, videoUnionId);
    }

    public final void log(@NonNull String message) {
        // Every rewarded log line starts with "pubmatic Rewarded ".
        AdsLog.LogDByMaxDebug("pubmatic "+ "Rewarded " + message);
    }
}
