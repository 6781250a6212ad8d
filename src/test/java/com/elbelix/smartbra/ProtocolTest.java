/*
 * Checks the bra link's byte protocol from both ends. Each protocol class's makeCmd must give a
 * frame of head 0xA5, command byte, payload length and payload. ProtocolHandler.handleReplyData
 * must turn 0x5A reply frames into listener calls, FunctionInfo flags or broadcasts, and must drop
 * malformed frames. A Recorder listener logs every callback as text, so a whole sequence is
 * checked in one assert. The last test feeds raw advertisement bytes to ScanRecord.parseFromBytes
 * and reads back the device name and the manufacturer data that carries the code.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.FunctionInfo;
import com.elbelix.smartbra.bluetooth.handler.ProtocolHandler;
import com.elbelix.smartbra.bluetooth.protocol.ChargeStateProtocol;
import com.elbelix.smartbra.bluetooth.protocol.HeatingProtocol;
import com.elbelix.smartbra.bluetooth.protocol.MassagePausePro;
import com.elbelix.smartbra.bluetooth.protocol.MassageStyleProtocol;
import com.elbelix.smartbra.bluetooth.protocol.OffProtocol;
import com.elbelix.smartbra.bluetooth.protocol.QueryPowerProtocol;
import com.elbelix.smartbra.bluetooth.protocol.UpgradeShutdownProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WDCodeProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WaterDetectionProtocol;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanRecord;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bra link's rules: command frames, replies to the screen, and the advertisement's name and code. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Lets frames be written as unsigned values: the narrowing cast keeps the low 8 bits, so 0xA5
     * (165) is stored as the signed byte -91, which is what the protocol classes emit.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void eachCommandIsFramedAsHeadCommandLengthPayload() {
        // Commands without arguments have length byte 0 and no payload.
        assertArrayEquals(bytes(0xA5, 0x13, 0), new QueryPowerProtocol(null).makeCmd());
        assertArrayEquals(bytes(0xA5, 0x12, 0), new ChargeStateProtocol(null).makeCmd());
        assertArrayEquals(bytes(0xA5, 0x22, 0), new WaterDetectionProtocol(null).makeCmd());
        assertArrayEquals(bytes(0xA5, 0x17, 0), new OffProtocol(null).makeCmd());
        assertArrayEquals(bytes(0xA5, 0x30, 0), new UpgradeShutdownProtocol(null).makeCmd());
        assertArrayEquals(bytes(0xA5, 0x63, 1, 0xC0), new MassagePausePro(null).makeCmd((byte) 0xC0));
        assertArrayEquals(bytes(0xA5, 0x73, 2, 70, 5), new HeatingProtocol(null).makeCmd((byte) 70, (byte) 5));
        // The code goes from text to ASCII bytes, to hex and back to the same bytes, so the
        // payload is the eight ASCII bytes and the length byte is 8.
        assertArrayEquals(bytes(0xA5, 0x15, 8, 'A', '1', 'B', '2', 'C', '3', 'D', '4'),
                new WDCodeProtocol(null).makeCmd(DataConverter.hexStringToByte(DataConverter.bytesToHexString("A1B2C3D4".getBytes()))));
        // a pushed massage frame is told apart by its length: 7 for one style (the last byte), 11 for the mix
        byte[] one = new MassageStyleProtocol(null).makeCmd((byte) 80, (byte) 3, (byte) 60, (byte) 2);
        assertArrayEquals(bytes(0xA5, 0x62, 4, 80, 3, 60, 2), one);
        // Eight bytes of mix data plus the three header bytes give 11.
        assertEquals(11, new MassageStyleProtocol(null).makeCmd(bytes(80, 3, 60, 1, 5, 2, 4, 3)).length);
    }

    @Test
    public void repliesReachTheScreenAsPowerChargeWaterFunctionsAndCodeResult() {
        Recorder screen = new Recorder();
        // The second argument is null, so only the reply path is exercised, not any sending.
        ProtocolHandler handler = new ProtocolHandler(RuntimeEnvironment.getApplication(), null);
        handler.setOnBraDataListener(screen);
        handler.handleReplyData(bytes(0x5A, 0x13, 1, 80));
        handler.handleReplyData(bytes(0x5A, 0x12, 1, 0x0C));
        handler.handleReplyData(bytes(0x5A, 0x22, 2, 45, 6));
        // This reply sets the static FunctionInfo flags instead of calling the listener; the flag
        // asserts below check the result.
        handler.handleReplyData(bytes(0x5A, 0x0A, 1, 0x0B));
        handler.handleReplyData(bytes(0x5A, 0x15, 1, 0));
        handler.handleReplyData(bytes(0x5A, 0x15, 1, 1));
        // Only three calls are logged, so the function reply and both code-result replies bypass
        // the listener. The charge byte 0x0C arrives as 12, and the two water bytes 45 and 6 are
        // joined as "45.6".
        assertEquals(List.of("power 80", "charge 12", "water 45.6"), screen.calls);
        assertTrue(FunctionInfo.MASSAGE && FunctionInfo.WATER_CONTENT && FunctionInfo.STEP_COUNTER);
        assertFalse(FunctionInfo.ELECTRICITY || FunctionInfo.MASSAGE_KEY || FunctionInfo.HEART_RATE);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The two code results are the last two broadcasts, in order: payload 0 gives success and
        // payload 1 gives failed.
        assertEquals("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_SUCCESS", sent.get(sent.size() - 2).getAction());
        assertEquals("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_FAILED", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void aBadFrameReachesNothing() {
        Recorder screen = new Recorder();
        ProtocolHandler handler = new ProtocolHandler(RuntimeEnvironment.getApplication(), null);
        handler.setOnBraDataListener(screen);
        handler.handleReplyData(bytes(0x5A, 0x13, 0));          // no data
        handler.handleReplyData(bytes(0x5A, 0x22, 2, 45));      // shorter than its length says
        handler.handleReplyData(bytes(0xA5, 0x13, 1, 80));      // a command, not a reply
        // A head byte alone, with no command or length.
        handler.handleReplyData(bytes(0x5A));
        // Null input must be ignored without throwing.
        handler.handleReplyData(null);
        assertTrue(screen.calls.isEmpty());
    }

    @Test
    public void theAdvertisementGivesTheNameAndTheCode() {
        // Each structure is length, type, data, and the length counts the type byte. The name
        // structure is 14 = 1 + 13 characters of "Kbra_A1B2C3D4". The manufacturer structure is 11
        // = 1 type byte + 2 company-id bytes (0xFF 0xFF) + 8 code bytes.
        byte[] advert = bytes(2, 0x01, 0x06,
                14, 0x09, 'K', 'b', 'r', 'a', '_', 'A', '1', 'B', '2', 'C', '3', 'D', '4',
                11, 0xFF, 0xFF, 0xFF, 'A', '1', 'B', '2', 'C', '3', 'D', '4');
        ScanRecord record = ScanRecord.parseFromBytes(advert);
        assertEquals("Kbra_A1B2C3D4", record.getDeviceName());
        assertTrue(record.isHaveManufacturerSpecificData());
        assertEquals(0xFFFF, record.getManufacturerSpecificData().keyAt(0));
        // The eight data bytes after the company id are the code's ASCII characters, turned back
        // into text through hex.
        assertEquals("A1B2C3D4", DataConverter.hexStringToString(
                DataConverter.bytesToHexString(record.getManufacturerSpecificData().valueAt(0)), 2));
        // a bra with no code written advertises its name only
        ScanRecord blank = ScanRecord.parseFromBytes(bytes(14, 0x09, 'K', 'b', 'r', 'a', '_', '0', '0', '0', '0', '0', '0', '0', '0'));
        assertEquals("Kbra_00000000", blank.getDeviceName());
        assertFalse(blank.isHaveManufacturerSpecificData());
        // a record cut short keeps what came before the cut
        ScanRecord cut = ScanRecord.parseFromBytes(bytes(6, 0x09, 'K', 'b', 'r', 'a', '_', 11, 0xFF, 0xFF));
        assertEquals("Kbra_", cut.getDeviceName());
        assertFalse(cut.isHaveManufacturerSpecificData());
        assertNull(ScanRecord.parseFromBytes(null));
    }

    /**
     * Records each callback as a short string in arrival order, so a test can compare the whole
     * sequence and notice calls that should not happen.
     */
    private static final class Recorder implements ProtocolHandler.OnBraDataListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDevicePower(int powerPercent) {
            calls.add("power " + powerPercent);
        }

        @Override
        public void onDeviceChargeState(int state) {
            calls.add("charge " + state);
        }

        @Override
        public void onFirmwareInfo(FirmwareInfo info) {
            calls.add("firmware " + info.deviceV);
        }

        @Override
        public void onChestWater(String chestV) {
            calls.add("water " + chestV);
        }
    }
}
