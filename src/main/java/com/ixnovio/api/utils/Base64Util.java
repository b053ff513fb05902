/*
 * Two string helpers that undo each other: one decodes a reversed string, the other encodes a
 * string and then reverses it.
 */
package com.ixnovio.api.utils;

import com.common.common.utils.CommonUtil;
import com.common.common.utils.PermissionCompat;

public class Base64Util {

	/**
	 * Reverses the input, decodes it with PermissionCompat.decode and reads the bytes as UTF-8.
	 * Any failure, including a null input, returns null.
	 */
	public static String getBase64Decode(String str) {
		String decodeStr = null;
		try {
			String decodeString = CommonUtil.getReverseString(str);
			byte[] decode = PermissionCompat.decode(decodeString);
			decodeStr = new String(decode, "UTF-8");
		} catch (Exception e) {
			return null;
		}
		return decodeStr;
	}

	/**
	 * Encodes the UTF-8 bytes first and reverses afterwards, the opposite order of
	 * getBase64Decode. Any failure returns null.
	 */
	public static String getBase64Encode(String str) {
		String encodeStr = null;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			encodeStr = PermissionCompat.encode(bytes);
			encodeStr = CommonUtil.getReverseString(encodeStr);
		} catch (Exception e) {
			return null;
		}
		return encodeStr;

	}

}
