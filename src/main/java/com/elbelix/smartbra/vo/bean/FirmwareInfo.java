/*
 * Serializable description of a module's firmware, built empty or through two constructors that
 * differ only in whether power is given. All fields are public, so callers may also fill them
 * directly.
 */
package com.elbelix.smartbra.vo.bean;

import java.io.Serializable;

/**
 * 模块固件实体对象
 */
public class FirmwareInfo implements Serializable {

    public String deviceV;//固件版本
    public int power;//电量百分比  0-100
    public String deviceId;//模块序列号
    public String deviceMac;//模块mac地址
    public String hardwareV;//硬件版本

    public FirmwareInfo() {
    }

    /**
     * Leaves power at its int default of 0, so new FirmwareInfo(v, id, mac, hw) reports 0 percent
     * until power is assigned.
     */
    public FirmwareInfo(String deviceV, String deviceId, String deviceMac, String hardwareV) {
        this.deviceV = deviceV;
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
        this.hardwareV = hardwareV;
    }

    /**
     * Copies power unchanged, so keeping it within 0-100 is up to the caller.
     */
    public FirmwareInfo(String deviceV, int power, String deviceId, String deviceMac, String hardwareV) {
        this.deviceV = deviceV;
        this.power = power;
        this.deviceId = deviceId;
        this.deviceMac = deviceMac;
        this.hardwareV = hardwareV;
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "deviceV='" + deviceV + '\'' +
                ", power=" + power +
                ", deviceId='" + deviceId + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", hardwareV='" + hardwareV + '\'' +
                '}';
    }
}
