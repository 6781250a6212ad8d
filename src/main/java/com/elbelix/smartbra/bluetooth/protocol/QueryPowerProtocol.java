package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 查询电量，回复为电量百分比 0..100
 */
public class QueryPowerProtocol extends AbstractProtocol<Integer> {

    public QueryPowerProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... backData) {
        return Frame.make(Cmd.QUERY_POWER);
    }

    @Override
    public void writeCmd(byte... backData) {
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(backData));
        }
    }

    @Override
    public Integer readBackData(byte[] backData) {
        return Frame.dataOf(backData, 1)[0] & 0xff;
    }

    @Override
    public void test() {
        writeCmd();
    }

    @Override
    public void reWritePreCmd() {
        writeCmd();
    }
}
