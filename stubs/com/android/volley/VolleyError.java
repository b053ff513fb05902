// Stand-in for Volley (customised build): the error passed to Response.ErrorListener.
package com.android.volley;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;
    private long networkTimeMs;
    private boolean timeout;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super(response == null ? null : "HTTP " + response.statusCode);
        networkResponse = response;
    }

    void setNetworkTimeMs(long ms) {
        networkTimeMs = ms;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /** Whether the request ran out of time (connect or read). */
    public boolean isTimeout() {
        return timeout;
    }

    static VolleyError timeout(Throwable cause) {
        VolleyError e = new VolleyError("timeout", cause);
        e.timeout = true;
        return e;
    }
}
