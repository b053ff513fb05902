package AdCallbacks;

import com.jh.adapters.DAUInterstitialAdapter;

/**
 * Callbacks from an interstitial adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface AdsCallbackConfig {
    void onReceiveAdSuccess(DAUInterstitialAdapter adapter);

    void onReceiveAdFailed(DAUInterstitialAdapter adapter, String error);

    void onBidPrice(DAUInterstitialAdapter adapter);

    void onShowAd(DAUInterstitialAdapter adapter);

    void onClickAd(DAUInterstitialAdapter adapter);

    void onCloseAd(DAUInterstitialAdapter adapter);
}
