package AdCallbacks;

import com.jh.adapters.DAUIconAdapter;

/**
 * Callbacks from an icon adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface CoreListener {
    void onReceiveAdSuccess(DAUIconAdapter adapter);

    void onReceiveAdFailed(DAUIconAdapter adapter, String error);

    void onBidPrice(DAUIconAdapter adapter);

    void onShowAd(DAUIconAdapter adapter);

    void onClickAd(DAUIconAdapter adapter);

    void onCloseAd(DAUIconAdapter adapter);
}
