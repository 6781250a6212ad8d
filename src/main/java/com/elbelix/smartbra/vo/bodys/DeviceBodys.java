/*
 * Response pairing the Callback status fields with one DeviceBodyInfo payload in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.DeviceBodyInfo;

/**
 * DeviceBodys
 */
public class DeviceBodys extends Callback {

    public DeviceBodyInfo bodys;//返回数值
}
