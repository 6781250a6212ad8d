/*
 * Holds one scanned device: its scan result, a display name, its address and its signal strength.
 * Devices order by signal strength, strongest first.
 */
package com.elbelix.smartbra.bluetooth.scanner;

import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;

import java.io.Serializable;

/**
 * 蓝牙搜索到的设备
 *
 */
public class BleDevice implements Serializable, Comparable<BleDevice> {

    private static final long serialVersionUID = -5217710157640312976L;

    public ScanResult scanResult;
    public String mDeviceName;
    public String mDeviceAddress;
    public int mRssi;

    public BleDevice() {
    }
    
    public BleDevice(ScanResult scanResult, String mDeviceName, String mDeviceAddress, int mRssi) {
        this.scanResult = scanResult;
        this.mDeviceName = mDeviceName;
        this.mDeviceAddress = mDeviceAddress;
        this.mRssi = mRssi;
    }
    
    @Override
    public int compareTo(BleDevice d) {
        if (mRssi > d.mRssi) {
            return -1;
        }
        if (mRssi < d.mRssi) {
            return 1;
        }
        return 0;
    }
}
