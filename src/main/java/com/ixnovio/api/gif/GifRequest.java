package com.ixnovio.api.gif;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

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
		this(Method.GET, url, listener, errorListener);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;

		Map<String, String> headers = response.headers;
		mContentType = headers.get("Content-Type");
		// A Content-Disposition under 23 characters gives no file name.
		String disposition = response.headers.get("Content-Disposition");
		if (null == disposition || disposition.length() < 23) {
			mFileName = null;
		} else {
			// Takes everything from index 22 and drops the last character, e.g. attachment;
			// filename="a.gif" gives a.gif.
			String iconName = headers.get("Content-Disposition").substring(22);
			mFileName = iconName.substring(0, iconName.length() - 1);
		}
		// The body is passed on unchanged, with cache entries taken from the response headers.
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
