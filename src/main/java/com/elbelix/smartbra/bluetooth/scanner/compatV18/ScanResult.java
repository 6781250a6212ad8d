/*
 * Holds one scan hit (device, parsed record, signal strength and timestamp) and carries it across
 * a Parcel. Writing stores the raw advertisement bytes and both names. Reading re-parses the bytes
 * and then reapplies the names, because parsing alone yields only the advertised name and no real
 * name. The field order in writeToParcel and the Parcel constructor must stay identical.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条扫描结果。打包时带上 ScanRecord 改写过的显示名和原始名。
 */
public final class ScanResult implements Parcelable {

    private final BluetoothDevice mDevice;
    private final ScanRecord mScanRecord;
    private final int mRssi;
    private final long mTimestampNanos;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, long timestampNanos) {
        mDevice = device;
        mScanRecord = scanRecord;
        mRssi = rssi;
        mTimestampNanos = timestampNanos;
    }

    private ScanResult(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // The record is rebuilt from its raw bytes rather than written as an object. Null bytes
        // give a null record.
        mScanRecord = ScanRecord.parseFromBytes(in.createByteArray());
        String deviceName = in.readString();
        String deviceRealName = in.readString();
        // Both names are read even without a record so the following int and long stay aligned.
        // Without a record they are then dropped.
        if (mScanRecord != null) {
            mScanRecord.setDeviceName(deviceName);
            mScanRecord.setDeviceRealName(deviceRealName);
        }
        mRssi = in.readInt();
        mTimestampNanos = in.readLong();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        // Each record-dependent field is written as null when there is no record, keeping the same
        // slot order that the reader expects.
        dest.writeByteArray(mScanRecord == null ? null : mScanRecord.getBytes());
        dest.writeString(mScanRecord == null ? null : mScanRecord.getDeviceName());
        dest.writeString(mScanRecord == null ? null : mScanRecord.getDeviceRealName());
        dest.writeInt(mRssi);
        dest.writeLong(mTimestampNanos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
