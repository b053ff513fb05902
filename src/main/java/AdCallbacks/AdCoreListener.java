package AdCallbacks;

import com.jh.adapters.DAUBannerAdapter;

/**
 * Callbacks from a banner adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface AdCoreListener {
    void onReceiveAdSuccess(DAUBannerAdapter adapter);

    void onReceiveAdFailed(DAUBannerAdapter adapter, String error);

    void onBidPrice(DAUBannerAdapter adapter);

    void onShowAd(DAUBannerAdapter adapter);

    void onClickAd(DAUBannerAdapter adapter);

    void onCloseAd(DAUBannerAdapter adapter);
}
