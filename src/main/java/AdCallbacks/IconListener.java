package AdCallbacks;

/**
 * The game's listener for the icon slot.
 */
public interface IconListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onShowAdError(String error);
}
