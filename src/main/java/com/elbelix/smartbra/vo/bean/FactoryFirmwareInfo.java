/*
 * Firmware entry listed by FactoryFirmwareBodys, where id and mandatoryUpgrade are ints and the
 * other seven fields are Strings. toString prints the two ints bare and wraps each String in
 * quotes, so a null String shows as 'null'.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * FactoryFirmwareInfo
 */
public class FactoryFirmwareInfo {

    public int id;
    public String no;
    public String url;
    public String adapterVersion;
    public String updateLog;
    public String factoryId;
    /**
     * An int here, unlike the String form in DeviceBodyInfo, and it stays 0 until assigned.
     */
    public int mandatoryUpgrade;
    public String delDeviceCode;
    public String createTime;

    @Override
    public String toString() {
        return "FactoryFirmwareInfo{" +
                "id=" + id +
                ", no='" + no + '\'' +
                ", url='" + url + '\'' +
                ", adapterVersion='" + adapterVersion + '\'' +
                ", updateLog='" + updateLog + '\'' +
                ", factoryId='" + factoryId + '\'' +
                ", mandatoryUpgrade=" + mandatoryUpgrade +
                ", delDeviceCode='" + delDeviceCode + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
