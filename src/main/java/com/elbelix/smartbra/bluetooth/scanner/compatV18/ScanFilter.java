/*
 * Matches scan results against an optional service UUID set through its Builder. With no UUID set,
 * every result matches, even null.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.os.ParcelUuid;

/**
 * 扫描过滤条件：按服务 UUID（为 null 时不过滤）
 */
public final class ScanFilter {

    private final ParcelUuid mServiceUuid;

    private ScanFilter(ParcelUuid serviceUuid) {
        mServiceUuid = serviceUuid;
    }

    public boolean matches(ScanResult scanResult) {
        if (mServiceUuid == null) {
            return true;
        }
        ScanRecord record = scanResult == null ? null : scanResult.getScanRecord();
        // Once a UUID is set, a result without a parsed record never matches. The UUID must equal
        // one of the service UUIDs listed in the advertisement.
        return record != null && record.getServiceUuids().contains(mServiceUuid);
    }

    public static final class Builder {
        private ParcelUuid mServiceUuid;

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            mServiceUuid = serviceUuid;
            return this;
        }

        public ScanFilter build() {
            return new ScanFilter(mServiceUuid);
        }
    }
}
