package adnetwork;

/**
 * Names MAX gives (MaxAd.getNetworkName) to the Google networks that fill inside it.
 */
public final class NetworkNames {
    public static final String GOOGLE = "Google AdMob";
    public static final String GOOGLE_EXCHANGE = "Google Ad Manager";

    private NetworkNames() {
    }
}
