/*
 * Passes hex conversion of a byte array on to DataConverter.bytesToHexString.
 */
package com.elbelix.smartbra.utils;

import com.elbelix.smartbra.bluetooth.DataConverter;

public class ByteUtils {

    public static String bytesToHexString(byte[] bytes) {
        return DataConverter.bytesToHexString(bytes);
    }
}
