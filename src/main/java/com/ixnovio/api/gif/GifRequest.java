/*
 * Volley request that hands the raw response body to the listener as bytes. While parsing, it also
 * records the Content-Type header and any file name from Content-Disposition, so getContentType
 * and getFileName return null until a response has been parsed.
 */
package com.ixnovio.api.gif;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Locale;
import java.util.Map;

public class GifRequest extends Request<byte[]> {
	private Response.Listener<byte[]> mListener;
	private String mContentType; // mimeType;
	private String mFileName;

	public GifRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.mListener = listener;
	}

	public GifRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		// Uses GET when no method is given.
		this(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;

		Map<String, String> headers = response.headers;
		mContentType = headers.get("Content-Type");
		// A missing Content-Disposition, or one without filename=, gives no file name.
		String disposition = response.headers.get("Content-Disposition");
		if (null == disposition) {
			mFileName = null;
		} else {
			// Takes the value of the filename parameter without surrounding quotes, e.g. attachment;
			// filename="a.gif" gives a.gif.
			String iconName = headers.get("Content-Disposition");
			// The search ignores case. The offset 9 is the length of "filename=".
			int start = iconName.toLowerCase(Locale.ROOT).indexOf("filename=");
			if (start < 0) {
				mFileName = null;
			} else {
				iconName = iconName.substring(start + 9).trim();
				if (iconName.startsWith("\"")) {
					int end = iconName.indexOf('"', 1);
					// A quote that is never closed takes the rest of the string, e.g. "a.gif gives
					// a.gif.
					iconName = end < 0 ? iconName.substring(1) : iconName.substring(1, end);
				} else {
					// An unquoted value ends at the first ';', e.g. filename=a.gif; size=3 gives
					// a.gif.
					int end = iconName.indexOf(';');
					if (end >= 0) {
						iconName = iconName.substring(0, end).trim();
					}
				}
				mFileName = iconName;
			}
		}
		// Cache headers come from the response, so Volley's usual caching rules apply to these
		// bytes.
		return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

	public String getContentType() {
		return mContentType;
	}

	public String getFileName() {
		return mFileName;
	}

}
