/*
 * Scans for BLE devices and powers them off one at a time by broadcasting each scan result to
 * another component, then reacting to the status broadcasts it sends back. The start button checks
 * location permission and rescans; batched results fill the adapter, and the first entry is sent.
 * Each ACTION_SHUTDOWN_NEXT_DEVICE or ACTION_CONNECT_TIMEOUT drops the handled device and sends
 * the next. needStopPowerOff decides whether the chain may continue, and isShutdowning keeps a
 * second device from being sent while one is in progress. A 60-second runnable restarts the scan,
 * and the app-wide isShutdownMode flag stays true while the activity exists.
 */
package com.elbelix.smartbra.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.bluetooth.scanner.BleDeviceAdapter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.BluetoothLeScannerCompat;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanCallback;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanFilter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanSettings;
import com.elbelix.smartbra.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量关机
 */
public class BatchPowerOffActivity extends BaseTitleActivity {

    /**
     * Holds the scanned devices; in every send path, entry 0 is the next device to power off.
     */
    private BleDeviceAdapter mBleDeviceAdapter;
    // 扫描持续时间，到时重新扫描
    private static final long POWEROFF_SCAN_DURATION = 60000;

    private Button btn_batch_poweroff;
    private Resources res;
    private Handler mHandler = new Handler();

    /**
     * Kept in step with whether scanCallback is registered; startScan and stopScan are the only
     * writers.
     */
    private boolean isScanning = false;
    /**
     * Incremented only on ACTION_SHUTDOWN_NEXT_DEVICE, so timeouts and scan-triggered starts show
     * the count unchanged.
     */
    private int powerOffCount = 0;
    /**
     * Starts true so that scan results alone never begin shutdowns until the start button is
     * pressed.
     */
    private boolean needStopPowerOff = true;//是否停止了关机动作
    /**
     * True from sending a device until the next or timeout broadcast finds the list empty or the
     * stop button is pressed.
     */
    private boolean isShutdowning = false;
    /**
     * Address of the device most recently sent; powerOffNextDevice removes it from the adapter
     * before choosing the next one.
     */
    private String preDeviceMac;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_batch_poweroff);
        // Reset to false in onDestroy.
        SmartBraApp.getApp().isShutdownMode = true;
        res = getResources();
        initView();
    }

    private void initView() {
        ListView lv_device_list = (ListView) findViewById(R.id.lv_device_list);
        btn_batch_poweroff = (Button) findViewById(R.id.btn_batch_poweroff);


        mBleDeviceAdapter = new BleDeviceAdapter(this);
        lv_device_list.setAdapter(mBleDeviceAdapter);

        setTitleText(res.getString(R.string.device_batch_poweroff));
        btn_batch_poweroff.setText(String.format(res.getString(R.string.device_start_poweroff), 0));
        btn_batch_poweroff.setOnClickListener(this);
        findViewById(R.id.btn_stop_poweroff).setOnClickListener(this);

        setRightTextColor(R.color.full_red_color);
        setRightText(res.getString(R.string.poweroff_refresh));
        setRightTextEnable(View.VISIBLE);
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the shown count to 0; the permission check then rescans, which clears the
                // list.
                btn_batch_poweroff.setText(String.format(res.getString(R.string.device_start_poweroff), 0));
                mayRequestLocation(REQUEST_FINE_LOCATION);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smrtbr.broadcast.ACTION_CONNECTING");
        filter.addAction("com.smrtbr.broadcast.ACTION_DISCONNECTED");
        filter.addAction("com.smrtbr.broadcast.ACTION_CONNECT_TIMEOUT");
        filter.addAction("com.smrtbr.broadcast.ACTION_CONNECTED");
        filter.addAction("com.smrtbr.broadcast.ACTION_POWEROFFING");
        filter.addAction("com.smrtbr.broadcast.ACTION_SHUTDOWN_NEXT_DEVICE");
        // Registered with the app's own permission, so only senders holding it reach this
        // receiver.
        registerReceiver(mReceiver, filter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.smrtbr.broadcast.ACTION_CONNECTING".equals(action)) {
                setTitleText("设备连接中...");
            } else if ("com.smrtbr.broadcast.ACTION_DISCONNECTED".equals(action)) {
                setTitleText("设备未连接");
            } else if ("com.smrtbr.broadcast.ACTION_CONNECTED".equals(action)) {
                setTitleText("设备已连接");
            } else if("com.smrtbr.broadcast.ACTION_POWEROFFING".equals(action)) {
                setTitleText("设备关机中...");
            }else if("com.smrtbr.broadcast.ACTION_CONNECT_TIMEOUT".equals(action)) {
                setTitleText("设备连接超时");
                // A timeout moves on without counting the device (scanAgain is true), dropping the
                // unreachable device from the list.
                powerOffNextDevice(true);
            }else if("com.smrtbr.broadcast.ACTION_SHUTDOWN_NEXT_DEVICE".equals(action)) {
                // A completed shutdown advances with scanAgain false, which increments
                // powerOffCount.
                powerOffNextDevice(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.btn_batch_poweroff) {
            // A press while stopped (including the first) starts a fresh scan; presses while armed
            // do not rescan.
            if (needStopPowerOff) {
                mayRequestLocation(REQUEST_FINE_LOCATION);//扫描关机的设备
            }
            // Armed before the isShutdowning check, so even with an empty list, onBatchScanResults
            // starts the first shutdown once devices arrive.
            needStopPowerOff = false;
            if(isShutdowning) {
                return;
            }
           if(mBleDeviceAdapter.getDevices().size()>0) {
               isShutdowning = true;
               btn_batch_poweroff.setText(String.format(res.getString(R.string.poweroff_batch_count), powerOffCount));
               preDeviceMac = mBleDeviceAdapter.getDevices().get(0).mDeviceAddress;
               DebugLog.e("将要关机的设备:"+preDeviceMac);
               sendPowerOffDevice(mBleDeviceAdapter.getDevices().get(0).scanResult);
           } else {
               isShutdowning = false;
           }
        } else if (vId == R.id.btn_stop_poweroff) {
            // Disarming makes late next/timeout broadcasts only update the button text in
            // powerOffNextDevice.
            needStopPowerOff = true;
            isShutdowning = false;
            mHandler.removeCallbacks(runnable);
            stopScan();
            mBleDeviceAdapter.clear();
            btn_batch_poweroff.setText(res.getString(R.string.poweroff_scan_device));
        }
    }

    /**
     * Updates the text before the stop check, so it refreshes even after stopping. Example: with
     * powerOffCount 2, a next-device broadcast shows 3, while a timeout shows 2.
     */
    private void powerOffNextDevice(boolean scanAgain) {
        btn_batch_poweroff.setText(String.format(res.getString(R.string.poweroff_batch_count), scanAgain ? powerOffCount : ++powerOffCount));
        if(needStopPowerOff)
            return;
        // Removing the handled device makes entry 0 a different device, so the same one is not
        // sent twice in a row.
        mBleDeviceAdapter.removeByAddress(preDeviceMac);
        if(mBleDeviceAdapter.getDevices().size()>0) {
            isShutdowning = true;
            preDeviceMac = mBleDeviceAdapter.getDevices().get(0).mDeviceAddress;
            DebugLog.e("=======开始下一个设备关机--preDeviceMac:"+preDeviceMac);
            sendPowerOffDevice(mBleDeviceAdapter.getDevices().get(0).scanResult);
        } else {
            isShutdowning = false;
        }
    }

    /**
     * Hands the scan result to the connecting component under the "ble_scanResult" extra; the
     * outcome comes back through mReceiver.
     */
    private void sendPowerOffDevice(ScanResult result) {
        Intent intent = new Intent("com.smrtbr.bluetooth.le.ACTION_CONNECT_DEVICE");
        intent.putExtra("ble_scanResult", result);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // Scanning and all handler callbacks are stopped before the receiver goes away, so no
        // timer or result starts new work during teardown.
        stopScan();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mReceiver);
        SmartBraApp.getApp().isShutdownMode = false;
        needStopPowerOff = true;
        sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
        super.onDestroy();
        DebugLog.e("批量关机界面销毁");
    }

    private static final int REQUEST_FINE_LOCATION = 222;

    private void mayRequestLocation(int requestCode) {
        // Below Android 6.0 the scan starts directly without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//在Android 6.0之前，只要在Manifest中声明权限，就默认授予APP所需要的权限
            DebugLog.e("mayRequestLocation");
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

                // When permission is requested, the scan starts later from
                // onRequestPermissionsResult, and only if it is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
                DebugLog.e("need to request ACCESS_COARSE_LOCATION permission");
            } else {
                DebugLog.e("already have ACCESS_COARSE_LOCATION permission");
                //允许了定位权限，就开始扫描设备
                reScanDevice();
            }
        } else {
            reScanDevice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e("onRequestPermissionsResult,requestCode:" + requestCode);
        if (requestCode == REQUEST_FINE_LOCATION) {
            // Empty results (a cancelled request) or a denial show a toast and leave scanning off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //允许了定位权限，就开始扫描设备
                reScanDevice();
            } else {
                Toast.makeText(this, getResources().getString(R.string.text_Disabling_location_information), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clearing first keeps devices from a previous scan from being powered off.
     */
    private void startScanDevice() {
        mBleDeviceAdapter.clear();
        startScan();
    }

    //停止扫描-开始扫描
    public void reScanDevice() {
        // Stopping first guarantees isScanning is false, so startScan takes its start branch;
        // otherwise it would only stop.
        stopScan();
        startScanDevice();
    }

    //开始扫描
    private void startScan() {
        // While a scan is running, a call here stops it instead of starting one.
        if (isScanning) {
            stopScan();//停止扫描
        } else {
            DebugLog.e("开始搜索(批量关机)");
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // Results are batched and delivered every 1000 ms to onBatchScanResults, which is the
            // only callback that acts on them.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000l)
                    .setPowerSave(10000, 3000)
                    .setUseHardwareBatchingIfSupported(false).build();
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            ScanFilter filter = new ScanFilter.Builder().setServiceUuid(null).build();
            filters.add(filter);
            // Stopping the same callback before starting keeps it from being registered twice.
            scanner.stopScan(scanCallback);
            scanner.startScan(filters, settings, scanCallback);
            isScanning = true;
            // After 60000 ms the runnable rescans; stopScan cancels this timer.
            mHandler.postDelayed(runnable, POWEROFF_SCAN_DURATION);
        }
    }

    //停止扫描
    private void stopScan() {
        if (isScanning) {
            DebugLog.e("停止搜索(批量关机)");
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            mHandler.removeCallbacks(runnable);
            isScanning = false;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Rescanning goes through the permission check and clears the list, so the list is
            // rebuilt every 60 seconds while scanning continues.
            if (isScanning) {
                mayRequestLocation(REQUEST_FINE_LOCATION);
            }
        }
    };

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            mBleDeviceAdapter.updateScannedDevices(results, true);
            // The button shows how many devices the adapter currently holds.
            btn_batch_poweroff.setText(String.format(res.getString(R.string.device_start_poweroff), mBleDeviceAdapter.getCount()));
            // Starts the chain only when armed, idle and with devices present; scanAgain true
            // leaves the count unchanged.
            if(!needStopPowerOff && !isShutdowning && mBleDeviceAdapter.getDevices().size()>0) {
                DebugLog.e("onBatchScanResults------来设备了，开始关机...");
                powerOffNextDevice(true);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
        }
    };

}
