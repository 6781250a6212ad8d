/*
 * Runs one shared legacy adapter scan for all registered callbacks. The first startScanInternal
 * starts it, and the last stopScan stops it. Each raw result is parsed once and handed to every
 * registered ScanCallbackWrapper. When the settings of the first caller ask for power saving, two
 * main-looper tasks take turns: one stops the scan for the rest period, the other restarts it for
 * the scan period, and each posts the other. The wrapper map is the shared state and is guarded by
 * locking on itself.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API 18-20：基于 BluetoothAdapter.startLeScan，自己解析广播包。
 * 设置了省电模式时，按 扫描 powerSaveScan 毫秒 / 休息 powerSaveRest 毫秒 循环。
 */
@SuppressWarnings("deprecation")
class BluetoothLeScannerImplJB extends BluetoothLeScannerCompat {

    /**
     * Holds one wrapper per caller callback. Whether the map is empty decides if the adapter scan
     * must start or stop.
     */
    private final Map<ScanCallback, ScanCallbackWrapper> mWrappers = new HashMap<>();
    private final Handler mPowerSaveHandler = new Handler(Looper.getMainLooper());
    /**
     * These durations are copied from the settings of the callback that started the scan.
     * Callbacks added later do not change them.
     */
    private long mPowerSaveScan;
    private long mPowerSaveRest;

    BluetoothLeScannerImplJB() {
    }

    @Override
    void startScanInternal(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean shouldStart;
        synchronized (mWrappers) {
            if (mWrappers.containsKey(callback)) {
                throw new IllegalArgumentException("scanner already started with given callback");
            }
            // Checked under the same lock as the insert, so only the first caller starts the
            // adapter scan.
            shouldStart = mWrappers.isEmpty();
            mWrappers.put(callback, new ScanCallbackWrapper(filters, settings, callback));
        }
        if (shouldStart) {
            if (settings.hasPowerSaveMode()) {
                mPowerSaveScan = settings.getPowerSaveScan();
                mPowerSaveRest = settings.getPowerSaveRest();
                // The first sleep is scheduled mPowerSaveScan ms out. With scan 2000 and rest
                // 8000, the adapter scans for 2 s, stops for 8 s, and repeats.
                mPowerSaveHandler.postDelayed(mPowerSaveSleepTask, mPowerSaveScan);
            }
            adapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    public void stopScan(ScanCallback callback) {
        boolean shouldStop;
        synchronized (mWrappers) {
            ScanCallbackWrapper wrapper = mWrappers.remove(callback);
            if (wrapper == null) {
                return;
            }
            wrapper.close();
            shouldStop = mWrappers.isEmpty();
        }
        if (shouldStop) {
            // Both power-save tasks are removed so neither can restart the scan after the last
            // callback leaves.
            mPowerSaveHandler.removeCallbacks(mPowerSaveSleepTask);
            mPowerSaveHandler.removeCallbacks(mPowerSaveScanTask);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The legacy stop is skipped while the adapter is off.
            if (adapter.isEnabled()) {
                adapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    @Override
    public void flushPendingScanResults(ScanCallback callback) {
        ScanCallbackWrapper wrapper;
        synchronized (mWrappers) {
            wrapper = mWrappers.get(callback);
        }
        if (wrapper == null) {
            throw new IllegalArgumentException("callback not registered!");
        }
        wrapper.flushPendingScanResults();
    }

    private final Runnable mPowerSaveSleepTask = new Runnable() {
        @Override
        public void run() {
            // Ends the scan period and posts the restart for after the rest interval.
            BluetoothAdapter.getDefaultAdapter().stopLeScan(mLeScanCallback);
            mPowerSaveHandler.postDelayed(mPowerSaveScanTask, mPowerSaveRest);
        }
    };

    private final Runnable mPowerSaveScanTask = new Runnable() {
        @Override
        public void run() {
            // Starts a new scan period and schedules the next sleep, keeping the cycle going until
            // stopScan removes both tasks.
            BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
            mPowerSaveHandler.postDelayed(mPowerSaveSleepTask, mPowerSaveScan);
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The timestamp is taken on arrival because the legacy callback provides none. A null
            // scanRecord yields a null ScanRecord.
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
            // Iterates under the lock so a concurrent start or stop cannot change the map during
            // the loop.
            synchronized (mWrappers) {
                for (ScanCallbackWrapper wrapper : mWrappers.values()) {
                    wrapper.handleScanResult(result);
                }
            }
        }
    };
}
