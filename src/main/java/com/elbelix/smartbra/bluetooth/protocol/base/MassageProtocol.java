/*
 * Adds massage direction and style code constants to the base protocol; every abstract method is
 * still left to subclasses.
 */
package com.elbelix.smartbra.bluetooth.protocol.base;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;

/**
 * 按摩的协议实现
 *
 */
public abstract class MassageProtocol extends AbstractProtocol {

    /**
     * 按摩方向
     */
    public interface Direction {
        int RIGHT = 0x40;
        int LEFT = 0x80;
        /**
         * The two direction bits combine with OR: 0x80 | 0x40 = 0xC0.
         */
        int LEFT_RIGHT = (LEFT | RIGHT);
    }

    /**
     * 按摩风格
     */
    public interface Style {
        int MASSAGE = 0x01;
        int PRESS = 0x02;
        int THUMP = 0x03;
        int PAT = 0x04;
        int PUSH = 0x05;
        int AUTO = 0x06;
    }

    public MassageProtocol(BluetoothLeService bleService) {
        super(bleService);

    }

}
