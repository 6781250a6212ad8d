/*
 * Binds the shut-down command code to StatusProtocol, which sends it with no payload and returns
 * the first reply data byte.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.StatusProtocol;

/**
 * 关机，回复 0 后设备断开
 */
public class OffProtocol extends StatusProtocol {

    public OffProtocol(BluetoothLeService bleService) {
        super(bleService, Cmd.SHUT_DOWN);
    }
}
