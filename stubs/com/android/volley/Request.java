// Stand-in for Volley (customised build): a request, run by RequestQueue over HttpURLConnection.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

public abstract class Request<T> {

    public interface Method {
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final String sessionId = UUID.randomUUID().toString();
    private Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Object tag;
    private boolean shouldCache = true;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public Request(String url, Response.ErrorListener errorListener) {
        this(Method.DEPRECATED_GET_OR_POST, url, errorListener);
    }

    public int getMethod() {
        return method;
    }

    /** The HTTP verb; DEPRECATED_GET_OR_POST is POST when there is a body. */
    public String getMethodName() {
        switch (method) {
            case Method.POST:
                return "POST";
            case Method.PUT:
                return "PUT";
            case Method.DELETE:
                return "DELETE";
            case Method.HEAD:
                return "HEAD";
            case Method.OPTIONS:
                return "OPTIONS";
            case Method.TRACE:
                return "TRACE";
            case Method.PATCH:
                return "PATCH";
            case Method.DEPRECATED_GET_OR_POST:
                try {
                    return getBody() != null ? "POST" : "GET";
                } catch (AuthFailureError e) {
                    return "GET";
                }
            default:
                return "GET";
        }
    }

    public String getUrl() {
        return url;
    }

    /** The request's own id, told to the interceptor with HTTP status failures. */
    public String getSessionId() {
        return sessionId;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy == null ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS : retryPolicy.getCurrentTimeout();
    }

    /** Kept for callers; this stand-in never caches responses. */
    public final Request<?> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return shouldCache;
    }

    /** After cancel() no response or error is delivered for this request. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Whether the request goes through the framework's gateway handling (set up with
     * VolleySingleton.initEncryptionData). In this stand-in that adds the gateway's app id as a
     * header; the body is sent as it is.
     */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    boolean usesFrameworkEncryption() {
        return useFrameworkEncryption();
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Form fields for POST/PUT/PATCH, sent form-encoded; null means no body. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        String enc = getParamsEncoding();
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), enc)).append('=').append(URLEncoder.encode(e.getValue(), enc));
            }
            return sb.toString().getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + enc, e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        Response.ErrorListener l = errorListener;
        if (l != null) {
            l.onErrorResponse(error);
        }
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + tag;
    }
}
