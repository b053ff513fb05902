package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Base64 and AES helpers for server responses and stored config. */
public class PermissionCompat {

    /** Standard Base64 without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Decodes standard Base64 (line breaks allowed). */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Decrypts Base64 text with AES: CBC with PKCS5 padding when an IV is given, ECB when iv is
     * null. The key and IV are UTF-8 strings of 16, 24 or 32 (IV: 16) bytes. Returns the UTF-8
     * plain text, or null when the input is empty or cannot be decrypted with that key.
     */
    public static String decrypt(String data, String key, String iv) {
        if (data == null || data.isEmpty() || key == null) {
            return null;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher;
            if (iv == null) {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            } else {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec,
                        new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            }
            byte[] plain = cipher.doFinal(decode(data.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("COM-PermissionCompat", "decrypt failed: " + e);
            return null;
        }
    }
}
