/*
 * Base for screens that find a Bluetooth LE device, either by showing a scan dialog or by handing
 * a device code or address to FindDeviceService. A receiver registered in onCreate turns the three
 * scan broadcasts into calls to the abstract onFoundDevice, onScanningDevice and
 * onScanningTimeout, renaming found devices from their manufacturer data first. The flag field
 * records which flow is pending. If Bluetooth is off, it is switched on in the background and
 * onBluetoothStateChange resumes that flow. Coarse location permission is checked before either
 * flow, and the request code carries the chosen action through onRequestPermissionsResult.
 */
package com.elbelix.smartbra.activity.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.setting.WebActivity;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.scanner.FindDeviceService;
import com.elbelix.smartbra.bluetooth.scanner.ScanCompatDialog;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.dialog.EditDeviceCodeDialog;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;

/**
 * 基础扫描类
 */
public abstract class BaseNewBleScanActivity extends BaseBleEnableActivity {

    /**是否自动连接设备*/
    public static final int FLAG_FIND_DEVICE = 2;
    /**是否扫描设备*/
    public static final int FLAG_SCAN_DEVICE = 1;

    /**
     * Permission request codes; each one names the action to take once coarse location is granted,
     * see mayRequestLocation and onRequestPermissionsResult.
     */
    private static final int REQUEST_SCAN_DEVICE = 122;
    private static final int REQUEST_FINE_LOCATION = 120;
    private static final int REQUEST_FINE_WITH_ADDRESS = 121;
    /**
     * Stays null when BLE is not available; onCreate returns early in that case.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Holds a typed or scanned device code, or a device address, and is passed to
     * FindDeviceService.
     */
    private String deviceMark;
    /**扫描状态*/
    private int flag=FLAG_SCAN_DEVICE;
    /**广播接收器是否已注册*/
    private boolean receiverRegistered = false;

    /**
     * 扫描设备弹出框
     */
    private ScanCompatDialog dialogScanDevice;
    /**
     * 扫描到设备的广播
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Registered without a Handler, so this runs on the main thread; the found-device
                // branch still posts onFoundDevice through runOnUiThread.
                if("action_found_device".equals(intent.getAction())){
                    final ScanResult scanResult=intent.getParcelableExtra("extra_device_info");
                    // When manufacturer data exists, its first entry is converted to text by
                    // DataConverter and becomes the name suffix. For example, an advertised name
                    // "Bra_A1" with suffix "07" shows as "Bra_07", and a device with no name shows
                    // as "Kbra_07". The advertised name is kept as the real name. Without
                    // manufacturer data only the real name is set, and without a scan record
                    // nothing is changed.
                    if(scanResult.getScanRecord()!=null&&scanResult.getScanRecord().isHaveManufacturerSpecificData()){
                        String type= DataConverter.hexStringToString(DataConverter.bytesToHexString(scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0)), 2);
                        String realName=scanResult.getDevice().getName();
                        DebugLog.e("deviceName:"+realName+",flag:"+type);
                        if(!TextUtils.isEmpty(realName)) {
                            // Only the part before the first underscore is kept; a name without an
                            // underscore is kept whole before the suffix.
                            scanResult.getScanRecord().setDeviceName(realName.split("_")[0]+"_"+type);
                            scanResult.getScanRecord().setDeviceRealName(realName);
                        }else{
                            scanResult.getScanRecord().setDeviceName("Kbra_"+type);
                        }
                    }else if(scanResult.getScanRecord()!=null){
                        scanResult.getScanRecord().setDeviceRealName(scanResult.getDevice().getName());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.e("receive broadcast ACTION_FOUND_DEVICE....: ");
                            onFoundDevice(scanResult);
                        }
                    });
                }else if("action_scanning_device".equals(intent.getAction())){
                    DebugLog.e("receive broadcast ACTION_SCANNING_DEVICE....");
                    onScanningDevice();
                } else if("action_scanning_timeout".equals(intent.getAction())){
                    DebugLog.e("receive broadcast ACTION_SCANNING_TIMEOUT....");
                    onScanningTimeout();
                }
        }
    };
    private EditDeviceCodeDialog deviceCodeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getResources().getString(R.string.un_support_bluetooth_4), Toast.LENGTH_SHORT).show();
            return;
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.un_support_bluetooth_4), Toast.LENGTH_SHORT).show();
            return;
        }
        // These three actions are the only ones onReceive handles.
        IntentFilter filter=new IntentFilter();
        filter.addAction("action_found_device");
        filter.addAction("action_scanning_device");
        filter.addAction("action_scanning_timeout");
        // From API 33 the receiver is registered as not exported; below that it takes only senders
        // that hold the app's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
        }
        // Recorded so onDestroy unregisters only a receiver that was registered; the early returns
        // above skip registration, and unregistering an unregistered receiver throws
        // IllegalArgumentException.
        receiverRegistered = true;
        // Created only after the checks pass, so on devices without BLE showInputDeviceWindow
        // finds it null and does nothing.
        deviceCodeDialog = new EditDeviceCodeDialog(this);
        deviceCodeDialog.setListner(new EditDeviceCodeDialog.onConfirmListener(){

            @Override
            public void onDeviceCode(String code) {
                deviceMark = code;
                if (SmartBraApp.getApp().bleConnectState) {
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
                startFindDevice();

            }

            @Override
            public void onCancel() {

            }
        });
    }

    protected void showInputDeviceWindow() {
        if (deviceCodeDialog != null) {
            deviceCodeDialog.show();
        }
    }



    /**
     * Gates both flows on ACCESS_COARSE_LOCATION. If it is missing on Android 6.0 and later, it is
     * requested with requestCode and the flow continues in onRequestPermissionsResult. Otherwise
     * it acts on flag at once: FLAG_SCAN_DEVICE shows the scan dialog, and FLAG_FIND_DEVICE starts
     * FindDeviceService with a code intent for REQUEST_FINE_LOCATION or an address intent for
     * REQUEST_FINE_WITH_ADDRESS. With FLAG_SCAN_DEVICE, dialogScanDevice must already exist, which
     * startScanDevice ensures.
     */
    private void mayRequestLocation(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DebugLog.e( "mayRequestLocation");
            int checkAccessFinePermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION);
            if(checkAccessFinePermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},requestCode);
                DebugLog.e("need to request ACCESS_COARSE_LOCATION permission");
            }else{
                DebugLog.e( "already have ACCESS_COARSE_LOCATION permission");
                if(flag==FLAG_SCAN_DEVICE){
                    if (!dialogScanDevice.isShowing()) {
                        dialogScanDevice.show();
                    }
                }else if(flag==FLAG_FIND_DEVICE){
                    if(requestCode==REQUEST_FINE_LOCATION){
                        // From Android 8.0 a service started from the app is launched with
                        // startForegroundService, and the service must then call startForeground
                        // within the system time limit.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            startForegroundService(FindDeviceService.createIntent(this,deviceMark));
                        }else{
                            startService(FindDeviceService.createIntent(this,deviceMark));
                        }
                    }else if(requestCode==REQUEST_FINE_WITH_ADDRESS){
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            startForegroundService(FindDeviceService.createAdressIntent(this,deviceMark));
                        }else{
                            startService(FindDeviceService.createAdressIntent(this,deviceMark));
                        }
                    }

                }
            }
        } else {
            // Before Android 6.0 no runtime check is needed, so the same flag dispatch runs
            // directly.
            if(flag==FLAG_SCAN_DEVICE){
                if (!dialogScanDevice.isShowing()) {
                    dialogScanDevice.show();
                }
            }else if(flag==FLAG_FIND_DEVICE){
                if(requestCode==REQUEST_FINE_LOCATION){
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(FindDeviceService.createIntent(this,deviceMark));
                    }else{
                        startService(FindDeviceService.createIntent(this,deviceMark));
                    }
                }else if(requestCode==REQUEST_FINE_WITH_ADDRESS){
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(FindDeviceService.createAdressIntent(this,deviceMark));
                    }else{
                        startService(FindDeviceService.createAdressIntent(this,deviceMark));
                    }
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Only RESULT_OK with request code 123 is handled; the scanned code arrives in
                    // the extra "extra_scan_result" and becomes deviceMark.
                    case 123:
                        // 处理扫描结果
                        deviceMark = data.getStringExtra("extra_scan_result");
                        DebugLog.e("条形码扫描结果：" + deviceMark);
                        // The connected state is read from the app object; when no device is
                        // connected, the search starts at once.
                        if (SmartBraApp.getApp().bleConnectState) {
                            //蓝牙已连接
                            String localDeviceCode = PreferUtils.getBindedDeviceCode(mContext);
                            if (deviceMark.equals(localDeviceCode)) {
                                //同一个设备，无需再次连接
                                toast("当前设备已连接，无需再次连接");
                            }else{
                                //非同一个设备，断开旧的设备连接，连接新的设备
                                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                                //延迟500毫秒，等待设备断开之后再进行连接
                                postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        startFindDevice();
                                    }
                                },500L);
                            }
                        } else {
                            startFindDevice();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Sets the find flow first, so onBluetoothStateChange resumes it if Bluetooth has to be
     * switched on; enable() runs on a new thread and isNeedEnableAndScan marks the pending search.
     */
    private void startFindDevice() {
        flag =FLAG_FIND_DEVICE;
        //如果蓝牙没开就开启蓝牙
        if (!mBluetoothAdapter.isEnabled()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.e( "正在开启蓝牙startFindDevice...");
                    isNeedEnableAndScan = true;
                    mBluetoothAdapter.enable();
                }
            }).start();
        }else{
            mayRequestLocation(REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Stores the address in deviceMark and searches only when Bluetooth is already on. Unlike
     * startFindDevice it does not switch Bluetooth on, so when Bluetooth is off the call only
     * changes flag and deviceMark.
     */
    protected void startFindDeviceWithAddress(String deviceAddress) {
        flag =FLAG_FIND_DEVICE;
        this.deviceMark=deviceAddress;
        //仅在蓝牙已开启时查找设备
        if (mBluetoothAdapter.isEnabled()){
            mayRequestLocation(REQUEST_FINE_WITH_ADDRESS);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e( "onRequestPermissionsResult,requestCode:" + requestCode);
        // Each case repeats the step mayRequestLocation would have taken for that code; only
        // grantResults[0] is read because each request asks for a single permission.
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(FindDeviceService.createIntent(this,deviceMark));
                    }else{
                        startService(FindDeviceService.createIntent(this,deviceMark));
                    }
                    DebugLog.e("onRequestPermissionsResult find device with brocast data");
                } else {
                    toast(getResources().getString(R.string.text_Disabling_location_information));
                }
                break;
            case REQUEST_FINE_WITH_ADDRESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        startForegroundService(FindDeviceService.createAdressIntent(this,deviceMark));
                    }else{
                        startService(FindDeviceService.createAdressIntent(this,deviceMark));
                    }
                    DebugLog.e("onRequestPermissionsResult REQUEST_FINE_WITH_ADDRESS");
                } else {
                    toast(getResources().getString(R.string.text_Disabling_location_information));
                }
                break;
            case REQUEST_SCAN_DEVICE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // dialogScanDevice exists here because startScanDevice creates it before
                    // requesting with this code.
                    dialogScanDevice.show();
                    DebugLog.e("onRequestPermissionsResult scan");
                } else {
                    toast(getResources().getString(R.string.text_Disabling_location_information));
                }
                break;
        }
    }

    /**
     * 扫描设备
     */
    protected void startScanDevice(){
        // Does nothing on devices where onCreate found no adapter.
        if (mBluetoothAdapter == null) {
            return;
        }
        flag =FLAG_SCAN_DEVICE;
        if (!mBluetoothAdapter.isEnabled()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.e( "正在开启蓝牙startScanDevice...");
                    isNeedEnableAndScan = true;
                    mBluetoothAdapter.enable();
                }
            }).start();
        }else{
            // The dialog and its listener are created once and reused for later scans.
            if(dialogScanDevice==null){
                dialogScanDevice = new ScanCompatDialog(this);
                dialogScanDevice.setOnScanListener(onScanListener);
            }
            mayRequestLocation(REQUEST_SCAN_DEVICE);
        }
    }
    private ScanCompatDialog.OnScanListener onScanListener = new ScanCompatDialog.OnScanListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onSwitchScanState() {
        }

        @Override
        public void onDeviceChoosed(ScanResult scanResult) {
            dialogScanDevice.dismiss();
            // Choosing the device that is already connected is ignored; the dialog is closed
            // either way.
            if(SmartBraApp.getApp().bleConnectState && scanResult.getDevice().getAddress().equals(SmartBraApp.getApp().getConnectedDevice().getDevice().getAddress())){
                return;
            }
            onChoosedConnectDevice(scanResult);

        }
        @Override
        public void onFeedback() {
            dialogScanDevice.dismiss();
            Intent intent = new Intent(mContext,
                    WebActivity.class);
            intent.putExtra("title", getResources().getString(R.string.help_and_feedback));
            String url=PreferUtils.getSDKUrlForHelpAndFeedback(mContext);
            // Falls back to a fixed help URL when no URL is stored in preferences.
            intent.putExtra("url",TextUtils.isEmpty(url)?"https://help.example:8080/app/html/helpLang.do?":url);
            mContext.startActivity(intent);
        }

    };


    //是否需要开启蓝牙后自动扫描的标记
    private boolean isNeedEnableAndScan = false;
    @Override
    public void onBluetoothStateChange(boolean enabled) {
        DebugLog.e("enable:" + enabled + ",flag:" + flag + ",isNeedEnableAndScan:" + isNeedEnableAndScan);
        // isNeedEnableAndScan is true only after this class switched Bluetooth on itself, so
        // Bluetooth turned on some other way does not start a scan or search.
        if (enabled) {
            //打开蓝牙后继续搜索之前的任务
            if(flag == FLAG_SCAN_DEVICE){
                if (isNeedEnableAndScan) {
                    // Bluetooth is on now, so startScanDevice takes its dialog and permission
                    // branch instead of enabling again.
                    startScanDevice();
                    isNeedEnableAndScan = false;
                }
            } else if (flag== FLAG_FIND_DEVICE) {
                if (isNeedEnableAndScan) {
                    // Resumes only the code-based search; an address search is never pending here
                    // because startFindDeviceWithAddress does not enable Bluetooth.
                    mayRequestLocation(REQUEST_FINE_LOCATION);
                    isNeedEnableAndScan = false;
                }
            }
        } else {
            //蓝牙已经关闭了，dismiss弹出框
            dismissScanDialog();
        }
    }

    int index=0;
    /**
     * 发现设备回调
     * @param scanResult
     */
    protected abstract void onFoundDevice(ScanResult scanResult);
    /**
     * 开始扫描设备回调
     */
    protected abstract void onScanningDevice();
    /**
     * 扫描设备结束回调
     */
    protected abstract void onScanningTimeout();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows are not leaked with the destroyed
        // activity.
        dismissScanDialog();
        if (deviceCodeDialog != null && deviceCodeDialog.isShowing()) {
            deviceCodeDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden; also called when
     * Bluetooth turns off.
     */
    protected void dismissScanDialog() {
        if (dialogScanDevice != null && dialogScanDevice.isShowing()) {
            dialogScanDevice.dismiss();
        }
    }

    /**
     * 选择要连接的设备
     * @param scanResult
     */
    public abstract void onChoosedConnectDevice(ScanResult scanResult);
}
