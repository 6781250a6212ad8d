/*
 * Heating command that keeps its last parameters so that test and reWritePreCmd can send them
 * again.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.MassageProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 加热：参数 {温度 60..100, 时间(分钟) 0..10}，回复 0 为收到
 */
public class HeatingProtocol extends MassageProtocol {

    /**
     * The last payload passed to writeCmd, or null before the first one. It is stored even when
     * there is no service.
     */
    private byte[] params;

    public HeatingProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        return Frame.make(Cmd.MASSAGE_HEATING, payload);
    }

    @Override
    public void writeCmd(byte... payload) {
        params = payload;
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
        }
    }

    @Override
    public Object readBackData(byte[] backData) {
        // Takes the reply's first data byte, masked to 0..255 so that 0xFF reads as 255 rather
        // than -1.
        return Frame.dataOf(backData, 1)[0] & 0xff;
    }

    @Override
    public void test() {
        reWritePreCmd();
    }

    @Override
    public void reWritePreCmd() {
        // Before any heating command there is nothing to repeat, so nothing is sent.
        if (params != null) {
            writeCmd(params);
        }
    }
}
