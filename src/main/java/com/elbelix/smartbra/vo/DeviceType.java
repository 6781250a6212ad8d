package com.elbelix.smartbra.vo;

import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;

/**
 * 设备列表项对象
 */
public class DeviceType {
    public static final int BOUNDED_DEVICE = 0;//已绑定的设备
    public static final int NEARBY_DEVICE = 1;//附近的设备

    /**
     * Compare with the constants above; the default 0 already means BOUNDED_DEVICE.
     */
    public int type;//设备来源 BOUNDED_DEVICE已绑定的设备  NEARBY_DEVICE附近的设备
    public String title;//列表标题
    public ScanResult device;//扫描到的设备（BOUNDED_DEVICE无该值）
}
