/*
 * Payload holding one device code string; toString wraps it in quotes and prints 'null' when it is
 * unset.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * DeviceCodeBody
 */
public class DeviceCodeBody {


    public String deviceCode;

    @Override
    public String toString() {
        return "DeviceCodeBody{" +
                "deviceCode='" + deviceCode + '\'' +
                '}';
    }
}
