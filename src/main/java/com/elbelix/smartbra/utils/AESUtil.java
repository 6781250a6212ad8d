package com.elbelix.smartbra.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, key and IV are the UTF-8 bytes of KEY and IV, result is Base64 (NO_WRAP).
 * The backend decrypts with the same scheme.
 */
public class AESUtil {

    public static final String KEY = "Sb7kQ2xLm9Wp4RtZ";
    public static final String IV = "v3Nc8HyD1fJq6TeA";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encryptAES(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(UTF_8)));
            byte[] encrypted = cipher.doFinal(String.valueOf(content).getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            DebugLog.e("encryptAES: " + e.getMessage());
            return null;
        }
    }
}
