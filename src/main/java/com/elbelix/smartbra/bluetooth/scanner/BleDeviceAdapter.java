/*
 * Backs a list view of scanned devices. updateScannedDevices adds each result whose address is not
 * listed yet and whose name contains one of two markers, then sorts by signal strength and
 * refreshes the view. getView renders the stored fields and reads the mode flag that the last
 * update set to decide which names to show. Entries already in the list are not updated by later
 * scans, so a device keeps its first name and RSSI until it is removed or the list is cleared.
 */
package com.elbelix.smartbra.bluetooth.scanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleDeviceAdapter extends BaseAdapter {
    private ArrayList<BleDevice> devices;
    private LayoutInflater mInflater;
    private long lastUpdateRssiTime = 0;

    public BleDeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.devices = new ArrayList<BleDevice>();
    }

    public ArrayList<BleDevice> getDevices() {
        return devices;
    }

    /**
     * Walks the list and matches on device address; returns null when the address is not listed
     * yet.
     */
    private BleDevice findDevice(ScanResult result) {
        for (BleDevice device : devices) {
            if (result.getDevice().getAddress().equals(device.mDeviceAddress)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public BleDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever sorting or removal reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BleDevice entity = getItem(position);
        Holder viewHolder;
        // Inflates the row and caches its four text views only for a new row; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            viewHolder = new Holder();
            convertView = mInflater.inflate(R.layout.list_item_bledevice, parent, false);
            viewHolder.tv_device_name = convertView.findViewById(R.id.tv_device_name);
            viewHolder.tv_device_rssi = convertView.findViewById(R.id.tv_device_rssi);
            viewHolder.tv_device_mac = convertView.findViewById(R.id.tv_device_mac);
            viewHolder.tv_device_rel = convertView.findViewById(R.id.tv_device_rel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        // A stored name ending in eight zeros is replaced by the record's real name, so
        // "Dev_00000000" shows the real name instead. The null checks let rows without a record
        // fall back to the stored name.
        if (entity.mDeviceName != null && entity.scanResult != null && entity.scanResult.getScanRecord() != null && entity.mDeviceName.endsWith("00000000")) {
            viewHolder.tv_device_name.setText(entity.scanResult.getScanRecord().getDeviceRealName());
        } else {
            viewHolder.tv_device_name.setText(entity.mDeviceName);
        }
        viewHolder.tv_device_rssi.setText("Rssi:" + entity.mRssi);
        viewHolder.tv_device_mac.setText(entity.mDeviceAddress);
        // Power-off mode blanks the extra line; otherwise it shows the record's real name when a
        // record exists.
        if (isPoweroffMode) {
            viewHolder.tv_device_rel.setText("");
        } else {
            if (entity.scanResult != null && entity.scanResult.getScanRecord() != null) {
                viewHolder.tv_device_rel.setText(entity.scanResult.getScanRecord().getDeviceRealName());
            }
        }
        return convertView;
    }

    //清除列表
    public void clear() {
        this.devices.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry with that address. Null or empty input returns at once, and the
     * view refreshes only when an entry was removed.
     */
    public void removeByAddress(String mAddress) {
        if (TextUtils.isEmpty(mAddress)) {
            return;
        }
        BleDevice deleteDevice = null;
        for (BleDevice mDevice : devices) {
            if (mAddress.equals(mDevice.mDeviceAddress)) {
                deleteDevice = mDevice;
                break;
            }
        }
        if (deleteDevice != null) {
            this.devices.remove(deleteDevice);
            notifyDataSetChanged();
        }
    }

    public ArrayList<BleDevice> updateScannedDevices(List<ScanResult> list, boolean isPoweroffMode) {
        // Stored so that getView, which runs later, renders with the same mode this update used.
        this.isPoweroffMode = isPoweroffMode;
        for (ScanResult scanResult : list) {
            BleDevice device = findDevice(scanResult);
            if (device == null) {
                String name = scanResult.getDevice().getName();
                // Unnamed devices and names without either marker are dropped.
                if (!TextUtils.isEmpty(name) && (name.contains("Kbra") || name.contains("Lanswe"))) {
                    if (isPoweroffMode) {
                        // Power-off mode takes the device's own name and requires it to be longer
                        // than 12 characters. The other mode takes the scan record's device name
                        // and skips results that have no record.
                        if (name.length() > 12) {
                            devices.add(new BleDevice(scanResult,
                                    name,
                                    scanResult.getDevice().getAddress(),
                                    scanResult.getRssi()));
                        }
                    } else {
                        if (scanResult.getScanRecord() != null) {
                            devices.add(new BleDevice(scanResult,
                                    scanResult.getScanRecord().getDeviceName(),
                                    scanResult.getDevice().getAddress(),
                                    scanResult.getRssi()));
                        }
                    }
                }
            }
        }

        // Sorting uses BleDevice.compareTo, strongest signal first; an empty list skips the
        // refresh.
        if (devices.size() > 0) {
            Collections.sort(devices);
            notifyDataSetChanged();
        }
        // Returns the adapter's own list, so the caller sees later additions and removals.
        return devices;
    }

    private boolean isPoweroffMode = false;

    private static class Holder {
        TextView tv_device_name;
        TextView tv_device_rssi;
        TextView tv_device_mac;
        TextView tv_device_rel;
    }

}
