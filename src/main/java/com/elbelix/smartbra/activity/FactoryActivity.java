/*
 * Runs a factory test screen that hosts a MassageFragment, scans for and connects to a Bluetooth
 * device, and turns the fragment's controls into protocol writes. Most massage callbacks rebuild
 * the static MassageStyleProtocol.preWritedCmd from SmartBraUtil.makeConfigCmd, patch one byte (0
 * for power or direction, 1 for time, 2 for right power) and write it. When a device connects
 * while this screen is on top and factory report mode is on, a massage starts and a dialog asks
 * whether both sides vibrate. The answer is counted and uploaded, or cached locally, then either
 * the device-code entry and confirmation dialogs or a stop-and-power-off sequence follows.
 * Connection state changes update the fragment and go out as broadcasts.
 */
package com.elbelix.smartbra.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseBleConnectActivity;
import com.elbelix.smartbra.activity.listener.OnDirectionListener;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.protocol.MassagePausePro;
import com.elbelix.smartbra.bluetooth.protocol.MassageStyleProtocol;
import com.elbelix.smartbra.bluetooth.protocol.OffProtocol;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.dialog.EditDeviceCodeDialog;
import com.elbelix.smartbra.dialog.NewDeviceInfoDialog;
import com.elbelix.smartbra.fragment.MassageFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.ByteUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SmartBraUtil;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.widget.HomeMenuView;
import com.loopj.android.http.RequestHandle;

import java.util.Locale;

/**
 * 工厂测试app
 */
public class FactoryActivity extends BaseBleConnectActivity implements HomeMenuView.OnMenuListener, OnDirectionListener {
    /**
     * Created in onCreate; most callbacks below use it without a null check, so it must exist
     * before any device callback arrives.
     */
    private MassageFragment massageFragment;
    /**
     * Built once in showReportDialog and reused; title and buttons are set only at creation, while
     * the message and listener are reset on every show.
     */
    private NewDeviceInfoDialog reportDialog;

    /**
     * Number of devices answered this session and how many of them were reported faulty; both are
     * kept only in this instance and passed to the fragment after each answer.
     */
    private int currentTestCount = 0;
    private int currentTestBadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory);
        // Kept for the toasts in isValidDeviceCode.
        res = getResources();

        massageFragment = new MassageFragment();
        // The fragment reports both direction and menu events back to this activity, so its
        // controls drive the writes below.
        massageFragment.setOnDirectionListener(this);
        massageFragment.setMenuListener(this);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, massageFragment);
        transaction.commit();

        // Scanning starts at once; progress comes back through onScanningDevice, onConnected and
        // onScanningTimeout.
        startScanDevice();
    }

    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the class name of the top activity of the most recent task, and relies on at least
        // one task being returned.
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    @Override
    public void onMassageStyle(byte... cmd) {
        DebugLog.e("哈哈哈cmd:" + ByteUtils.bytesToHexString(cmd));
        // Rebuilt on every call, so the patching below starts from makeConfigCmd's output and not
        // from the previous write.
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (!massageFragment.isAcceptCare()) {//还没有设置为接摸状态
            if (PreferUtils.getGender(this) == 1) {//用户性别为女，不让操作
                toast(getResources().getString(R.string.text_can_not_massage_operation));
                return;
            }
        }

        if (MassageStyleProtocol.preWritedCmd == null) {
            // With no config available, sends stored left power, current time, stored right power
            // and 3; each int is masked to its low byte.
            handleWriteBytes(MassageStyleProtocol.class, (byte) (PreferUtils.getMassagePower(this) & 0xff),
                    (byte) (time & 0xff),
                    (byte) (PreferUtils.getRightMassagePower(this) & 0xff),
                    (byte) 3);
        } else {
            // For example, with cmd of two bytes {a, b} and a config starting {p, t, r}, the
            // result is {p, t, r, a, b}, which also replaces preWritedCmd.
            byte[] config = new byte[3 + cmd.length];
            config[0] = MassageStyleProtocol.preWritedCmd[0];
            config[1] = MassageStyleProtocol.preWritedCmd[1];
            config[2] = MassageStyleProtocol.preWritedCmd[2];
            for (int i = 3; i < config.length; i++) {
                config[i] = cmd[i - 3];
            }
            MassageStyleProtocol.preWritedCmd = config;
            handleWriteBytes(MassageStyleProtocol.class, config);
        }
    }

    /**
     * Used only by the fallback command in onNewDirect and updated by onPower.
     */
    private int power = 100;

    @Override
    public void onNewDirect(byte direction) {
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            handleWriteBytes(MassageStyleProtocol.class, direction, (byte) (time & 0xff),
                    (byte) (power & 0xff),
                    (byte) 5);
        } else {
            // Sends the pause value -64 before the new direction.
            handleLocalWriteBytes(MassagePausePro.class, (byte) -64);//先停止上一次

            try {
                // Blocks the calling thread for 100 ms between the pause and the new command.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Byte 0 is the same slot onPower writes, so the direction replaces the left power in
            // this command.
            MassageStyleProtocol.preWritedCmd[0] = direction;
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }


    /**
     * Last value from onTime, also used by the fallback commands in onMassageStyle and
     * onNewDirect.
     */
    private int time = 5;

    @Override
    public void onTime(int time) {
        // Stored before the gender check, so a blocked call still changes the time used by later
        // fallback commands.
        this.time = time;
        if (!massageFragment.isAcceptCare()) {
            if (PreferUtils.getGender(this) == 1) {
                return;
            }
        }
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {

            // Only byte 1 changes; the other bytes come from the freshly rebuilt config.
            MassageStyleProtocol.preWritedCmd[1] = (byte) (this.time & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onPower(int power) {
        this.power = power;
        if (!massageFragment.isAcceptCare()) {
            if (PreferUtils.getGender(this) == 1) {
                return;
            }
        }
        DebugLog.e("power: " + power);
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {
            // Masking keeps the low byte, for example 150 becomes (byte) -106, that is 0x96 on the
            // wire.
            MassageStyleProtocol.preWritedCmd[0] = (byte) (power & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    private int rightPower = 100;

    @Override
    public void onRightPower(int rightPower) {
        // Stored before the gender check, like time and power.
        this.rightPower = rightPower;
        if (!massageFragment.isAcceptCare()) {
            if (PreferUtils.getGender(this) == 1) {
                return;
            }
        }
        DebugLog.e("rightPower: " + this.rightPower);
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {
            // Right-side power goes into byte 2.
            MassageStyleProtocol.preWritedCmd[2] = (byte) (this.rightPower & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onHeating(float temperature, int heatingTime) {
    }

    @Override
    public void onDevicePower(int powerPercent) {
        DebugLog.e("powerPercent: " + powerPercent);
        // The fragment turns the percentage into the battery icon; getCurrentPowerPercent is later
        // read back in showReportDialog.
        massageFragment.setPowerImgRes(powerPercent);
    }

    @Override
    public void onFirmwareInfo(FirmwareInfo info) {
        DebugLog.e("info: " + info);
        // Firmware details are broadcast only while the app is in batch upgrade mode, and are
        // otherwise just logged.
        if (SmartBraApp.getApp().isBatchUpgradeMode) {
            sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CHECK_FIRMWARE_INFO").putExtra("firmware_info", info));
        }
    }

    @Override
    public void onChestWater(String water) {
        DebugLog.e("胸部含水：" + water);
        // Chest water readings are always broadcast, whatever the mode.
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CHEST_WATER").putExtra("extra_chest_water", water));
    }

    @Override
    protected void onPickPhotoResult(String filePath) {

    }

    @Override
    public void onAcceptCare(Interact interact) {
    }

    @Override
    public void oCancelCare() {
    }

    @Override
    public void onShutDown() {
        // Power-off is written with no payload bytes.
        handleWriteBytes(OffProtocol.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//处理返回键
            // Back sends the whole task to the background; the key event is still passed to super
            // afterwards.
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEnable(boolean enable) {
        DebugLog.e("enable: " + enable);
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (!enable) {
            handleWriteBytes(MassagePausePro.class, (byte) -64);
        } else {
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onDeviceChargeState(int state) {
        DebugLog.e("chargeState: " + state);
        boolean isCharging = false;
        // Only 12 means charging; 0 and every other value leave isCharging false.
        if (state == 12) {
            isCharging = true;
        } else if (state == 0) {
            isCharging = false;
        }
        massageFragment.setPowerState(isCharging);
    }

    @Override
    public void onMassageCmdPush(String cmd) {

    }

    @Override
    public void onClickConnectBtn() {
        // Lets the fragment's connect button start a new scan.
        startScanDevice();
    }

    @Override
    public void onInputDeviceCode() {
        showInputDeviceWindow();
    }

    /**
     * Both dialogs are created on first use, reused afterwards and dismissed in onDestroy.
     */
    private EditDeviceCodeDialog mWriteCodeDialog;
    private ConfirmDialog mWriteCodeConfirmDialog;

    @Override
    public void onConnected() {
        // Rebuilt here so the config bytes are ready for the automatic test massage.
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        massageFragment.setConnectState(true);
        massageFragment.changeState("按摩", false);
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CONNECTED"));

        // When this activity is not on top, for example after back moved the task away, no
        // automatic test or report runs.
        if (getClass().getCanonicalName().equals(getRunningActivityName())) {//没后台，才上报数据
            if (PreferUtils.isFactoryReportMode(this)) {
                massageFragment.autoSendFactoryMassage();
                // The result dialog opens 1000 ms after the automatic massage command is sent.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showReportDialog();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onDisconnected() {
        massageFragment.setConnectState(false);
        // Also reached from onScanningTimeout when batch upgrade mode is off.
        massageFragment.changeState("按摩(未连接)", false);
        massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_DISCONNECTED"));
    }

    @Override
    public void onReconnect() {
        massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        massageFragment.changeState("设备连接中...", true);
        massageFragment.setConnectState(false);
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CONNECTING"));
    }

    @Override
    protected void onScanningDevice() {
        // The base class handles the scan first, then the fragment shows the searching state.
        super.onScanningDevice();
        massageFragment.setConnectState(false);
        massageFragment.changeState("设备搜索中...", true);
        massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_SCANNING"));
    }

    @Override
    protected void onScanningTimeout() {
        // Clears the app-wide connection flag; batch mode only gets a broadcast, while normal mode
        // shows the disconnected state.
        SmartBraApp.getApp().bleConnectState = false;
        if (SmartBraApp.getApp().isBatchUpgradeMode) {
            sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_SCAN_TIMEOUT"));
        } else {
            onDisconnected();
        }
    }

    @Override
    public void onConnectTimeOut() {
        massageFragment.setConnectState(false);
        massageFragment.changeState("按摩(未连接)", false);
        massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CONNECT_TIMEOUT"));
        // Closes a pending result dialog, so no answer is recorded after the connection has timed
        // out.
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses whichever dialogs were ever created, to avoid leaving windows attached to a
        // destroyed activity.
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
        if (mWriteCodeConfirmDialog != null) {
            mWriteCodeConfirmDialog.dismiss();
        }
        if (mWriteCodeDialog != null) {
            mWriteCodeDialog.dismiss();
        }
    }

    private void showEditDeviceCodeDialog() {
        // Does nothing if already showing; otherwise the scan menu is closed first so the two
        // dialogs do not overlap.
        if (mWriteCodeDialog != null && mWriteCodeDialog.isShowing()) {
            return;
        }
        if (massageFragment != null) {
            massageFragment.dismissScanMenuDialog();
        }
        if (mWriteCodeDialog == null) {
            mWriteCodeDialog = new EditDeviceCodeDialog(mContext);
        }
        String deviceCode = Utils.getCurrDeviceCode();
        // The current code, when known, is shown so the tester can compare it with the new one.
        if (deviceCode != null) {
            mWriteCodeDialog.setMessage("请仔细核对设备编码: " + deviceCode);
        } else {
            mWriteCodeDialog.setMessage("请仔细核对设备编码");
        }
        mWriteCodeDialog.setListner(new EditDeviceCodeDialog.onConfirmListener() {

            @Override
            public void onDeviceCode(String deviceCode) {
                // An invalid entry leaves the dialog open, and isValidDeviceCode has already shown
                // the reason.
                if (!isValidDeviceCode(deviceCode)) {
                    return;
                }
                mWriteCodeDialog.dismiss();
                // Runs before upper-casing so lowercase 'i' and 'l' are still caught; for example
                // "Al3C0D9F" becomes "AI3C0D9F".
                deviceCode = getBlurDeviceCode(deviceCode);
                deviceCode = deviceCode.toUpperCase(Locale.US);
                DebugLog.e("deviceCode:" + deviceCode);
                showConfirmWriteCodeDialog(deviceCode);
            }

            @Override
            public void onCancel() {
                // Cancelling unbinds the current device and scans again after 500 ms.
                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScanDevice();
                    }
                }, 500);
            }
        });
        mWriteCodeDialog.show();
        Utils.popUpSoftInput(mContext);
    }

    /**
     * 容易看错的数字、字母替换成大写的 I
     * "i"
     * "1"
     * "l"
     */
    private String getBlurDeviceCode(String deviceCode) {
        // Only the second character is checked; the 8-character rule in isValidDeviceCode ensures
        // that index exists.
        char c = deviceCode.charAt(1);
        if (c == '1' || c == 'i' || c == 'l') {
            StringBuilder sb = new StringBuilder(deviceCode);
            sb.replace(1, 2, "I");
            return sb.toString();
        }
        return deviceCode;
    }

    private void showConfirmWriteCodeDialog(final String deviceCode) {
        if (mWriteCodeConfirmDialog != null && mWriteCodeConfirmDialog.isShowing()) {
            return;
        }
        if (mWriteCodeConfirmDialog == null) {
            mWriteCodeConfirmDialog = new ConfirmDialog(mContext);
        }
        mWriteCodeConfirmDialog.setMessage("即将写入:" + deviceCode + "\n" + "请再次确认设备编码没有出错");
        mWriteCodeConfirmDialog.setConfirm("写入");
        mWriteCodeConfirmDialog.setCancel("修改");
        // The listener is replaced on each call, so confirm always writes the code passed in most
        // recently.
        mWriteCodeConfirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
            @Override
            public void confirm() {
                toast("正在写入设备编码...");
                writeDeviceCode(deviceCode);
            }

            @Override
            public void cancel() {
                // "修改" reopens the reused entry dialog for another attempt.
                showEditDeviceCodeDialog();
            }
        });
        mWriteCodeConfirmDialog.show();
    }

    private Resources res;

    private boolean isValidDeviceCode(String deviceCode) {
        // TextUtils.isEmpty already covers both null and "".
        if (TextUtils.isEmpty(deviceCode) || "".equals(deviceCode)) {
            toast(res.getString(R.string.input_device_code));
            return false;
        } else if (deviceCode.length() != 8) {
            toast(res.getString(R.string.input_valid_device_code));
            return false;
        } else {
            try {
                // The converted value is thrown away; the code is rejected only if the hex round
                // trip throws.
                DataConverter.hexStringToByte(DataConverter.bytesToHexString(deviceCode.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
                toast(res.getString(R.string.input_valid_device_code));
                return false;
            }
        }
        return true;
    }

    private void showReportDialog() {
        // Does nothing if already showing; otherwise closes the scan dialog before the result
        // dialog appears.
        if (reportDialog != null && reportDialog.isShowing()) {
            return;
        }
        dismissScanDialog();
        if (reportDialog == null) {
            reportDialog = new NewDeviceInfoDialog(mContext);
            reportDialog.setDialogTitle("测试结果");
            reportDialog.setConfirm("正常");
            reportDialog.setCancel("不正常");
            reportDialog.setOtherVisible(true);
        }
        int currentPower = massageFragment.getCurrentPowerPercent();
        DebugLog.e("currentPower:" + currentPower);
        // At 10 percent or less the prompt adds a low-battery warning, for example 10 warns but 11
        // asks only the plain question.
        if (currentPower <= 10) {
            String deviceCode = Utils.getCurrDeviceCode();
            if (deviceCode != null) {
                reportDialog.setMessage("请观察当前设备：" + deviceCode + ",两边是否正常震动？当前处于低电量自我保护状态，若出现无法关机、无法震动的现象，请及时充电(至少三分钟)");
            } else {
                reportDialog.setMessage("请观察当前设备两边是否正常震动？当前处于低电量自我保护状态，若出现无法关机、无法震动的现象，请及时充电(至少三分钟)");
            }
        } else {
            reportDialog.setMessage("设备是否两边正常震动？");
        }
        reportDialog.setOnNewDeviceInfoListener(new NewDeviceInfoDialog.OnNewDeviceInfoListener() {
            @Override
            public void onGotoUpload(String path) {
                reportDialog.dismiss();
                // Prefix increments pass the new totals; after 3 tests with 1 faulty, "正常" gives
                // (4, 1) and "不正常" gives (4, 2).
                massageFragment.updateTestCount(false, true, ++currentTestCount, currentTestBadCount);
                reportFactoryData(true);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 1000 ms, the device-code dialog follows only when both report and
                        // write-code modes are on; otherwise the device is stopped and powered
                        // off.
                        if (PreferUtils.isFactoryReportMode(mContext) && PreferUtils.isFactoryWriteCodeMode(mContext)) {
                            showEditDeviceCodeDialog();
                        } else {
                            stopVibrateAndShutdown();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancelUpload() {
                reportDialog.dismiss();
                massageFragment.updateTestCount(false, false, ++currentTestCount, ++currentTestBadCount);
                reportFactoryData(false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferUtils.isFactoryReportMode(mContext) && PreferUtils.isFactoryWriteCodeMode(mContext)) {
                            showEditDeviceCodeDialog();
                        } else {
                            stopVibrateAndShutdown();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onOther() {
                reportDialog.dismiss();
                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScanDevice();
                    }
                }, 500);
            }
        });
        reportDialog.show();
    }

    private void stopVibrateAndShutdown() {
        // Sends the pause value -64, waits 200 ms on the calling thread, then sends power-off.
        handleWriteBytes(MassagePausePro.class, (byte) -64);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        toast(PreferUtils.getConnectedDevice(mContext) + "设备测试结束,即将关机");
        handleWriteBytes(OffProtocol.class);
    }

    private void reportFactoryData(final boolean isGood) {
        // Offline results are cached through the fragment and nothing is uploaded.
        if (!Utils.isNetworkAvailable(this)) {
            massageFragment.cacheDataToFile(isGood);
            toast("网络不给力，已缓存至本地");
            return;
        }
        showLoading("正在上报测试数据...");
        // Sends the fixed "00" value, the connected device, the current time in milliseconds as
        // text, and the pass or fail flag.
        RequestHandle call = ApiUtils.uploadFactoryReportData("00", PreferUtils.getConnectedDevice(this), System.currentTimeMillis() + "",
                isGood,
                new ResponseHandler<Callback>(this, Callback.class) {

                    @Override
                    public void onSuccess(Callback data) {
                        dismissLoading();
                        toast("上报成功");
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        dismissLoading();
                        // A failed upload is cached the same way as an offline one.
                        massageFragment.cacheDataToFile(isGood);
                        toast("上报失败，已缓存至本地");
                    }
                });
        // The request handle is registered with the app's network manager under this activity's
        // class.
        SmartBraApp.getApp().getNetHandleManager().push(call, FactoryActivity.class);
    }
}
