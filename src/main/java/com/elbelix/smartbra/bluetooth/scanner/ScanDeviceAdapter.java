/*
 * Builds the sectioned list for a BLE scan screen, where each row is a DeviceType holding a title,
 * a section type and an optional ScanResult. initial() seeds the paired row and an empty nearby
 * placeholder. updatePairDevice fills the paired row. updateNearbyDevices fills the placeholder or
 * appends rows, then sorts and refreshes. findDevice both rejects duplicates by MAC address and
 * refreshes stored results, and the devices list shadows every shown result so its size can label
 * the nearby header. Taps on a device row or the feedback link go to the listener set through
 * setOnScanListener.
 */
package com.elbelix.smartbra.bluetooth.scanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.adapter.base.AbstractAdapter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanRecord;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.DeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ScanDeviceAdapter extends AbstractAdapter<DeviceType> {
	private Context mContext;
	/**
	 * Every ScanResult placed in a row, the paired one included, so its size counts both sections.
	 */
	private ArrayList<ScanResult> devices;
	private LayoutInflater mInflater;
	private ScanCompatDialog.OnScanListener onScanListener;
	/**
	 * Shared by all addresses, so at most one stored result is refreshed per 2000 ms overall;
	 * starting at 0 lets the first match refresh at once.
	 */
	private long lastUpdateRssiTime = 0;
	private boolean scanning = true;
	private Resources res;
	/**
	 * Read once at construction and used only by the sort comparator, so clear() does not re-read
	 * them.
	 */
	private String bindDeviceAddr;
	private boolean isBindDevice;

	public ScanDeviceAdapter(Context context) {
		super(context);
		res = context.getResources();
		mInflater = LayoutInflater.from(context);
		// Must run after res is assigned, because initial() reads its titles from res.
		initial();
		mContext = context;
		devices = new ArrayList<ScanResult>();
		isBindDevice = PreferUtils.hasBindDevice(mContext);
		bindDeviceAddr = PreferUtils.getConnectedDevice(context);
		DebugLog.e("isBindDevice:" + isBindDevice + ",bindDeviceAddr:" + bindDeviceAddr);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View view;
		final DeviceType deviceType = getItem(position);
		if (convertView == null) {
			holder = new Holder();
			view = mInflater.inflate(R.layout.list_item_ble_device_type, parent, false);
			holder.title = (TextView) view.findViewById(R.id.device_type);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			holder.feedBack = (TextView) view.findViewById(R.id.tv_feedback);
			holder.deviceName = (TextView) view.findViewById(R.id.device_name);
			holder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
			holder.deviceMac = (TextView) view.findViewById(R.id.device_address);
			holder.deviceDist = (TextView) view.findViewById(R.id.device_dist);
			holder.deviceRealName=(TextView)view.findViewById(R.id.device_realname);
			holder.typeLayout = view.findViewById(R.id.type_layout);
			holder.infolayout = view.findViewById(R.id.info_layout);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		// show the section header for the first item and whenever the type changes
		if (position == 0)
		{
			holder.typeLayout.setVisibility(View.VISIBLE);
		} else {
			DeviceType compare = getItem(position - 1);
			if (compare.type != getItem(position).type)
			{
				holder.typeLayout.setVisibility(View.VISIBLE);
			} else {
				holder.typeLayout.setVisibility(View.GONE);
			}
		}

		// Row 1 is the first nearby row, since the single paired row always sorts first, so the
		// feedback link and spinner sit under the nearby header.
		if (position != 1)
		{
			holder.feedBack.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		} else {

			holder.feedBack.setVisibility(View.VISIBLE);
			holder.feedBack.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.feedBack.setText(res.getString(R.string.help_and_feedback));
			if (scanning) {
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
			}
		}

		if (deviceType.device != null)
		{
			holder.infolayout.setVisibility(View.VISIBLE);
			// A scan-record name ending in "00000000" is replaced by the real name. Both names get
			// the same "Lanswe" to "Kbra" substitution. A name missing from the record (or no
			// record at all) shows as the device's own name.
			ScanRecord record = deviceType.device.getScanRecord();
			if(record != null && record.getDeviceName() != null
					&& record.getDeviceName().endsWith("00000000")){
				holder.deviceName.setText(shownName(deviceType.device, record.getDeviceRealName()));
			}else {
				holder.deviceName.setText(shownName(deviceType.device, record == null ? null : record.getDeviceName()));
			}
			holder.deviceRssi.setText("Rssi: " + deviceType.device.getRssi());
			// Distance is derived from RSSI by Utils and shown with one decimal; Locale.US keeps a
			// dot as the separator on every device locale.
			holder.deviceDist.setText(String.format(Locale.US, "Dist: %.1f", Utils.calcDistByRssi(deviceType.device.getRssi())));
			holder.deviceMac.setText(deviceType.device.getDevice().getAddress());
			holder.deviceRealName.setText(shownName(deviceType.device, record == null ? null : record.getDeviceRealName()));
		} else {
			holder.infolayout.setVisibility(View.GONE);
		}

		// Listeners are set again on each bind because views are recycled; each closure captures
		// this position's row, and on the empty placeholder the info layout is hidden.
		holder.infolayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onScanListener != null) {
					onScanListener.onDeviceChoosed(deviceType.device);
				}
			}
		});

		holder.feedBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onScanListener != null) {
					onScanListener.onFeedback();
				}
			}
		});

		if (deviceType.type == DeviceType.NEARBY_DEVICE) {
			// The count is devices.size(), which also includes a result added by updatePairDevice.
			holder.title.setText(String.format(res.getString(R.string.paired_device_count), deviceType.title, devices.size()));
		} else {
			holder.title.setText(deviceType.title);
		}

		return view;
	}

	/**
	 * A result is taken only if its address is not already shown and its device name is non-empty
	 * and contains "dfn", "DFU", "bra", "answe" or "smart"; "smartbra" is taken, "Phone" is
	 * skipped. The findDevice check may refresh an existing row as a side effect.
	 */
	void updateNearbyDevices(List<ScanResult> filterdevices) {
		for (ScanResult scanResult : filterdevices) {
			if (findDevice(scanResult) == null && !TextUtils.isEmpty(scanResult.getDevice().getName())) {
				if (scanResult.getDevice().getName().contains("dfn") || scanResult.getDevice().getName().contains("DFU")
						|| !TextUtils.isEmpty(scanResult.getDevice().getName())
						&& (scanResult.getDevice().getName().contains("bra") || scanResult.getDevice().getName().contains("answe") || scanResult.getDevice().getName().contains("smart"))) {
					devices.add(scanResult);
					Log.e("444", "\u8bbe\u5907\u6570\u91cf:" + devices.size());
					// Row 1 is the placeholder until it gets a device; later results are appended
					// as new nearby rows.
					if (getItem(1).device != null) {
						DeviceType newlyAdd = new DeviceType();
						newlyAdd.title = res.getString(R.string.nearby_device);
						newlyAdd.type = DeviceType.NEARBY_DEVICE;
						newlyAdd.device = scanResult;
						addData2(newlyAdd);
					} else {
						getItem(1).device = scanResult;
					}
				} else {
					continue;
				}
			}
		}

		// Sorting only runs when the batch had entries, even if none were new, so refreshed RSSI
		// values reorder the list.
		if (filterdevices.size() > 0) {
			try {
				Collections.sort(getData(), new Comparator<DeviceType>() {
					@Override
					public int compare(DeviceType lhs, DeviceType rhs) {
						// The paired row comes first. Among nearby rows the empty placeholder leads,
						// then the bound device, then the rest by signal strength.
						if ((lhs.type == DeviceType.BOUNDED_DEVICE) || (rhs.type == DeviceType.BOUNDED_DEVICE)) {
							if (lhs.type == rhs.type)
								return 0;
							else
								return lhs.type == DeviceType.BOUNDED_DEVICE ? -1 : 1;
						}

						if ((lhs.device != null) && (rhs.device != null)) {
							if (isBindDevice && (lhs.device.getDevice().getAddress().equals(bindDeviceAddr) || rhs.device.getDevice().getAddress().equals
									(bindDeviceAddr))) {
								if (lhs.device.getDevice().getAddress().equals(rhs.device.getDevice().getAddress()))
									return 0;
								else
									return lhs.device.getDevice().getAddress().equals(bindDeviceAddr) ? -1 : 1;
							} else
								return rhs.device.getRssi() - lhs.device.getRssi();
						} else {
							if (lhs.device == rhs.device)
								return 0;
							return lhs.device == null ? -1 : 1;
						}
					}
				});
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Linear search by MAC address over all rows. On a match it returns the argument itself, not
	 * the stored result, and replaces the stored one in both the row and devices only when 2000 ms
	 * have passed since the last replacement.
	 */
	private ScanResult findDevice(ScanResult find) {
		for (DeviceType scanDevice : getData()) {
			if ((scanDevice.device != null) && (scanDevice.device.getDevice().getAddress().equals(find.getDevice().getAddress()))) {
				if (System.currentTimeMillis() - lastUpdateRssiTime >= 2000) {
					devices.remove(scanDevice.device);
					devices.add(find);
					scanDevice.device = find;
					lastUpdateRssiTime = System.currentTimeMillis();
				}

				return find;
			}
		}

		return null;
	}

	/**
	 * The record's name with "Lanswe" shown as "Kbra"; without one, the device's own name.
	 */
	private static String shownName(ScanResult result, String recordName) {
		String name = recordName != null ? recordName : result.getDevice().getName();
		// With both names null the label is empty; "Lanswe01" is shown as "Kbra01".
		return name == null ? "" : name.replace("Lanswe", "Kbra");
	}

	/**
	 * Redraws so row 1 shows or hides its spinner at once.
	 */
	public void setScanState(boolean scaning) {
		this.scanning = scaning;
		notifyDataSetChanged();
	}

	private static class Holder {
		TextView title;
		ProgressBar progressBar;
		TextView feedBack;
		TextView deviceName;
		TextView deviceMac;
		TextView deviceDist;
		TextView deviceRealName;
		TextView deviceRssi;
		View typeLayout;
		View infolayout;
	}

	/**
	 * Returns the list to the two empty seed rows; lastUpdateRssiTime and the bound-device fields
	 * are kept.
	 */
	public void clear() {
		devices.clear();
		initial();
		notifyDataSetChanged();
	}

	public void setOnScanListener(ScanCompatDialog.OnScanListener onScanListener) {
		this.onScanListener = onScanListener;
	}

	/**
	 * Replaces all data with the paired row at index 0 and the nearby placeholder at index 1;
	 * getView, updateNearbyDevices and updatePairDevice index these rows directly.
	 */
	private void initial() {
		ArrayList<DeviceType> data = new ArrayList<DeviceType>();
		DeviceType paired_device = new DeviceType();
		paired_device.title = res.getString(R.string.paired_device);
		paired_device.type = DeviceType.BOUNDED_DEVICE;

		DeviceType nearby_device = new DeviceType();
		nearby_device.title = res.getString(R.string.nearby_device);
		nearby_device.type = DeviceType.NEARBY_DEVICE;

		data.add(paired_device);
		data.add(nearby_device);

		setDatas(data);
	}

	/**
	 * Row 0 is set only for an address not already shown, and nothing is redrawn here, so the
	 * change appears on the next notifyDataSetChanged.
	 */
	public void updatePairDevice(ScanResult device) {
		if (findDevice(device) == null) {
			getItem(0).device = device;
			devices.add(device);
		}
	}
}
