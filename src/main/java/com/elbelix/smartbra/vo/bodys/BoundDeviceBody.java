/*
 * Response whose BoundDevices payload is private and reached through getBodys and setBodys, unlike
 * the public bodys field of BoundStateBodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.BoundDevices;

/**
 * 已绑定设备返回对象
 */
public class BoundDeviceBody extends Callback {

    private BoundDevices bodys;


    public BoundDevices getBodys() {
        return bodys;
    }

    public void setBodys(BoundDevices bodys) {
        this.bodys = bodys;
    }
}
