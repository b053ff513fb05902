package AdCallbacks;

/**
 * The game's listener for the interstitial slots.
 */
public interface InterstitialAdListener2 {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
