package AdCallbacks;

/**
 * The game's listener for the rewarded, insert and custom video slots.
 */
public interface VideoAdListener {
    void onVideoAdLoaded();

    void onVideoAdFailedToLoad(String error);

    void onVideoAdClick();

    void onVideoStarted();

    void onVideoAdClosed();

    void onVideoCompleted();

    void onVideoRewarded(String reward);
}
