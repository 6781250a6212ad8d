/*
 * Sends the water-detection command with no payload and turns the two-byte reply into text: the
 * first byte, a dot, then the second byte. test and reWritePreCmd both simply send the command
 * again.
 */
package com.elbelix.smartbra.bluetooth.protocol;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

/**
 * 胸部含水检测，回复 [整数部分, 十分位]，转成 "45.3" 这样的文本
 */
public class WaterDetectionProtocol extends AbstractProtocol<String> {

    public WaterDetectionProtocol(BluetoothLeService bleService) {
        super(bleService);
    }

    @Override
    public byte[] makeCmd(byte... payload) {
        // Any payload passed in is ignored, so the frame is always the three header bytes with
        // length 0.
        return Frame.make(Cmd.WATER_DETECTION);
    }

    @Override
    public void writeCmd(byte... payload) {
        if (bleService != null) {
            bleService.writeCharacteristic(makeCmd(payload));
        }
    }

    @Override
    public String readBackData(byte[] backData) {
        byte[] data = Frame.dataOf(backData, 2);
        // Both bytes are read unsigned, so a reply whose data is 2D 03 yields "45.3".
        return (data[0] & 0xff) + "." + (data[1] & 0xff);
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
