/*
 * Response pairing the Callback status fields with a DeviceCodeBody payload in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;

/**
 * 设备码返回结果对象
 */
public class DeviceCodeBodys extends Callback {
    public DeviceCodeBody bodys;//返回数值
}
