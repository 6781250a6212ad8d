/*
 * Extends the API 21 scanner by also passing the callback type from the settings into the platform
 * scan settings. ScanSettings fixes that type at 1, so the platform reports every matching result.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * API 23+：系统扫描参数还带上回调类型
 */
@TargetApi(Build.VERSION_CODES.M)
class BluetoothLeScannerImplMarshmallow extends BluetoothLeScannerImplLollipop {

    BluetoothLeScannerImplMarshmallow() {
    }

    @Override
    android.bluetooth.le.ScanSettings toNativeScanSettings(ScanSettings settings) {
        return nativeSettingsBuilder(settings)
                .setCallbackType(settings.getCallbackType())
                .build();
    }
}
