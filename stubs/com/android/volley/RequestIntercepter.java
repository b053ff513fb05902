// Stand-in for Volley (customised build): the global hook told about every request's course.
package com.android.volley;

/**
 * Registered with VolleySingleton.registerIntercepter. isNetworkReachable() is asked before each
 * request (false fails it at once); the network* callbacks are made only for requests whose URL
 * isRequestOnIntercept(url) accepted. In every callback url is the request URL and method the
 * HTTP method ("GET", "POST", …); times are milliseconds from the start of the request.
 */
public interface RequestIntercepter {

    boolean isNetworkReachable();

    boolean isRequestOnIntercept(String url);

    void networkOnStart(String url, String method);

    void networkOnSuccess(String url, String method, int millSeconds);

    /** A failure other than a timeout or an HTTP status: errType is the error text, tag the time taken. */
    void networkOnFail(String url, String method, String errType, int tag);

    /** The request timed out; lastUrl is the URL last tried (after redirects). */
    void networkOnTimeoutFail(String url, String method, String lastUrl, int millSeconds);

    /**
     * The server answered with a status other than 2xx: errType is the error text, sessionId the
     * request's own id, code the HTTP status.
     */
    void networkOnCodeFail(String url, String method, String errType, String sessionId, int code);
}
