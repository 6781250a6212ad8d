/*
 * Immutable scan options built through Builder: scan mode, report delay, an optional scan/rest
 * power-save cycle, and the hardware batching flag. The remaining getters return fixed values, so
 * the callback type is always 1 and hardware filtering and callback types are always off. The
 * scanner implementations read these options to configure the platform scan or the legacy
 * power-save loop.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

/**
 * 扫描参数。只支持项目用到的设置，其余取固定值（回调类型 1：所有结果）。
 */
public final class ScanSettings {

    /**
     * These are passed unchanged to the platform builder by the API 21 scanner, so they must keep
     * the platform's values 0, 1 and 2.
     */
    public static final int SCAN_MODE_LOW_POWER = 0;
    public static final int SCAN_MODE_BALANCED = 1;
    public static final int SCAN_MODE_LOW_LATENCY = 2;

    private final int mScanMode;
    private final long mReportDelayMillis;
    private final long mPowerSaveScan;
    private final long mPowerSaveRest;
    private final boolean mUseHardwareBatchingIfSupported;

    private ScanSettings(Builder builder) {
        mScanMode = builder.mScanMode;
        mReportDelayMillis = builder.mReportDelayMillis;
        mPowerSaveScan = builder.mPowerSaveScan;
        mPowerSaveRest = builder.mPowerSaveRest;
        mUseHardwareBatchingIfSupported = builder.mUseHardwareBatchingIfSupported;
    }

    public int getScanMode() {
        return mScanMode;
    }

    public int getCallbackType() {
        return 1;
    }

    public long getReportDelayMillis() {
        return mReportDelayMillis;
    }

    public boolean getUseHardwareBatchingIfSupported() {
        return mUseHardwareBatchingIfSupported;
    }

    /**
     * 过滤总在软件中进行（系统扫描不带过滤条件）
     */
    public boolean getUseHardwareFilteringIfSupported() {
        return false;
    }

    public boolean getUseHardwareCallbackTypesIfSupported() {
        return false;
    }

    /**
     * 毫秒
     */
    public long getMatchLostTaskInterval() {
        // 10000 ms, which is ten seconds.
        return 10000;
    }

    /**
     * 纳秒
     */
    public long getMatchLostDeviceTimeout() {
        // The same ten seconds in nanoseconds: 10000 * 1000000 = 10^10, computed in long because
        // it exceeds the int range.
        return 10000L * 1000000L;
    }

    public boolean hasPowerSaveMode() {
        // Both intervals must be positive. The builder sets them only together through
        // setPowerSave, so they are either both zero or both positive.
        return mPowerSaveScan > 0 && mPowerSaveRest > 0;
    }

    public long getPowerSaveScan() {
        return mPowerSaveScan;
    }

    public long getPowerSaveRest() {
        return mPowerSaveRest;
    }

    public static final class Builder {
        /**
         * Defaults are low-power mode, no report delay, no power-save cycle, and hardware batching
         * allowed.
         */
        private int mScanMode = SCAN_MODE_LOW_POWER;
        private long mReportDelayMillis = 0;
        private long mPowerSaveScan = 0;
        private long mPowerSaveRest = 0;
        private boolean mUseHardwareBatchingIfSupported = true;

        public Builder setScanMode(int scanMode) {
            if (scanMode < SCAN_MODE_LOW_POWER || scanMode > SCAN_MODE_LOW_LATENCY) {
                throw new IllegalArgumentException("invalid scan mode " + scanMode);
            }
            mScanMode = scanMode;
            return this;
        }

        public Builder setReportDelay(long reportDelayMillis) {
            // Zero is accepted, and with it the API 21 scanner never uses hardware batching. Only
            // negative values are rejected.
            if (reportDelayMillis < 0) {
                throw new IllegalArgumentException("reportDelay must be > 0");
            }
            mReportDelayMillis = reportDelayMillis;
            return this;
        }

        /**
         * 只在 API 21 以下生效：扫描 scanInterval 毫秒后休息 restInterval 毫秒，循环进行
         */
        public Builder setPowerSave(long scanInterval, long restInterval) {
            // For example, setPowerSave(2000, 0) throws. A zero on either side would leave
            // hasPowerSaveMode false.
            if (scanInterval <= 0 || restInterval <= 0) {
                throw new IllegalArgumentException("scanInterval and restInterval must be > 0");
            }
            mPowerSaveScan = scanInterval;
            mPowerSaveRest = restInterval;
            return this;
        }

        public Builder setUseHardwareBatchingIfSupported(boolean use) {
            mUseHardwareBatchingIfSupported = use;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(this);
        }
    }
}
