/*
 * Static helpers that convert between bytes, hex text and integers. Hex digits are parsed in
 * either case, and the byte-to-hex and int-to-hex helpers write upper case.
 */
package com.elbelix.smartbra.bluetooth;

import java.util.Locale;

/**
 * 十六进制与字节、字符串之间的转换
 */
public class DataConverter {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转成大写十六进制字符串（无分隔符）
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The byte is sign-extended when shifted, so the high nibble is masked to 0..15; for
            // example (byte) 0xA5 gives HEX[10] and HEX[5], which is "A5".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 每 n 位十六进制转成一个字符（字符值即字节值 0..255）
     */
    public static String hexStringToString(String hex, int n) {
        if (hex == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Trailing digits that don't fill a group of n are ignored. For example, "41424" with n 2
        // gives two characters with values 65 and 66.
        for (int i = 0; i + n <= hex.length(); i += n) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + n), 16));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转成字节数组
     */
    public static byte[] hexStringToByte(String hex) {
        // An odd length drops the last digit. hex must not be null, and a non-hex pair throws
        // NumberFormatException.
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static int hexStringToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * 十进制整数转成大写十六进制字符串
     */
    public static String int10toHexString(int value) {
        // Negative values come out as their 32-bit two's complement, so -1 gives FFFFFFFF. There
        // is no zero padding, so 10 gives A.
        return Integer.toHexString(value).toUpperCase(Locale.US);
    }
}
