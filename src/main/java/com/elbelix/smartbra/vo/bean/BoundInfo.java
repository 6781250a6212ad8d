/*
 * Holds one bound-state flag; the accessors setBonded and isBonded give it the bean property name
 * bonded.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * 是否绑定实体
 */
public class BoundInfo {
    private boolean isBonded;//设备是否绑定

    public void setBonded(boolean isBonded) {
        this.isBonded = isBonded;
    }

    public boolean isBonded() {
        return isBonded;
    }
}
