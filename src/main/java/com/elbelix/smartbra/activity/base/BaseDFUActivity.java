/*
 * Runs a Bluetooth firmware update through the Nordic DFU library and reflects its progress in a
 * DfuDialog. startFirmwareUpgradeService saves the device address and zip path and starts
 * DfuService. showDexUploadWindow shows the dialog and arms a one-minute timeout. The progress
 * listener is registered only between onResume and onPause; it updates the dialog, cancels the
 * timeout and clears the service notification, and on success calls the abstract onDUFUploadDone.
 * The listener calls dfuDialog without a null check, so showDexUploadWindow must have run before
 * DFU events can reach this activity.
 */
package com.elbelix.smartbra.activity.base;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.elbelix.smartbra.bluetooth.dfu.DfuService;
import com.elbelix.smartbra.dialog.DfuDialog;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public abstract class BaseDFUActivity extends BaseJPushActivity
{

    /**
     * 1000 * 60 * 1 = 60000 ms, i.e. one minute without a completion, abort or error before the
     * timeout runnable stops the service.
     */
    private static final long UPGRADE_DURATION = 1000 * 60 * 1;

    private DfuDialog dfuDialog;

    /**
     * Remembered so the dialog's retry button can restart the update with the same file.
     */
    private String dfuPath;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are only delivered while the activity is in the foreground; progress reported
        // while paused is not shown here.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dfuDialog!=null){
            dfuDialog.dismiss();
        }

    }

    public void startFirmwareUpgradeService(String macAddress,String path){
        // Requires API 18 or later and no DFU service already running; otherwise the call only
        // logs and the dialog's timeout is left to report failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                !Utils.isDfuServiceRunning(mContext)) {
            dfuPath = path;
            // Persisting the address lets the retry path restart against the same device without
            // being passed it again.
            PreferUtils.saveRecentDfuAddress(mContext,macAddress);
            DebugLog.e("path---->: "+dfuPath+" isExist: "+new File(dfuPath).exists());
            final DfuServiceInitiator starter = new DfuServiceInitiator(macAddress)
                    .setDeviceName("DFU-AA")
                    .setKeepBond(false);

            // The firmware is given as a file path, so no content Uri is passed.
            starter.setZip(null, path);

            // From Android 8 the DFU service's notification needs a channel, so it is created
            // before the service starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) DfuServiceInitiator.createDfuNotificationChannel(this);
            starter.start(BaseDFUActivity.this, DfuService.class);
        }else{
            DebugLog.e("Dfu Service Running! or Build.VERSION.SDK_INT < 18");
        }
    }

    /**
     * 显示升级窗口
     */
    public void showDexUploadWindow() {
        // The dialog and its retry listener are created once and reused on later calls.
        if (dfuDialog == null){
            dfuDialog = new DfuDialog(BaseDFUActivity.this);
            dfuDialog.setDfuListener(new DfuDialog.DfuListener() {
                @Override public void tryAgain() {
                    // The running service is stopped first and the restart waits 200 ms, because
                    // startFirmwareUpgradeService refuses to start while Utils.isDfuServiceRunning
                    // reports a running service.
                    stopService(new Intent(mContext,DfuService.class));
                    postDelayed(new Runnable() {
                        @Override public void run() {
                            DebugLog.e("重新升级try upload again--> dfu-mac:"+PreferUtils.getRecentDfuAddress(mContext));
                            startFirmwareUpgradeService(PreferUtils.getRecentDfuAddress(mContext),dfuPath);
                        }
                    },200);

                }
            });
        }

        dfuDialog.show();
        dfuDialog.setMsg("开始固件升级,请等待...");
        // Removing any pending timeout before posting a new one keeps only one timeout active, so
        // each call restarts the full one-minute window.
        removeCallback(mUpgradeTimeOutRunnable);
        postDelayed(mUpgradeTimeOutRunnable,UPGRADE_DURATION);
    }

    /**
     * Fires only if no completion, abort or error callback removed it first; it then stops the
     * service and turns the dialog into a retry prompt.
     */
    private Runnable mUpgradeTimeOutRunnable = new Runnable() {
        @Override public void run() {
            stopService(new Intent(mContext,DfuService.class));
            dfuDialog.setFailed("固件升级超时!,请点击重试");
        }
    };

    public abstract void onDUFUploadDone();


    /***
     * Dfu 监听事件
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            DebugLog.e("deviceAddress: "+deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            DebugLog.e("deviceAddress: "+deviceAddress);

        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {

            DebugLog.e("deviceAddress: "+deviceAddress);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {

            DebugLog.e("deviceAddress:"+deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {

            DebugLog.e("deviceAddress:"+deviceAddress);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            // The timeout is cancelled first so it cannot mark a finished update as failed.
            removeCallback(mUpgradeTimeOutRunnable);

            dfuDialog.setDone("固件升级成功!");
            // The success message stays visible for one second before the dialog closes and the
            // subclass is notified.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dfuDialog.dismiss();
                    onDUFUploadDone();
                }
            }, 1000);

            // cancel the DFU service notification
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);

        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            removeCallback(mUpgradeTimeOutRunnable);
            DebugLog.e("deviceAddress:"+deviceAddress);
            dfuDialog.setFailed("固件升级失败!,请点击重试");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            DebugLog.e("percent: "+percent);
            // percent is passed straight to the dialog's progress display.
            dfuDialog.setProgress(percent);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Every terminal callback (completed, aborted, error) removes the timeout, so exactly
            // one outcome is shown.
            removeCallback(mUpgradeTimeOutRunnable);

            DebugLog.e("deviceAddress:"+deviceAddress+",error: "+error+",errorType:"+errorType+",message:"+message);
            dfuDialog.setFailed("固件升级失败("+message+"),请点击重试");

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(DfuBaseService.NOTIFICATION_ID);
                }
            }, 200);
        }
    };
}
