/*
 * Stand-in for the bra, a device that can't be had here: a BLE peripheral over Robolectric's Bluetooth
 * shadows that speaks the link protocol of README.md (UUIDs from BluetoothLeService, frame
 * heads from Frame, command codes from AbstractProtocol.Cmd). Runs and tests put it in the air with
 * switchOn(); the app's code does not know it is there. While on and not linked it advertises every
 * 500 ms to each LE scan that is on (name Kbra_<code>, the code as manufacturer data of company 0xFFFF);
 * it accepts connectGatt at its address, offers the bra and Device Information services, and answers
 * each command frame by a notification. Every GATT callback reaches the app through the main looper,
 * in order, and none arrives after the app closed the BluetoothGatt. Power-off (0x17) drops the link
 * and goes silent; the raw byte B1 drops the link and reboots it into DFU mode, advertising "DFU-AA" at
 * its address with the last octet + 1 (nothing answers a connection there).
 */
package stub.bra;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol.Cmd;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class StandInBra {

    public static final String ADDRESS = "D0:B5:C2:4B:00:01";
    public static final String CODE = "A1B2C3D4";

    private static final String FIRMWARE = "1.0.5";
    private static final String HARDWARE = "2.5.1";
    /** Function info bits: massage, water, electricity. */
    private static final int FUNCTIONS = 0x07;
    /** The chest-water reading it measures, in tenths: 45.6. */
    private static final int WATER = 456;
    private static final int RSSI = -58;
    private static final long ADVERTISING_INTERVAL = 500;
    private static final long SHUTDOWN_DELAY = 200;
    /** A phone gives up a direct connection to a device that does not answer after about 30 s, status 133. */
    private static final long CONNECT_TIMEOUT = 30000;
    private static final int GATT_ERROR = 133;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String address;
    private final String dfuAddress;
    private final List<byte[]> frames = new ArrayList<>();
    private String code;
    private boolean on;
    private boolean dfu;
    private int battery = 80;
    private int chargeState = 0;
    private byte[] massage;
    private int[] heating;
    private Link link;

    /** Switches the Bluetooth adapter on and the bra at ADDRESS with code CODE. */
    public static StandInBra switchOn() {
        return switchOn(ADDRESS, CODE);
    }

    /** Switches the Bluetooth adapter on and a bra at address (upper case); code null = never programmed. */
    public static StandInBra switchOn(String address, String code) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInBra bra = new StandInBra(address, code);
        bra.powerOn();
        return bra;
    }

    private StandInBra(String address, String code) {
        this.address = address;
        this.code = code;
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + 1) & 0xff;
        dfuAddress = address.substring(0, address.length() - 2) + String.format("%02X", last);
        shadowOf(device(address)).setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** The power key: the bra starts (out of DFU mode) and advertises. */
    public void powerOn() {
        on = true;
        dfu = false;
        shadowOf(device(address)).setName(name());
        handler.removeCallbacks(advertising);
        handler.post(advertising);
    }

    /** The power key, or the end of 0x17: drops the link, stops massage and heating, stops advertising. */
    public void powerOff() {
        on = false;
        massage = null;
        heating = null;
        dropLink();
    }

    public boolean isOn() {
        return on;
    }

    public boolean isConnected() {
        return linked() != null;
    }

    public boolean isInDfuMode() {
        return on && dfu;
    }

    /** The 8-character code it holds, null when never programmed. */
    public String getCode() {
        return code;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    /** 0x00 not charging, 0x0C charging, 0x0D full. */
    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int state) {
        chargeState = state;
    }

    /** The running massage as last set {left power, minutes, right power, style...}, null when stopped. */
    public byte[] getMassage() {
        return massage == null ? null : massage.clone();
    }

    /** {temperature, minutes} of the heating, null when off. */
    public int[] getHeating() {
        return heating == null ? null : heating.clone();
    }

    /** Every frame written to it, oldest first (the raw B1 too). */
    public List<byte[]> getFrames() {
        return new ArrayList<>(frames);
    }

    private static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    private String name() {
        return "Kbra_" + (code == null ? "00000000" : code);
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] name = (dfu ? "DFU-AA" : name()).getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        if (!dfu && code != null) {
            byte[] data = code.getBytes(StandardCharsets.US_ASCII);
            out.write(data.length + 3);
            out.write(0xff);
            out.write(0xff);
            out.write(0xff);
            out.write(data, 0, data.length);
        }
        return out.toByteArray();
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                // the phone's Bluetooth went off: its links are gone
                dropLink();
            }
            BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (linked() != null || scanner == null) {
                return;
            }
            ScanResult result = new ScanResult(device(dfu ? dfuAddress : address), 0x13, 1, ScanResult.PHY_UNUSED,
                    ScanResult.SID_NOT_PRESENT, ScanResult.TX_POWER_NOT_PRESENT, RSSI,
                    ScanResult.PERIODIC_INTERVAL_NOT_PRESENT, ScanRecord.parseFromBytes(advertisement()),
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                ScanCallback callback = scan.scanCallback();
                if (callback == null || !matches(scan.scanFilters(), result)) {
                    continue;
                }
                if (scan.scanSettings() != null && scan.scanSettings().getReportDelayMillis() > 0) {
                    callback.onBatchScanResults(Collections.singletonList(result));
                } else {
                    callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    };

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** The link when it is up; one the app closed without disconnecting is gone. */
    private Link linked() {
        if (link != null && shadowOf(link.gatt).isClosed()) {
            link = null;
        }
        return link;
    }

    private void dropLink() {
        Link l = linked();
        if (l != null) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
        link = null;
    }

    /** connectGatt at its address: the link comes up if the bra is there and free, else it times out. */
    private void onConnectGatt(BluetoothGatt gatt) {
        final Link l = new Link(gatt);
        handler.post(() -> {
            if (on && !dfu && linked() == null && !l.shadow.isClosed()) {
                link = l;
                l.shadow.notifyConnection(address);
            } else {
                handler.postDelayed(() -> l.forward(() -> l.app.onConnectionStateChange(gatt, GATT_ERROR,
                        BluetoothProfile.STATE_DISCONNECTED)), CONNECT_TIMEOUT);
            }
        });
    }

    private byte[] deviceInfo(UUID uuid) {
        if (BluetoothLeService.UUID_FIRMWARE_REV.equals(uuid)) {
            return FIRMWARE.getBytes(StandardCharsets.US_ASCII);
        } else if (BluetoothLeService.UUID_HARDWARE_REV.equals(uuid)) {
            return HARDWARE.getBytes(StandardCharsets.US_ASCII);
        } else if (code == null) {
            byte[] blank = new byte[8];
            Arrays.fill(blank, (byte) 0xff);
            return blank;
        }
        return code.getBytes(StandardCharsets.US_ASCII);
    }

    /** A frame written by the phone on the link l. */
    private void received(Link l, byte[] frame) {
        frames.add(frame.clone());
        if (frame.length == 1 && (frame[0] & 0xff) == Cmd.DFU) {
            handler.post(() -> {
                dropLink();
                massage = null;
                heating = null;
                dfu = true;
                shadowOf(device(dfuAddress)).setName("DFU-AA");
            });
            return;
        }
        if (frame.length < 3 || (frame[0] & 0xff) != Frame.HEAD_CMD || frame.length < 3 + (frame[2] & 0xff)) {
            return;
        }
        int cmd = frame[1] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 3, 3 + (frame[2] & 0xff));
        switch (cmd) {
            case Cmd.QUERY_POWER:
                l.reply(cmd, battery);
                break;
            case Cmd.CHARGE_STATE:
                l.reply(cmd, chargeState);
                break;
            case Cmd.WATER_DETECTION:
                l.reply(cmd, WATER / 10, WATER % 10);
                break;
            case Cmd.WRITE_CODE:
                l.reply(cmd, writeCode(payload) ? 0 : 1);
                break;
            case Cmd.SHUT_DOWN:
                l.reply(cmd, 0);
                handler.postDelayed(this::powerOff, SHUTDOWN_DELAY);
                break;
            case Cmd.UPGRADE_SHUT_DOWN:
                l.reply(cmd, 0);
                break;
            case Cmd.MASSAGE_SETTING:
                l.reply(cmd, massage(payload) ? 0 : 1);
                break;
            case Cmd.MASSAGE_POWER:
                l.reply(cmd, pause(payload) ? 0 : 1);
                break;
            case Cmd.MASSAGE_HEATING:
                l.reply(cmd, heat(payload) ? 0 : 1);
                break;
            default:
                break;
        }
    }

    private boolean writeCode(byte[] payload) {
        String value = new String(payload, StandardCharsets.US_ASCII);
        if (!value.matches("[0-9A-Za-z]{8}")) {
            return false;
        }
        code = value;
        shadowOf(device(address)).setName(name());
        return true;
    }

    private boolean massage(byte[] payload) {
        if (payload.length < 4) {
            return false;
        }
        massage = payload[0] == 0 && payload[2] == 0 ? null : payload;
        return true;
    }

    /** 0x40 stops the right side, 0x80 the left, 0xC0 both. */
    private boolean pause(byte[] payload) {
        if (payload.length < 1) {
            return false;
        }
        if (massage != null && (payload[0] & 0x40) != 0) {
            massage[2] = 0;
        }
        if (massage != null && (payload[0] & 0x80) != 0) {
            massage[0] = 0;
        }
        if (massage != null && massage[0] == 0 && massage[2] == 0) {
            massage = null;
        }
        return true;
    }

    private boolean heat(byte[] payload) {
        if (payload.length < 2 || payload[0] < 60 || payload[0] > 100 || payload[1] < 0 || payload[1] > 10) {
            return false;
        }
        heating = payload[1] == 0 ? null : new int[]{payload[0], payload[1]};
        return true;
    }

    /**
     * One GATT connection from the app: the shadow calls it (at once, from the app's own calls) in place
     * of the app's callback; it acts as the bra and hands each callback on to the app through the looper.
     */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;
        boolean notifying;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService bra = new BluetoothGattService(BluetoothLeService.UUID_BRA_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            bra.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.UUID_BRA_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(BluetoothLeService.UUID_BRA_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            bra.addCharacteristic(notify);
            BluetoothGattService info = new BluetoothGattService(BluetoothLeService.UUID_DIS_SERVICE,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : new UUID[]{BluetoothLeService.UUID_FIRMWARE_REV, BluetoothLeService.UUID_MODEL_NUMBER,
                    BluetoothLeService.UUID_HARDWARE_REV}) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
                // the shadow answers no read of a characteristic without a value
                characteristic.setValue(deviceInfo(uuid));
                info.addCharacteristic(characteristic);
            }
            shadow.addDiscoverableService(bra);
            shadow.addDiscoverableService(info);
            shadow.allowCharacteristicNotification(notify);
            shadow.setGattCallback(this);
        }

        /** Hands a callback on to the app unless the app has closed this BluetoothGatt by then. */
        void forward(Runnable callback) {
            handler.post(() -> {
                if (!shadow.isClosed()) {
                    callback.run();
                }
            });
        }

        void reply(int cmd, int... data) {
            if (!notifying) {
                return;
            }
            byte[] frame = new byte[3 + data.length];
            frame[0] = (byte) Frame.HEAD_REPLY;
            frame[1] = (byte) cmd;
            frame[2] = (byte) data.length;
            for (int i = 0; i < data.length; i++) {
                frame[3 + i] = (byte) data[i];
            }
            forward(() -> {
                notify.setValue(frame);
                app.onCharacteristicChanged(gatt, notify, frame.clone());
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) {
                link = null;
            }
            notifying = false;
            forward(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            forward(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = deviceInfo(characteristic.getUuid());
            forward(() -> {
                characteristic.setValue(value);
                app.onCharacteristicRead(g, characteristic, value.clone(), status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            forward(() -> app.onCharacteristicWrite(g, characteristic, status));
            if (link == this && BluetoothLeService.UUID_BRA_WRITE.equals(characteristic.getUuid())) {
                received(this, value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            forward(() -> app.onDescriptorWrite(g, descriptor, status));
            if (link == this && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                reply(Cmd.FUNCTION_INFO, FUNCTIONS);
            }
        }
    }
}
