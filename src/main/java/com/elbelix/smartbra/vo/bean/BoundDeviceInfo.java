package com.elbelix.smartbra.vo.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 已绑定设备: filled by Gson from the server and stored locally as one table row.
 */
@Table("bound_device")
public class BoundDeviceInfo {

    /**
     * Local row id, assigned on save.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private String mac;// 设备MAC, 不带冒号
    private int uId;// 用户id
    private String dId;// 服务器上的设备id
    private String deviceCode;// 设备编码 (8位)

    public String getMac() {
        return mac;
    }

    public String getdId() {
        return dId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }
}
