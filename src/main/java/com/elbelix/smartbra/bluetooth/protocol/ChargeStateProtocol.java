package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 查询充电状态，回复 0 未充电、0x0c 充电中、0x0d 已充满
 */
public class ChargeStateProtocol extends AbstractProtocol<Integer> {

    public ChargeStateProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... backData) {
        return Frame.make(Cmd.CHARGE_STATE);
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
