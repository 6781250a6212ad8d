/*
 * Shows a dialog that scans for nearby devices and lists them through ScanDeviceAdapter. Showing
 * the dialog clears the list and starts a scan. The scan button toggles scanning, and dismissing
 * the dialog cancels the timer and stops the scan. Before each batch of results reaches the
 * adapter, its display names are derived from manufacturer data. The connected device, if there is
 * one, gets the same renaming and goes to the adapter as the paired device. A scan stops by itself
 * after one minute.
 */
package com.elbelix.smartbra.bluetooth.scanner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.BluetoothLeScannerCompat;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanCallback;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanFilter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanRecord;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanSettings;
import com.elbelix.smartbra.dialog.BaseDarkBlurDialog;
import com.elbelix.smartbra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScanCompatDialog extends BaseDarkBlurDialog implements View.OnClickListener {
    /**
     * Must be an Activity, because onCreate casts it to size the window.
     */
    private Context mContext;
    private View content;
    private OnScanListener onScanListener;
    private ScanDeviceAdapter scanDeviceTypeAdapter;
    private TextView scan;

    /**
     * Also hands the listener to the adapter, which exists from the constructor, so this works
     * before the dialog is shown.
     */
    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
        scanDeviceTypeAdapter.setOnScanListener(onScanListener);
    }
    /**
     * The view and adapter are built here, so setOnScanListener and clear can be called before the
     * dialog is first shown; onCreate only attaches the view.
     */
    public ScanCompatDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        mContext = context;
        content = View.inflate(context, R.layout.dialog_scan_device, null);
        ListView lv_device_type = content.findViewById(R.id.device_type_list);
        scan = content.findViewById(R.id.scan_btn);
        scanDeviceTypeAdapter = new ScanDeviceAdapter(context);
        lv_device_type.setAdapter(scanDeviceTypeAdapter);
        content.findViewById(R.id.cancel).setOnClickListener(this);
        scan.setOnClickListener(this);
    }

    @Override
    public void show() {
        // clear runs before startScan. If a scan is still marked as running, startScan stops it
        // instead of starting a new one.
        super.show();
        clear();
        startScan();
    }

    @Override
    public void dismiss() {
        // Cancelling the pending stop keeps the timer from firing after the dialog is gone;
        // stopScan does nothing if no scan runs.
        super.dismiss();
        mHandler.removeCallbacks(runnable);
        stopScan();
    }

    public void clear() {
        scanDeviceTypeAdapter.clear();
    }

    /**
     * true shows the stop label while scanning, false the start label; the adapter gets the same
     * state.
     */
    private void setScanState(boolean state) {
        scan.setText(state ? getContext().getResources().getString(R.string.text_stop_searching) : getContext().getResources().getString(R.string.text_star_searching));
        scanDeviceTypeAdapter.setScanState(state);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (onScanListener != null) {
                    onScanListener.onCancel();
                }
                dismiss();
                break;
            // The same button starts and stops, because startScan toggles on mIsScanning; the
            // listener hears of every press either way.
            case R.id.scan_btn:
                startScan();
                if (onScanListener != null) {
                    onScanListener.onSwitchScanState();
                }
                break;
        }
    }
    
    /**
     * onCancel comes from the cancel button before dismissing, and onSwitchScanState after each
     * scan button press. The other two are only passed to the adapter and are not called in this
     * class.
     */
    public interface OnScanListener {
        void onFeedback();
        void onCancel();
        void onDeviceChoosed(ScanResult device);
        void onSwitchScanState();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // Window sizing needs the Activity passed to the constructor; any other Context makes this
        // cast fail.
        Utils.setDialogAttributes((Activity) mContext, this, 0.8f, 0.45f, Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 1 * 60 * 1000 = 60,000 ms, the delay after which the runnable stops a scan that is still
     * running.
     */
    private static final long RELEASE_SEARCH_DURATION = 1 * 60 * 1000;
    private static final long FACTORY_SEARCH_DURATION = 10 * 60 * 1000;
    private final Handler mHandler = new Handler();
    /**
     * Per-dialog scan flag, kept apart from the static flag in FindDeviceService.
     */
    private boolean mIsScanning = false;
    /**
     * Checks the flag, so after a manual stop before the minute is up this does nothing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mIsScanning) {
                stopScan();
            }
        }
    };

    /**
     * Toggles: while scanning it stops. Otherwise it clears the list, starts a batched scan, adds
     * the connected device and arms the one-minute stop.
     */
    private void startScan() {
        if (mIsScanning) {
            setScanState(false);
            stopScan();
        } else {
            scanDeviceTypeAdapter.clear();
            setScanState(true);
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setPowerSave(10000, 3000)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setServiceUuid(null)
                    .build();
            filters.add(scanFilter);
            // Stopping with this callback first clears any scan still registered with it.
            scanner.stopScan(scanCallback);
            scanner.startScan(filters, settings, scanCallback);

            mIsScanning = true;
            // Runs only when the app reports a connection and holds a device object. The connected
            // device's scan record is renamed in place, the same way as batch results, and then
            // passed to the adapter.
            if (SmartBraApp.getApp().bleConnectState &&  SmartBraApp.getApp().getConnectedDevice() != null){
                ScanRecord scanRecord = SmartBraApp.getApp().getConnectedDevice().getScanRecord();
                if (scanRecord != null && scanRecord.isHaveManufacturerSpecificData()) {
                    String manufacturerFlag = DataConverter.hexStringToString(DataConverter.bytesToHexString(scanRecord.getManufacturerSpecificData().valueAt(0)), 2);
                    if (!TextUtils.isEmpty(scanRecord.getDeviceName())) {
                        // Keeps the text before the first underscore and appends the flag, so
                        // "Dev_AB" with flag "XY" becomes "Dev_XY". Repeating this on a later
                        // start gives the same name. Unlike the batch path, the real name is not
                        // set here.
                        scanRecord.setDeviceName(scanRecord.getDeviceName().split("_")[0] + "_" + manufacturerFlag);
                    } else{
                        scanRecord.setDeviceName("Lanswe" + "_" + manufacturerFlag);
                    }
                } else if (scanRecord != null) {
                    // Without manufacturer data, the current name becomes the real name.
                    scanRecord.setDeviceRealName(scanRecord.getDeviceName());
                }
                scanDeviceTypeAdapter.updatePairDevice(SmartBraApp.getApp().getConnectedDevice());
            }
            
            // Re-arming replaces any earlier pending stop.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, RELEASE_SEARCH_DURATION);
        }
    }

    /**
     * Does nothing when no scan runs, so the timer, dismiss, the button and the failure callback
     * can all call it.
     */
    private void stopScan() {
        if (mIsScanning) {
            setScanState(false);
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            mIsScanning = false;
        }
    }

    /**
     * Collects every result from every batch for the dialog's lifetime; only its size is read, for
     * logging, and clear does not empty it.
     */
    List<ScanResult> list = new ArrayList<>();

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The platform refused or dropped the scan: back to the start label, and say so.
            stopScan();
            Toast.makeText(mContext, R.string.text_Device_search_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // With manufacturer data, the display name becomes prefix plus flag, and the
            // advertised name is kept as the real name. With no name, the fixed prefix is used.
            // Without manufacturer data, only the real name is set. A result without a scan
            // record keeps no names; the adapter shows the device's own.
            for (ScanResult result : results) {
                list.add(result);
                String deviceName = result.getDevice().getName();
                Log.e("444", "搜到的设备:" + list.size());
                if (result.getScanRecord() != null && result.getScanRecord().isHaveManufacturerSpecificData()) {
                    // Reads the first manufacturer entry, using the same DataConverter round trip
                    // as startScan and FindDeviceService.
                    String manufacturerFlag = DataConverter.hexStringToString(DataConverter.bytesToHexString(result.getScanRecord().getManufacturerSpecificData().valueAt(0)), 2);
                    if (!TextUtils.isEmpty(deviceName)) {
                        // A name without an underscore is kept whole, so "Dev" with flag "XY"
                        // becomes "Dev_XY".
                        result.getScanRecord().setDeviceName(deviceName.split("_")[0] + "_" + manufacturerFlag);
                        result.getScanRecord().setDeviceRealName(deviceName);
                    } else{
                        result.getScanRecord().setDeviceName("Lanswe" + "_" + manufacturerFlag);
                    }
                } else if (result.getScanRecord() != null) {
                    result.getScanRecord().setDeviceRealName(deviceName);
                }
            }
            // The names are written into each result's own scan record, so the adapter gets the
            // batch only after every record is renamed.
            scanDeviceTypeAdapter.updateNearbyDevices(results);
        }

    };
}
