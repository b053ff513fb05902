package AdCallbacks;

/**
 * The game's listener for a banner slot (normal, collapsible or banner3).
 */
public interface BannerAdListener2 {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
