/*
 * Writes a code to the device as the payload of the write-code command. It keeps the last bytes
 * sent so test and reWritePreCmd can resend them. Success is reported when the first reply data
 * byte is zero.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 写入 8 位设备编码（"00000000" 为清除），回复 0 为成功
 */
public class WDCodeProtocol extends AbstractProtocol<Boolean> {

    /**
     * Holds the last payload passed to writeCmd. It is null until the first write, and until then
     * reWritePreCmd sends nothing.
     */
    private byte[] code;

    public WDCodeProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        return Frame.make(Cmd.WRITE_CODE, payload);
    }

    @Override
    public void writeCmd(byte... payload) {
        code = payload;
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
        }
    }

    @Override
    public Boolean readBackData(byte[] backData) {
        // Any nonzero first byte gives false. A reply with no data bytes makes dataOf throw
        // instead.
        return Frame.dataOf(backData, 1)[0] == 0;
    }

    @Override
    public void test() {
        reWritePreCmd();
    }

    @Override
    public void reWritePreCmd() {
        if (code != null) {
            writeCmd(code);
        }
    }
}
