/*
 * Sends the massage-setting command with the caller's bytes passed through unchanged as the
 * payload. It remembers those bytes so test and reWritePreCmd can send them again. The reply is
 * read as its first data byte, unsigned.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.MassageProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 按摩设置：参数原样作为 payload（{左力度, 时间, 右力度, 风格...}），回复 0 为收到
 */
public class MassageStyleProtocol extends MassageProtocol {

    public MassageStyleProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        return Frame.make(Cmd.MASSAGE_SETTING, payload);
    }

    @Override
    public void writeCmd(byte... payload) {
        // The bytes are stored before the null check, so they are kept for reWritePreCmd even when
        // no service is attached for this write.
        preWritedCmd = payload;
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
        }
    }

    @Override
    public Object readBackData(byte[] backData) {
        // The & 0xff reads a byte such as -1 as 255. dataOf throws if the reply has no data byte.
        return Frame.dataOf(backData, 1)[0] & 0xff;
    }

    @Override
    public void test() {
        reWritePreCmd();
    }

    @Override
    public void reWritePreCmd() {
        if (preWritedCmd != null) {
            writeCmd(preWritedCmd);
        }
    }
}
