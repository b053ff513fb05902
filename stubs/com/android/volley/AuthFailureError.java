// Stand-in for Volley (customised build): thrown by Request.getParams()/getHeaders().
package com.android.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
