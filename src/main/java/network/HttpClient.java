/*
 * request builds the JSON once, signs it into the form that getParams hands to Volley, and queues
 * the call on the shared queue; Volley then calls one of its two listeners, which lead to
 * handleResponse or fail. handleResponse reads code and msg with org.json and the whole body with
 * Gson, and only then asks isSuccessCode. fail logs and passes the code and message on, so each
 * call ends in one onSuccess or one onFailed when a callback is given.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.givengift.net.NetCallback;
import com.common.common.utils.LogUtil;
import com.common.common.utils.RequestSigner;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a JSON body to a project server as the signed form ENCODE_DATA + sign and parses the reply
 * into the given type. A reply counts as failed when its "code" is present and not 0 (the servers
 * answer {"code":0,"msg":"","data":..} on success), when it cannot be parsed, or on any network
 * error. Results arrive through Volley's delivery thread.
 */
public class HttpClient {
    private static final String TAG = "COM-HttpClient";

    /**
     * method is a Volley request method; type must describe the whole reply, since Gson parses the
     * full body and not just its data field.
     */
    public static <T> void request(Map<String, Object> content, String url, int method, final Type type,
                                   final NetCallback<T> callback) {
        final String json = new Gson().toJson(content);
        final HashMap<String, String> form = new HashMap<>();
        try {
            form.put("ENCODE_DATA", RequestSigner.encode(json));
            form.put("sign", RequestSigner.sign(json));
        } catch (Exception e) {
            // Encoding errors end the call before anything is sent, with -1 given on the caller's
            // thread.
            fail(callback, "-1", "encode failed: " + e.getMessage());
            return;
        }
        LogUtil.log(TAG, "request " + url + " body " + json);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response, type, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                fail(callback, "-1", error == null ? "network error" : String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return form;
            }
        };
        // 10-second timeout with no retries, so a slow server gives one error instead of a resent
        // request.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1f));
        VolleySingleton.getInstance(UserAppHelper.curApp()).addToRequestQueue(request);
    }

    static <T> void handleResponse(String response, Type type, NetCallback<T> callback) {
        LogUtil.log(TAG, "response " + response);
        String code;
        String msg;
        T result;
        try {
            JSONObject obj = new JSONObject(response);
            // A reply without code defaults to "0" and counts as success, e.g. {"msg":"x"} reaches
            // onSuccess.
            code = obj.optString("code", "0");
            msg = obj.optString("msg", "");
            // Bad JSON here or in the JSONObject above ends in code -2 with the raw reply.
            result = new Gson().fromJson(response, type);
        } catch (Exception e) {
            fail(callback, "-2", "bad response: " + response);
            return;
        }
        if (!isSuccessCode(code)) {
            fail(callback, code, msg);
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /** "0", "0000" and 0 mean success. */
    static boolean isSuccessCode(String code) {
        try {
            return Integer.parseInt(code.trim()) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static void fail(NetCallback<?> callback, String code, String msg) {
        LogUtil.log(TAG, "failed " + code + " " + msg);
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
