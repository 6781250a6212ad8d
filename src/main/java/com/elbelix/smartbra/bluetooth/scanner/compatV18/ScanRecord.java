/*
 * Parses a raw BLE advertisement into its name, manufacturer data keyed by company ID, and service
 * UUIDs, and keeps the raw bytes alongside. parseFromBytes walks the length-type-data structures
 * in order. It stops at a zero length, at a structure that runs past the buffer, or at any
 * exception, and returns whatever it gathered before that point. The display and real names can be
 * changed after parsing, and ScanResult carries both through a parcel.
 */
package com.elbelix.smartbra.bluetooth.scanner.compatV18;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 广播数据。deviceName 为显示名（可改写为 "前缀_设备编码"），deviceRealName 为原始广播名。
 */
public final class ScanRecord {

    /**
     * Tail of the Bluetooth base UUID. A 16-bit UUID fills the leading eight hex digits, so 0x180D
     * becomes 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private static final String BASE_UUID_TAIL = "-0000-1000-8000-00805f9b34fb";

    private final byte[] mBytes;
    private final SparseArray<byte[]> mManufacturerSpecificData;
    private final List<ParcelUuid> mServiceUuids;
    private String mDeviceName;
    /**
     * Never set by parsing; it stays null until setDeviceRealName is called.
     */
    private String mDeviceRealName;

    private ScanRecord(byte[] bytes, SparseArray<byte[]> manufacturerData, List<ParcelUuid> serviceUuids, String deviceName) {
        mBytes = bytes;
        mManufacturerSpecificData = manufacturerData;
        mServiceUuids = serviceUuids;
        mDeviceName = deviceName;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }

    /**
     * True only for a non-null map with at least one entry. Parsed records always have a map,
     * though it may be empty.
     */
    public boolean isHaveManufacturerSpecificData() {
        return mManufacturerSpecificData != null && mManufacturerSpecificData.size() > 0;
    }

    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceRealName() {
        return mDeviceRealName;
    }

    public void setDeviceRealName(String deviceRealName) {
        mDeviceRealName = deviceRealName;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * 解析广播包的 AD 结构：[长度][类型][数据...]，取名称(0x08/0x09)、厂商数据(0xFF，前 2 字节为小端厂商 ID)
     * 和服务 UUID(0x02/0x03 16 位，0x06/0x07 128 位)。格式错误时保留已解析的部分。
     */
    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        String name = null;
        int i = 0;
        try {
            while (i < bytes.length) {
                int length = bytes[i] & 0xff;
                // The length byte counts the type byte plus the data. For example, 02 01 06 spans
                // three bytes and needs i + 3 <= bytes.length.
                if (length == 0 || i + 1 + length > bytes.length) {
                    break; // end, or a structure cut short (copyOfRange would pad it with zeros)
                }
                int type = bytes[i + 1] & 0xff;
                // The data runs from after the type byte to the end of the structure, so a length
                // of 1 gives an empty array.
                byte[] data = Arrays.copyOfRange(bytes, i + 2, i + 1 + length);
                switch (type) {
                    case 0x08:
                    case 0x09:
                        // A later name structure replaces an earlier one, whether it is the short
                        // or the complete name.
                        name = new String(data, "UTF-8");
                        break;
                    case 0xff:
                        // The company ID is little-endian, so data 34 12 AA BB stores {AA, BB}
                        // under key 0x1234. A repeated ID replaces the earlier entry. Fewer than
                        // two data bytes throw, which ends the parse with what was already
                        // gathered.
                        manufacturerData.put(((data[1] & 0xff) << 8) | (data[0] & 0xff), Arrays.copyOfRange(data, 2, data.length));
                        break;
                    case 0x02:
                    case 0x03:
                        for (int j = 0; j + 1 < data.length; j += 2) {
                            // Each pair is little-endian, so 0D 18 gives 0000180d plus the base
                            // tail. An odd trailing byte is ignored.
                            serviceUuids.add(ParcelUuid.fromString(String.format("%08x", ((data[j + 1] & 0xff) << 8) | (data[j] & 0xff)) + BASE_UUID_TAIL));
                        }
                        break;
                    case 0x06:
                    case 0x07:
                        for (int j = 0; j + 15 < data.length; j += 16) {
                            long lsb = 0, msb = 0;
                            // Reading bytes 7..0 and 15..8 in reverse turns the little-endian 16
                            // bytes into the two big-endian halves that UUID expects. The last
                            // byte of each block becomes the top byte of msb.
                            for (int k = 7; k >= 0; k--) {
                                lsb = (lsb << 8) | (data[j + k] & 0xff);
                                msb = (msb << 8) | (data[j + 8 + k] & 0xff);
                            }
                            serviceUuids.add(new ParcelUuid(new UUID(msb, lsb)));
                        }
                        break;
                    default:
                        break;
                }
                // Skips the length byte plus length more bytes to reach the next structure.
                i += length + 1;
            }
        } catch (Exception e) {
            // 数据不完整，保留已解析的部分
        }
        // Unknown types are skipped. The record keeps the array it was given, not a copy.
        return new ScanRecord(bytes, manufacturerData, serviceUuids, name);
    }
}
