/*
 * Wraps one ArrayList of BoundDeviceInfo entries behind a setter and getter; the list stays null
 * until setUsersDevices is called.
 */
package com.elbelix.smartbra.vo.bean;

import java.util.ArrayList;

/**
 * 设备绑定对象
 */
public class BoundDevices {


    private ArrayList<BoundDeviceInfo> usersDevices;

    public void setUsersDevices(ArrayList<BoundDeviceInfo> usersDevices) {
        this.usersDevices = usersDevices;
    }

    public ArrayList<BoundDeviceInfo> getUsersDevices() {
        return usersDevices;
    }
}
