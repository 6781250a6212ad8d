/*
 * Signals invalid reply data; catches for out-of-bounds index errors also catch it.
 */
package com.elbelix.smartbra.bluetooth.protocol.base;

/***
 * 通信返回数据不合法
 */

public class IllegalBackDataException extends ArrayIndexOutOfBoundsException {
    public IllegalBackDataException(String message) {
        super(message);
    }
}
