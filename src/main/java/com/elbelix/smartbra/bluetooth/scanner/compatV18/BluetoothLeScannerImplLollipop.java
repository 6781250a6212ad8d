/*
 * Gives each caller callback its own platform scan. startScanInternal wraps the callback in a
 * ScanCallbackWrapper inside a NativeCallback, registers the pair, and starts an unfiltered
 * platform scan with settings converted by toNativeScanSettings. The NativeCallback converts
 * platform results into this package's ScanResult and forwards single results, batches and
 * failures to the wrapper. stopScan and flushPendingScanResults look the pair up by caller
 * callback. A flush goes to the platform only when hardware batching is in use; otherwise it goes
 * to the wrapper.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API 21+：基于 android.bluetooth.le.BluetoothLeScanner。系统扫描不带过滤条件，
 * 过滤和（未使用硬件批量时的）批量上报由 ScanCallbackWrapper 完成。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BluetoothLeScannerImplLollipop extends BluetoothLeScannerCompat {

    /**
     * Keyed by the caller's callback. The value is the object handed to the platform scanner, and
     * it is needed again to stop or flush that scan.
     */
    private final Map<ScanCallback, NativeCallback> mCallbacks = new HashMap<>();

    BluetoothLeScannerImplLollipop() {
    }

    @Override
    void startScanInternal(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // A null platform scanner is reported as an error before any callback is registered.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("BT le scanner not available");
        }
        synchronized (mCallbacks) {
            if (mCallbacks.containsKey(callback)) {
                throw new IllegalArgumentException("scanner already started with given callback");
            }
            NativeCallback nativeCallback = new NativeCallback(new ScanCallbackWrapper(filters, settings, callback));
            mCallbacks.put(callback, nativeCallback);
            // Null filters make the platform report every advertiser, so any filtering falls to
            // the wrapper built from the filters list.
            scanner.startScan(null, toNativeScanSettings(settings), nativeCallback);
        }
    }

    @Override
    public void stopScan(ScanCallback callback) {
        NativeCallback nativeCallback;
        synchronized (mCallbacks) {
            nativeCallback = mCallbacks.remove(callback);
        }
        if (nativeCallback == null) {
            return;
        }
        // The wrapper is closed whether or not the platform stop below runs.
        nativeCallback.wrapper.close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The platform stop is skipped when no scanner is available or the adapter is off.
        if (scanner != null && adapter.isEnabled()) {
            scanner.stopScan(nativeCallback);
        }
    }

    @Override
    public void flushPendingScanResults(ScanCallback callback) {
        NativeCallback nativeCallback;
        synchronized (mCallbacks) {
            nativeCallback = mCallbacks.get(callback);
        }
        if (nativeCallback == null) {
            throw new IllegalArgumentException("callback not registered!");
        }
        // With hardware batching, pending results are held by the platform and arrive through
        // onBatchScanResults. Otherwise the wrapper holds the batch itself.
        if (useHardwareBatching(nativeCallback.wrapper.getScanSettings())) {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (scanner != null) {
                scanner.flushPendingScanResults(nativeCallback);
            }
        } else {
            nativeCallback.wrapper.flushPendingScanResults();
        }
    }

    android.bluetooth.le.ScanSettings toNativeScanSettings(ScanSettings settings) {
        return nativeSettingsBuilder(settings).build();
    }

    /**
     * The report delay reaches the platform only when hardware batching is used. Otherwise it is
     * 0, so each result arrives at once and any delayed batching is left to the wrapper.
     */
    android.bluetooth.le.ScanSettings.Builder nativeSettingsBuilder(ScanSettings settings) {
        return new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(settings.getScanMode())
                .setReportDelay(useHardwareBatching(settings) ? settings.getReportDelayMillis() : 0);
    }

    private static boolean useHardwareBatching(ScanSettings settings) {
        // All three conditions must hold: a positive delay, the setting enabled (its default is
        // true), and adapter support for offloaded batching. For example, a delay of 5000 on an
        // adapter without support falls back to batching in the wrapper.
        return settings.getReportDelayMillis() > 0 && settings.getUseHardwareBatchingIfSupported()
                && BluetoothAdapter.getDefaultAdapter().isOffloadedScanBatchingSupported();
    }

    private static ScanResult fromNative(android.bluetooth.le.ScanResult result) {
        // A result without a scan record gives a null ScanRecord, because parseFromBytes returns
        // null for null bytes.
        byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
        return new ScanResult(result.getDevice(), ScanRecord.parseFromBytes(bytes), result.getRssi(), result.getTimestampNanos());
    }

    private static class NativeCallback extends android.bluetooth.le.ScanCallback {
        final ScanCallbackWrapper wrapper;

        NativeCallback(ScanCallbackWrapper wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            // The platform's callbackType is dropped; only the converted result is forwarded.
            wrapper.handleScanResult(fromNative(result));
        }

        @Override
        public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
            // Each platform result is converted in order before the whole batch goes to the
            // wrapper.
            List<ScanResult> list = new ArrayList<>();
            for (android.bluetooth.le.ScanResult result : results) {
                list.add(fromNative(result));
            }
            wrapper.handleScanResults(list, true);
        }

        @Override
        public void onScanFailed(int errorCode) {
            wrapper.onScanManagerErrorCallback(errorCode);
        }
    }
}
