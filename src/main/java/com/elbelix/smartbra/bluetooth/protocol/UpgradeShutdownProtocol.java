/*
 * Binds the upgrade-shut-down command code to StatusProtocol, which sends it without a payload and
 * returns the first reply data byte as a value from 0 to 255.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.StatusProtocol;

/**
 * 固件升级前的关机准备（之后再写入原始的 0xB1）
 */
public class UpgradeShutdownProtocol extends StatusProtocol {

    public UpgradeShutdownProtocol(BluetoothLeService bleService) {
        super(bleService, Cmd.UPGRADE_SHUT_DOWN);
    }
}
