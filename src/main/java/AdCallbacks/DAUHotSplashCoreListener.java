package AdCallbacks;

import com.jh.adapters.DAUHotSplashAdapter;

/**
 * Callbacks from a hot splash adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface DAUHotSplashCoreListener {
    void onReceiveAdSuccess(DAUHotSplashAdapter adapter);

    void onReceiveAdFailed(DAUHotSplashAdapter adapter, String error);

    void onBidPrice(DAUHotSplashAdapter adapter);

    void onShowAd(DAUHotSplashAdapter adapter);

    void onClickAd(DAUHotSplashAdapter adapter);

    void onCloseAd(DAUHotSplashAdapter adapter);
}
