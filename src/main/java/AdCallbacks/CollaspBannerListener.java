package AdCallbacks;

/**
 * Told when a collapsible banner has run its show time and was hidden.
 */
public interface CollaspBannerListener {
    void onCollaspBannerResult();
}
