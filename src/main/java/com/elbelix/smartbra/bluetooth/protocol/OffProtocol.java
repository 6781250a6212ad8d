package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 关机，回复 0 后设备断开
 */
public class OffProtocol extends AbstractProtocol<Integer> {

    public OffProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... backData) {
        return Frame.make(Cmd.SHUT_DOWN);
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
