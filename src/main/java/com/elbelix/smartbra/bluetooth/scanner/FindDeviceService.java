/*
 * Runs as a foreground service that scans for one device, matched either by its Bluetooth address
 * or by a flag read from its manufacturer data. Callers start it with an intent from createIntent
 * or createAdressIntent. onStartCommand stores the match criterion and starts a batched scan,
 * sends ACTION_SCANNING_DEVICE, and arms a 20-second timer; each batch is checked against the
 * criterion. A match sends ACTION_FOUND_DEVICE and cancels the timer. When the timer fires or the
 * service is otherwise stopped, the scan ends, and ACTION_SCANNING_TIMEOUT goes out unless a match
 * was already sent. The service cannot be bound; results reach listeners only as broadcasts.
 */
package com.elbelix.smartbra.bluetooth.scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.BluetoothLeScannerCompat;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanCallback;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanFilter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanSettings;
import com.elbelix.smartbra.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:查找指定的设备
 */

public class FindDeviceService extends Service {

    public static final String ACTION_FOUND_DEVICE = "action_found_device";
    public static final String ACTION_SCANNING_TIMEOUT = "action_scanning_timeout";
    public static final String ACTION_SCANNING_DEVICE = "action_scanning_device";
    /**
     * 搜索超时时间
     */
    private static final long SCAN_DURATION = 20 * 1000;
    
    /**
     * Values for EXTRA_CMD. A missing extra reads as 0, which matches neither value, so the intent
     * is ignored.
     */
    public interface Command {
        int START_SCAN = 1;
        int STOP_SCAN = 2;
    }

    public static final String EXTRA_FLAG = "extra_flag";
    public static final String EXTRA_DEVICE_ADDRESS = "extra_device_address";
    public static final String EXTRA_DEVICE_INFO = "extra_device_info";
    public static final String EXTRA_CMD = "extra_cmd";
    public static final String EXTRA_BROCAST_FLAG = "extra_brocast_flag";
    /**
     * 通过设备的地址来搜索
     */
    public static final int FLAG_SCAN_WITH_ADDRESS = 0b0001;
    /**
     * 通过设备的广播内容来搜索
     */
    public static final int FLAG_SCAN_WITH_BROCAST = 0b0010;
    
    /**
     * Set by onStartCommand for the chosen mode only; the field of the other mode keeps whatever
     * an earlier START_SCAN stored.
     */
    private String address;
    private String brocastFlag;
    /**
     * Chooses which criterion onBatchScanResults applies; any value other than the two flags
     * matches nothing.
     */
    private int extraFlag;

    /**
     * Builds a START_SCAN intent that matches devices whose converted manufacturer flag equals
     * brocastFlag.
     */
    public static Intent createIntent(Context context, String brocastFlag){
        Intent intent = new Intent(context, FindDeviceService.class);
        intent.putExtra(EXTRA_BROCAST_FLAG, brocastFlag);
        intent.putExtra(EXTRA_FLAG, FLAG_SCAN_WITH_BROCAST);
        intent.putExtra(EXTRA_CMD, Command.START_SCAN);
        return intent;
    }

    /**
     * Builds a START_SCAN intent that matches on the device address, compared with equals, so
     * letter case must match.
     */
    public static Intent createAdressIntent(Context context, String address){
        Intent intent = new Intent(context, FindDeviceService.class);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_FLAG, FLAG_SCAN_WITH_ADDRESS);
        intent.putExtra(EXTRA_CMD, Command.START_SCAN);
        return intent;
    }
    
    /**
     * Static, so one flag serves the whole class rather than each instance. It keeps startScan
     * from registering a second scan and stopScan from stopping a scan that is not running.
     */
    public static boolean mIsScanning = false;
    /**
     * Stays true until a match is sent, and decides whether stopScan sends the timeout broadcast.
     */
    private boolean isTimeOutStop = true;
    private final Handler mHandler = new Handler();
    /**
     * Timer action: stopping the service leads to onDestroy, which ends the scan.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.e("20s搜索超时");
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.e("搜索服务已开启");
        // Goes to the foreground as soon as the service is created, so it runs with a visible
        // notification.
        CreateNotificationForground(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * From Android O onward, a notification can only be posted to a channel that exists, so the
     * channel is created first. Older versions skip this step, and the builder's channel id has no
     * effect there.
     */
    public void CreateNotificationForground(Context context) {
        String CHANNEL_ID="kBra";
        String CHANNEL_NAME=context.getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            //设置指示灯
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.week_white4));
            //设置描述
            notificationChannel.setDescription(context.getString(R.string.server_name));
            //创建通知通道
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(SmartBraApp.getApp().getResources(), R.mipmap.kbralogo200);
        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.server_name))
                .setSmallIcon(R.mipmap.kbralogo200)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .build();
        // startForeground needs a nonzero id. A fixed id means a repeated call replaces the same
        // notification.
        startForeground(0x123456, notification);
    }

    @Override
    public void onDestroy() {
        // Cancels the timer first so it cannot fire after destruction, then stops the scan. The
        // timeout broadcast still goes out if no match was found, even when STOP_SCAN ended the
        // service.
        mHandler.removeCallbacks(runnable);
        DebugLog.e("mIsScanning:" + mIsScanning);
        stopScan();
        super.onDestroy();
        DebugLog.e("搜索服务已停止");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts a sticky service, is ignored.
        if (intent != null) {
            int cmd = intent.getIntExtra(EXTRA_CMD, 0);
            if (cmd == Command.START_SCAN) {
                // A START_SCAN that arrives while a scan runs only replaces the criterion and
                // restarts the timer. The callback applies the new values from its next batch.
                extraFlag = intent.getIntExtra(EXTRA_FLAG, 0);
                DebugLog.e("START_SCAN#extraFlag:" + extraFlag);
                if (extraFlag == FLAG_SCAN_WITH_BROCAST) {
                    brocastFlag = intent.getStringExtra(EXTRA_BROCAST_FLAG);
                } else if (extraFlag == FLAG_SCAN_WITH_ADDRESS) {
                    address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
                }
                DebugLog.e("onStartCommand brocastFlag:" + brocastFlag + ",address:" + address);
                startScan();
            } else if (cmd == Command.STOP_SCAN) {
                // stopSelf leads to onDestroy, which stops the scan and may send the timeout
                // broadcast.
                stopSelf();
                DebugLog.e("STOP_SCAN");
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Registers a scan only when none runs. Every call resets the timeout to a full 20 seconds and
     * marks the run as not yet matched.
     */
    private void startScan() {
        if (!mIsScanning) {
            sendBroadcast(new Intent(ACTION_SCANNING_DEVICE));
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            // With a one-second report delay, results arrive in batches through
            // onBatchScanResults; onScanResult only logs.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(1000)
                    .setPowerSave(7, 3)
                    .setUseHardwareBatchingIfSupported(false)
                    .build();
            List<ScanFilter> filters = new ArrayList<ScanFilter>();
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setServiceUuid(null)
                    .build();
            filters.add(scanFilter);
            // Stopping with the same callback first clears any scan still registered with it, so
            // the callback is not registered twice.
            scanner.stopScan(scanCallback);
            scanner.startScan(filters, settings, scanCallback);
            mIsScanning = true;
            
        }
        isTimeOutStop = true;
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, SCAN_DURATION);
    }

    /**
     * A second call does nothing. Sends the timeout broadcast only if no match was sent since the
     * last startScan.
     */
    private void stopScan() {
        if (mIsScanning) {
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
            DebugLog.e("停止搜索");
            mIsScanning = false;
            if(isTimeOutStop){
                sendBroadcast(new Intent(ACTION_SCANNING_TIMEOUT));
            }
        }
    }
    
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.e("444", "扫到设备");
        }

        @Override
        public void onScanFailed(int errorCode) {
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.e("444", "设备数量111:" + results.size());
            for (ScanResult result : results) {
                // Broadcast mode needs a scan record with manufacturer data. The bytes of the
                // first manufacturer entry are converted to a hex string and back through
                // DataConverter, and the result must equal brocastFlag exactly.
                if (extraFlag == FLAG_SCAN_WITH_BROCAST && result.getScanRecord() != null && result.getScanRecord().isHaveManufacturerSpecificData()) {
                    String manufacturerFlag = DataConverter.hexStringToString(DataConverter.bytesToHexString(result.getScanRecord().getManufacturerSpecificData().valueAt(0)), 2);
                    if (!TextUtils.isEmpty(brocastFlag) && brocastFlag.equals(manufacturerFlag)) {
                        // The scan keeps running after a match, so every matching result in every
                        // later batch sends another broadcast.
                        sendFindDeviceBroadcast(result, manufacturerFlag);
                    }
                }else if(extraFlag == FLAG_SCAN_WITH_ADDRESS){
                    // Address mode needs no scan record. It compares the stored address with
                    // equals, character for character.
                    if(!TextUtils.isEmpty(address) && address.equals(result.getDevice().getAddress())) {
                        sendFindDeviceBroadcast(result, null);
                    }
                }
            }
        }

    };

    /**
     * Marks the run as matched so that no timeout broadcast follows, and cancels the timer, so the
     * service and its scan keep running until stopped elsewhere. The whole ScanResult travels in
     * the intent; the flag is only logged.
     */
    private void sendFindDeviceBroadcast(ScanResult result, String manufacturerFlag) {
        isTimeOutStop = false;
        mHandler.removeCallbacks(runnable);
        DebugLog.e("发送搜索到设备广播flag:" + manufacturerFlag);
        Intent intent = new Intent(ACTION_FOUND_DEVICE);
        intent.putExtra(EXTRA_DEVICE_INFO, result);
        sendBroadcast(intent);
    }
    
}
