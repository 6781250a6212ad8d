/*
 * Response carrying a BoundInfo flag in bodys; the field is public and also has a setter and
 * getter, and both paths reach the same value.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.BoundInfo;

/**
 * 设备绑定返回对象
 */
public class BoundStateBodys extends Callback {


    public BoundInfo bodys;


    public void setBodys(BoundInfo bodys) {
        this.bodys = bodys;
    }

    public BoundInfo getBodys() {

        return bodys;
    }
}
