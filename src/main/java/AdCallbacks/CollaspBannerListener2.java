package AdCallbacks;

import com.jh.adapters.DAUCollaspBannerAdapter;

/**
 * Callbacks from a collapsible banner adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface CollaspBannerListener2 {
    void onReceiveAdSuccess(DAUCollaspBannerAdapter adapter);

    void onReceiveAdFailed(DAUCollaspBannerAdapter adapter, String error);

    void onBidPrice(DAUCollaspBannerAdapter adapter);

    void onShowAd(DAUCollaspBannerAdapter adapter);

    void onClickAd(DAUCollaspBannerAdapter adapter);

    void onCloseAd(DAUCollaspBannerAdapter adapter);
}
