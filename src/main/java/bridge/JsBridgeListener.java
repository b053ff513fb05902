package bridge;

/**
 * The app side of the JavaScript bridge: what page scripts may ask of the app (through
 * js.JsBridgeWrapper). Called off the UI thread.
 */
public interface JsBridgeListener {

    String getAppName();

    /** Reports a statistics event; the parameters are a JSON object text. */
    void reportStatistic(String eventName, String statisticParams);

    void finishActivity();

    void showToast(String message);
}
