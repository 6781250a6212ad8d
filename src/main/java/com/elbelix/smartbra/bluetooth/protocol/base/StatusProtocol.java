/*
 * Base for commands that carry no payload. The subclass fixes the command code in the constructor,
 * and each write sends a bare three-byte frame. The result is the first reply data byte, read
 * unsigned.
 */
package com.elbelix.smartbra.bluetooth.protocol.base;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;

/**
 * 无参数的命令，回复的第一个数据字节即结果（电量、充电状态或 0 表示收到）
 */
public abstract class StatusProtocol extends AbstractProtocol<Integer> {

    /**
     * Set once by the subclass constructor and used for every frame this instance sends.
     */
    private final int cmd;

    protected StatusProtocol(BluetoothLeService bleService, int cmd) {
        super(bleService);
        this.cmd = cmd;
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        // The payload is ignored, so test and reWritePreCmd resend exactly the same frame.
        return Frame.make(cmd);
    }

    @Override
    public void writeCmd(byte... payload) {
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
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
