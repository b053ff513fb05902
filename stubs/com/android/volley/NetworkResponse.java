// Stand-in for Volley (customised build): a raw HTTP response.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    /** Response headers, one value per name (names as the server sent them). */
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified,
                           long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data == null ? new byte[0] : data;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    public NetworkResponse(byte[] data) {
        this(200, data, null, false, 0L);
    }
}
