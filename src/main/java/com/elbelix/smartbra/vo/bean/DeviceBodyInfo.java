/*
 * Payload of DeviceBodys with five String fields, so createTime and mandatoryUpgrade are kept as
 * text rather than numbers; toString quotes every value.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * DeviceBodyInfo
 */
public class DeviceBodyInfo {


    public String createTime;
    public String dVersion;
    public String dfuURL;
    public String notes;
    /**
     * Held as a String here, while FactoryFirmwareInfo holds its mandatoryUpgrade as an int.
     */
    public String mandatoryUpgrade;

    @Override
    public String toString() {
        return "DeviceBodyInfo{" +
                "createTime='" + createTime + '\'' +
                ", dVersion='" + dVersion + '\'' +
                ", dfuURL='" + dfuURL + '\'' +
                ", notes='" + notes + '\'' +
                ", mandatoryUpgrade='" + mandatoryUpgrade + '\'' +
                '}';
    }
}
