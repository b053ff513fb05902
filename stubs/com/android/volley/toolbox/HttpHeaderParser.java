// Stand-in for Volley (customised build): reads charset and cache facts from response headers.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    /** A cache entry holding the body and headers (this stand-in never stores it). */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.etag = header(response.headers, "ETag");
        return entry;
    }

    /** The charset named in Content-Type, or defaultCharset. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String type = header(headers, "Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equalsIgnoreCase("charset")) {
                    return kv[1].trim().replace("\"", "");
                }
            }
        }
        return defaultCharset;
    }

    static String header(Map<String, String> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }
}
