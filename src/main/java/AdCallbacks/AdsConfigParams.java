package AdCallbacks;

import com.jh.adapters.DAUSplashAdapter;

/**
 * Callbacks from a splash adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface AdsConfigParams {
    void onReceiveAdSuccess(DAUSplashAdapter adapter);

    void onReceiveAdFailed(DAUSplashAdapter adapter, String error);

    void onBidPrice(DAUSplashAdapter adapter);

    void onShowAd(DAUSplashAdapter adapter);

    void onClickAd(DAUSplashAdapter adapter);

    void onCloseAd(DAUSplashAdapter adapter);
}
