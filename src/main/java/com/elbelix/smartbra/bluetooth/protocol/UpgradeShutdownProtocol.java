package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 固件升级前的关机准备（之后再写入原始的 0xB1）
 */
public class UpgradeShutdownProtocol extends AbstractProtocol<Integer> {

    public UpgradeShutdownProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... backData) {
        return Frame.make(Cmd.UPGRADE_SHUT_DOWN);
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
