// Stand-in for Chartboost Mediation (Helium) SDK: banner events.
package com.chartboost.heliumsdk.ad;

import android.util.Size;
import android.view.View;

import com.chartboost.heliumsdk.domain.ChartboostMediationAdException;

import java.util.Map;

public interface HeliumBannerAdListener {
    void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error);

    void onAdCached(String placementName, String loadId, Map<String, String> winningBidInfo, ChartboostMediationAdException error, Size size);

    void onAdViewAdded(String placementName, View child);

    void onAdClicked(String placementName);

    void onAdImpressionRecorded(String placementName);

    /** The listener's default methods, as Kotlin exposes them to Java. */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void onAdCached(HeliumBannerAdListener listener, String placementName, String loadId,
                                      Map<String, String> winningBidInfo, ChartboostMediationAdException error, Size size) {
            listener.onAdCached(placementName, loadId, winningBidInfo, error);
        }

        public static void onAdViewAdded(HeliumBannerAdListener listener, String placementName, View child) {
        }
    }
}
