/*
 * Charge-state query built entirely by the shared status protocol with the CHARGE_STATE command.
 * ProtocolHandler routes its reply to onDeviceChargeState.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.StatusProtocol;

/**
 * 查询充电状态，回复 0 未充电、0x0c 充电中、0x0d 已充满
 */
public class ChargeStateProtocol extends StatusProtocol {

    public ChargeStateProtocol(BluetoothLeService bleService) {
        super(bleService, Cmd.CHARGE_STATE);
    }
}
