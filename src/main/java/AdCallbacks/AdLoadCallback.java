package AdCallbacks;

import com.jh.adapters.DAUVideoAdapter;

/**
 * Callbacks from a rewarded video adapter to the controller that created it (the one listener type of this ad kind;
 * controllers pass it to getConstructor, so adapters must declare exactly this type).
 */
public interface AdLoadCallback {
    void onVideoAdLoaded(DAUVideoAdapter adapter);

    void onVideoAdFailedToLoad(DAUVideoAdapter adapter, String error);

    void onBidPrice(DAUVideoAdapter adapter);

    void onVideoAdClicked(DAUVideoAdapter adapter);

    void onVideoStarted(DAUVideoAdapter adapter);

    void onVideoAdClosed(DAUVideoAdapter adapter);

    void onVideoCompleted(DAUVideoAdapter adapter);

    void onVideoRewarded(DAUVideoAdapter adapter, String reward);
}
