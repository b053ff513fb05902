package AdCallbacks;

/**
 * The game's listener for the splash and hot splash slots.
 */
public interface SplashListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
