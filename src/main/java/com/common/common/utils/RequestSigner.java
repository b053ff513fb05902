package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The ENCODE_DATA and sign fields of requests to the backend. ENCODE_DATA is the UTF-8 text
 * in URL-safe Base64 (RFC 4648 section 5: '-' and '_' for '+' and '/', with '=' padding, no line
 * breaks), so it can go into a query string as is. sign is the lowercase hex MD5 of the same
 * UTF-8 text, before encoding.
 */
public class RequestSigner {

    public static String encode(String data) {
        if (data == null) {
            data = "";
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String encodeData(String data) {
        return encode(data);
    }

    public static String encrypt(String data) {
        return encode(data);
    }

    public static String sign(String data) {
        if (data == null) {
            data = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }
}
