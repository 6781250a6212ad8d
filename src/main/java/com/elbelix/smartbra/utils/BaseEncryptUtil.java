/*
 * Computes the MD5 of a UTF-8 string or of a file's bytes. The 16-byte digest is rendered through
 * toHex as 32 lowercase hex characters.
 */
package com.elbelix.smartbra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class BaseEncryptUtil {

    public static String getMd5Code(String content) {
        MessageDigest md5 = newMd5();
        // Null content throws NullPointerException here.
        return toHex(md5.digest(content.getBytes(Charset.forName("UTF-8"))));
    }

    /**
     * Returns null when the file cannot be read to the end.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        MessageDigest md5 = newMd5();
        // A missing file throws FileNotFoundException to the caller, while read errors later in
        // the method return null.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // Reading in 8 KB chunks means a large file is never held in memory whole.
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            return toHex(md5.digest());
        } catch (IOException e) {
            DebugLog.e("getMd5ByFile: " + e.getMessage());
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm that every Java platform must provide, so this is treated as
            // unreachable.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff maps a negative byte to 0–255, so -1 prints as ff rather than a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
