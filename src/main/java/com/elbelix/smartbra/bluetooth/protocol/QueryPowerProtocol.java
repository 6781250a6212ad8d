/*
 * Binds the power-query command code to StatusProtocol, which sends it with no payload and returns
 * the first reply data byte as an unsigned int.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.StatusProtocol;

/**
 * 查询电量，回复为电量百分比 0..100
 */
public class QueryPowerProtocol extends StatusProtocol {

    public QueryPowerProtocol(BluetoothLeService bleService) {
        super(bleService, Cmd.QUERY_POWER);
    }
}
