/*
 * Holds one GATT connection to a bra device for bound clients and runs every characteristic read,
 * write and descriptor write through a single queue, so only one such request is outstanding at a
 * time. connect replaces any earlier connection, and each callback is posted to the main looper
 * and ignored unless its gatt is still the current one. A finished read, write or descriptor write
 * starts the next queued operation, and results leave the service only as broadcasts. In shutdown
 * mode a successful notification enable sends a power-off command, and the disconnect that follows
 * broadcasts a request to move on to the next device.
 */
package com.elbelix.smartbra.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.protocol.OffProtocol;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.UartLogUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 与文胸的 BLE 连接（GATT）服务。协议见 README.md。
 * GATT 操作排队逐个执行，结果以 com.smrtbr.bluetooth.le.ACTION_* 广播发出。
 */
public class BluetoothLeService extends Service {

    /**
     * The first three belong to the bra's own service: commands are written to one and replies
     * arrive as notifications on another. The rest are the standard CCCD and Device Information
     * service ones.
     */
    public static final UUID UUID_BRA_SERVICE = UUID.fromString("7a6b0001-3c5d-4e8f-9a1b-2c3d4e5f6a7b");
    public static final UUID UUID_BRA_WRITE = UUID.fromString("7a6b0002-3c5d-4e8f-9a1b-2c3d4e5f6a7b");
    public static final UUID UUID_BRA_NOTIFY = UUID.fromString("7a6b0003-3c5d-4e8f-9a1b-2c3d4e5f6a7b");
    public static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_DIS_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_FIRMWARE_REV = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HARDWARE_REV = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * Every result goes out through sendBroadcast under these actions; DATA_AVAILABLE and the four
     * device-info actions carry the raw bytes under EXTRA_DATA.
     */
    public static final String ACTION_GATT_CONNECTED = "com.smrtbr.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.smrtbr.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.smrtbr.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.smrtbr.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_FIREWARE_REVERSION_AVAILABLE = "com.smrtbr.bluetooth.le.ACTION_FIREWARE_REVERSION_AVAILABLE";
    public static final String ACTION_MODEL_NUM_AVAILABLE = "com.smrtbr.bluetooth.le.ACTION_MODEL_NUM_AVAILABLE";
    public static final String ACTION_HARDWARE_VERSION_AVAILABLE = "com.smrtbr.bluetooth.le.ACTION_HARDWARE_VERSION_AVAILABLE";
    public static final String ACTION_MANUFACTURER_NAME_AVAILABLE = "com.smrtbr.bluetooth.le.ACTION_MANUFACTURER_NAME_AVAILABLE";
    public static final String EXTRA_DATA = "com.smrtbr.bluetooth.le.EXTRA_DATA";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Main-looper handler that every GATT callback below is re-posted through, so the queue code
     * in those callbacks runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Pending GATT operations in order. An operation is removed as it starts, so the one in flight
     * is no longer in the list.
     */
    private final LinkedList<GattOperation> mQueue = new LinkedList<>();
    /**
     * True while a started operation is waiting for its callback. enqueue starts work at once only
     * when this is false.
     */
    private boolean mBusy = false;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * 批量关机模式下已发送关机命令，等待设备断开
     */
    private boolean mPoweringOff = false;

    /**
     * start returns whether the stack accepted the request. On false, nextOperation discards it
     * and tries the next one.
     */
    private interface GattOperation {
        boolean start(BluetoothGatt gatt);
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once no client is bound any more, so the connection lives only as long as
        // some client is bound.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must succeed before connect. It returns false when there is no Bluetooth manager or adapter,
     * and connect then refuses every address.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            DebugLog.e("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // The earlier gatt is closed and its queue dropped, so its late callbacks fail the gatt ==
        // mBluetoothGatt checks. The shutdown flag is reset for the new device.
        close();
        mPoweringOff = false;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // From API 23 the LE transport is requested explicitly. autoConnect false asks for a
        // direct attempt rather than a background one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
        DebugLog.e("connect gatt: " + address);
        // True only means the request was made. The outcome arrives later as ACTION_GATT_CONNECTED
        // or ACTION_GATT_DISCONNECTED.
        return mBluetoothGatt != null;
    }

    /**
     * 断开连接。notify 为 true 时发出 ACTION_GATT_DISCONNECTED（主动断开，由界面决定是否重连），
     * 为 false 时静默关闭（重连前或连接超时）。
     */
    public void disconnect(boolean notify) {
        close();
        if (notify) {
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
        }
    }

    public void close() {
        // Clearing the queue and the busy flag here means a later connection starts with an empty
        // queue.
        mQueue.clear();
        mBusy = false;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // Clearing the field makes any callbacks still posted for this gatt fail the identity
            // checks.
            mBluetoothGatt = null;
        }
    }

    public boolean enableNotify(final boolean enable) {
        final BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_BRA_SERVICE, UUID_BRA_NOTIFY);
        // setCharacteristicNotification only changes local delivery; the device is told through
        // the CCCD write queued below. A true result means the write was queued, not that it
        // succeeded, and its completion runs onNotifyEnabled.
        if (characteristic == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CCCD);
        if (descriptor == null) {
            return false;
        }
        enqueue(new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                // The value is set inside start, just before the write, so a queued enable and a
                // queued disable on the same descriptor each send their own value.
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        });
        return true;
    }

    public void writeCharacteristic(final byte[] value) {
        final BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_BRA_SERVICE, UUID_BRA_WRITE);
        if (characteristic == null || value == null) {
            DebugLog.e("write characteristic not found");
            return;
        }
        // Logged when queued, not when actually sent.
        UartLogUtil.recordWrite("write", value);
        enqueue(new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                characteristic.setValue(value);
                // The default write type asks for a response, so onCharacteristicWrite follows and
                // advances the queue.
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    /**
     * 依次读取固件版本、设备编码(model number)、硬件版本、制造商名
     */
    public void readDeviceInfo() {
        // Each characteristic that exists is queued as its own read and missing ones are skipped,
        // so fewer than four info broadcasts may arrive.
        for (UUID uuid : new UUID[]{UUID_FIRMWARE_REV, UUID_MODEL_NUMBER, UUID_HARDWARE_REV, UUID_MANUFACTURER_NAME}) {
            final BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_DIS_SERVICE, uuid);
            if (characteristic != null) {
                enqueue(new GattOperation() {
                    @Override
                    public boolean start(BluetoothGatt gatt) {
                        return gatt.readCharacteristic(characteristic);
                    }
                });
            }
        }
    }

    /**
     * Also false when there is no gatt or the information service isn't found.
     */
    public boolean isHaveHardwareVChar() {
        return getCharacteristic(UUID_DIS_SERVICE, UUID_HARDWARE_REV) != null;
    }

    /**
     * Null when there is no connection, services aren't discovered yet, or the characteristic is
     * absent. Each caller skips its operation on null.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID charUuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(charUuid);
    }

    private void enqueue(GattOperation operation) {
        mQueue.add(operation);
        // Only an idle queue is started here. While busy, the pending callback's nextOperation
        // picks this operation up.
        if (!mBusy) {
            nextOperation();
        }
    }

    private void nextOperation() {
        // Runs when the previous operation has finished. A rejected start is discarded and the
        // loop moves on, so one refused request can't stall the queue. With no gatt the loop stops
        // and the items stay until close clears them.
        mBusy = false;
        while (!mQueue.isEmpty() && mBluetoothGatt != null) {
            if (mQueue.poll().start(mBluetoothGatt)) {
                mBusy = true;
                return;
            }
        }
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(String action, byte[] data) {
        sendBroadcast(new Intent(action).putExtra(EXTRA_DATA, data));
    }

    private void onConnectionState(BluetoothGatt gatt, int newState) {
        // Ignore state changes from a gatt that has since been closed or replaced.
        if (gatt != mBluetoothGatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            DebugLog.e("Connected to GATT server.");
            broadcastUpdate(ACTION_GATT_CONNECTED);
            // Discovery starts right after connecting. Its success is broadcast as
            // ACTION_GATT_SERVICES_DISCOVERED, and only after that can getCharacteristic find
            // anything.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            DebugLog.e("Disconnected from GATT server.");
            // The gatt is released and the queue cleared before any receiver hears of the
            // disconnect.
            close();
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
            // A disconnect after the power-off command ends one device of the batch shutdown. The
            // flag is cleared first, so this disconnect advances the batch only once.
            if (mPoweringOff) {
                mPoweringOff = false;
                sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_SHUTDOWN_NEXT_DEVICE"));
            }
        }
    }

    private void onNotifyEnabled(BluetoothGattDescriptor descriptor) {
        // Only a successful write of the enable value counts, so disabling notifications in
        // shutdown mode sends nothing.
        if (SmartBraApp.getApp().isShutdownMode
                && Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
            DebugLog.e("批量关机：发送关机命令");
            // Set before the write so that the disconnect the power-off causes is recognised in
            // onConnectionState.
            mPoweringOff = true;
            // The command joins the queue behind whatever is already pending.
            writeCharacteristic(new OffProtocol(this).makeCmd());
            sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_POWEROFFING"));
        }
    }

    private void onRead(UUID uuid, byte[] value) {
        if (UUID_FIRMWARE_REV.equals(uuid)) {
            broadcastUpdate(ACTION_FIREWARE_REVERSION_AVAILABLE, value);
        } else if (UUID_MODEL_NUMBER.equals(uuid)) {
            broadcastUpdate(ACTION_MODEL_NUM_AVAILABLE, value);
        } else if (UUID_HARDWARE_REV.equals(uuid)) {
            broadcastUpdate(ACTION_HARDWARE_VERSION_AVAILABLE, value);
        } else if (UUID_MANUFACTURER_NAME.equals(uuid)) {
            broadcastUpdate(ACTION_MANUFACTURER_NAME_AVAILABLE, value);
        }
    }

    /**
     * 回调在 Binder 线程，统一转到主线程处理
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            DebugLog.e("onConnectionStateChange status:" + status + ",newState:" + newState);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(gatt, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
                    } else {
                        DebugLog.e("onServicesDiscovered received: " + status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // On this older callback the value is read from the characteristic object, which a
            // later read can overwrite. A copy, or an empty array for null, is passed to the
            // value-taking overload so both paths behave the same.
            onCharacteristicRead(gatt, characteristic, value == null ? new byte[0] : value.clone(), status);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    // A failed read produces no broadcast but still advances the queue.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onRead(characteristic.getUuid(), value);
                    }
                    nextOperation();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The write status is not checked, so the next operation runs whether or not
                    // the write succeeded.
                    if (gatt == mBluetoothGatt) {
                        nextOperation();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    // A failed descriptor write skips the shutdown step but still advances the
                    // queue.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onNotifyEnabled(descriptor);
                    }
                    nextOperation();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(gatt, characteristic, value == null ? new byte[0] : value.clone());
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final byte[] value) {
            // Logged on the binder thread before the identity check, so notifications from a
            // replaced gatt are still logged.
            UartLogUtil.recordWrite("notify", value);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt) {
                        broadcastUpdate(ACTION_DATA_AVAILABLE, value);
                    }
                }
            });
        }
    };
}
