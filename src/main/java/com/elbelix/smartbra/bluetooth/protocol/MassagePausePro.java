/*
 * Pause command sent on the MASSAGE_POWER code. It keeps no previous parameters, so test and
 * reWritePreCmd both send a pause for the LEFT_RIGHT direction.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.MassageProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 按摩暂停：参数为方向，0xC0 为左右两边，回复 0 为收到
 */
public class MassagePausePro extends MassageProtocol {

    public MassagePausePro(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        return Frame.make(Cmd.MASSAGE_POWER, payload);
    }

    @Override
    public void writeCmd(byte... payload) {
        // With no service the command is built but not sent.
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
        }
    }

    @Override
    public Object readBackData(byte[] backData) {
        // Same parsing as heating: the first data byte, as a value from 0 to 255.
        return Frame.dataOf(backData, 1)[0] & 0xff;
    }

    @Override
    public void test() {
        writeCmd((byte) Direction.LEFT_RIGHT);
    }

    @Override
    public void reWritePreCmd() {
        writeCmd((byte) Direction.LEFT_RIGHT);
    }
}
