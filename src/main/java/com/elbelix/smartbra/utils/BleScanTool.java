/*
 * Singleton that scans for the connected device's upgrade-mode address, once init has stored the
 * application context. startScan takes that address from Utils.getConnectedDeviceDfuAddress and
 * scans with no filter. The callback compares each result case-insensitively, and the first match
 * stops the scan and sends a broadcast. mIsScanning guards both stopScan and the callback, so a
 * result arriving after a stop is ignored and the scanner is told to stop only once.
 */
package com.elbelix.smartbra.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.elbelix.smartbra.bluetooth.scanner.compatV18.BluetoothLeScannerCompat;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanCallback;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanSettings;

/**
 * 设备进入升级模式(0xB1)后，扫描它在升级模式下的地址（已连接地址最后一段 +1），
 * 找到后发送 com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU。超时由调用者负责。
 */
public class BleScanTool {

    private static final BleScanTool INSTANCE = new BleScanTool();

    private Context mContext;
    private boolean mIsScanning = false;
    private String mDfuAddress;

    public static BleScanTool getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context outlives any activity that calls init, so the singleton keeps no
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mContext == null || adapter == null || !adapter.isEnabled()) {
            DebugLog.e("BleScanTool: bluetooth not available");
            return;
        }
        // Any running scan is stopped first, so restarting never leaves two scans on the one
        // callback.
        stopScan();
        mDfuAddress = Utils.getConnectedDeviceDfuAddress(mContext);
        DebugLog.e("BleScanTool: 查找升级设备 " + mDfuAddress);
        // With null filters every advertising device is reported, and matching happens in the
        // callback. Low-latency mode uses more power in exchange for finding the device sooner.
        BluetoothLeScannerCompat.getScanner().startScan(null,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        mIsScanning = true;
    }

    public void stopScan() {
        if (mIsScanning) {
            mIsScanning = false;
            BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // When mDfuAddress is null, equalsIgnoreCase returns false, so no result matches.
            if (mIsScanning && result.getDevice().getAddress().equalsIgnoreCase(mDfuAddress)) {
                DebugLog.e("BleScanTool: 找到升级设备 " + mDfuAddress);
                stopScan();
                mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU"));
            }
        }
    };
}
