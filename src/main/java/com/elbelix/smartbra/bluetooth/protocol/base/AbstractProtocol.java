/*
 * Defines the shape of a device protocol: a subclass wraps payload bytes into a command, writes it
 * through the Bluetooth LE service given to the constructor, and parses reply bytes into a result
 * of type T. Command codes are shared constants. The last sent command sits in one static field,
 * so every protocol instance reads and overwrites the same array.
 */
package com.elbelix.smartbra.bluetooth.protocol.base;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;

/**
 * 通信协议的基类
 *
 */
public abstract class AbstractProtocol<T> {

    public interface Cmd {
        int DEVICE_INFO = 0x09;
        int FUNCTION_INFO = 0x0a;
        int SYNC_TIME = 0x21;
        int WATER_DETECTION = 0x22;
        int MASSAGE_SETTING = 0x62;
        int MASSAGE_POWER = 0x63;
        int MASSAGE_HEATING = 0x73;
        int WRITE_CODE = 0x15;
        int QUERY_POWER = 0x13;
        int CHARGE_STATE = 0x12;
        int SHUT_DOWN = 0x17;
        int DFU = 0xb1;
        int UPGRADE_SHUT_DOWN = 0x30;
        int STEP_HISTORY = 0x52;
        int REAL_TIME_STEP = 0x51;
    }

    protected BluetoothLeService bleService;
    
    public abstract void reWritePreCmd();
    

    /**
     * 最后发送的CMD
     */
    public static byte[] preWritedCmd;

    public AbstractProtocol(BluetoothLeService bleService) {
        this.bleService = bleService;
    }

    /**
     * 封装要发送的命令，返回已封装好的命令。
     */
    public abstract byte[] makeCmd(byte... payload);

    /**
     * 写入命令位
     */
    public abstract void writeCmd(byte... payload);

    /**
     * 处理返回指令
     */
    public abstract T readBackData(byte[] backData);
    
    public abstract void test();
}
