/*
 * Empty default callbacks for single results, batches and failures, so a subclass overrides only
 * the ones it needs.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import java.util.List;

/**
 * 扫描结果回调。callbackType: 1 所有结果, 2 首次发现, 4 丢失
 */
public abstract class ScanCallback {

    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
