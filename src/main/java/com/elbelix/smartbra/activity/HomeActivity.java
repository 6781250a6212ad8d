/*
 * Runs the home screen: it builds the tab fragments chosen by the stored gender value, turns tab
 * clicks, fragment callbacks and app-wide broadcasts into Bluetooth protocol writes, and pushes
 * connection, battery and firmware state back into the visible fragments. Most massage edits share
 * one static buffer, MassageStyleProtocol.preWritedCmd. Each edit rebuilds that buffer from
 * SmartBraUtil.makeConfigCmd, patches one byte and sends the whole buffer. Firmware upgrade
 * follows a fixed order: onDfnDownloaded writes the preparation byte, a scan starts a second
 * later, and either the FOUND_DEVICE_DFU broadcast starts the upgrade service or a 15-second
 * timeout gives up. After the upload, onDUFUploadDone either binds the device on the server or
 * asks for a GATT reconnect.
 */
package com.elbelix.smartbra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseCheckNotifyActivity;
import com.elbelix.smartbra.activity.listener.OnDirectionListener;
import com.elbelix.smartbra.bluetooth.handler.ProtocolHandler;
import com.elbelix.smartbra.bluetooth.protocol.HeatingProtocol;
import com.elbelix.smartbra.bluetooth.protocol.MassagePausePro;
import com.elbelix.smartbra.bluetooth.protocol.MassageStyleProtocol;
import com.elbelix.smartbra.bluetooth.protocol.OffProtocol;
import com.elbelix.smartbra.controller.HomeBottomBarCtrl;
import com.elbelix.smartbra.controller.HomeUICtrl;
import com.elbelix.smartbra.controller.HusbandBarCtrl;
import com.elbelix.smartbra.database.OrmSqliteHelper;
import com.elbelix.smartbra.dialog.CheckLoadDialog;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.fragment.CareFragment;
import com.elbelix.smartbra.fragment.HealthFragment;
import com.elbelix.smartbra.fragment.IntelligentFragment;
import com.elbelix.smartbra.fragment.MassageFragment;
import com.elbelix.smartbra.fragment.MineFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.BleScanTool;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SmartBraUtil;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.bean.UnbindData;
import com.elbelix.smartbra.vo.bodys.DeviceCodeBodys;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.widget.HomeMenuView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Receives callbacks from three sources: the mine tab, the protocol layer as OnBraDataListener,
 * and the massage menu and direction controls. Much of its behaviour branches on
 * PreferUtils.getGender, comparing against 2 or 1.
 */
public class HomeActivity extends BaseCheckNotifyActivity implements MineFragment.OnMineClickListener,ProtocolHandler.OnBraDataListener, HomeMenuView
        .OnMenuListener, OnDirectionListener {
    public final static int FLAG_MINE_HEADER = 1;
    public final static int FLAG_CARE_ONE = 0;
    public final static int FLAG_CARE_TWO = 2;
    public final static int FLAG_CARE_THREE = 3;
    public final static int FLAG_CARE_CENTER = 4;
    private IntelligentFragment intelligentFragment; //智能
    private MassageFragment massageFragment; //按摩
    private CareFragment careFragment;//老公按摩
    private HealthFragment healthFragment; //健康
    private MineFragment mineFragment;

    /**
     * Tab order that both bar controllers index into. For gender value 2 it holds intelligent,
     * care, health, mine (positions 0–3); otherwise it holds massage, health, mine (positions
     * 0–2).
     */
    private ArrayList<Fragment> fragments;
    private HomeBottomBarCtrl mBarController;
    private HusbandBarCtrl husbandBarController;
    private Resources res;
    /**
     * Set to FLAG_MINE_HEADER when the header picker opens, recording which control asked for the
     * photo.
     */
    private int flagPickImg;

    /**
     * Maps a bottom-bar tab position straight to the fragment at that index in fragments, so the
     * bar order must match the list order built in initView.
     */
    private HomeBottomBarCtrl.OnHomeTabClickListener mTabClickListener = new HomeBottomBarCtrl
            .OnHomeTabClickListener() {

        @Override
        public void onClickTab(int position) {
            switchContent(fragments.get(position));
        }


    };
    private HusbandBarCtrl.OnHusbandTabClickListener mHusbandTabClickListener = new
            HusbandBarCtrl.OnHusbandTabClickListener() {

                @Override
                public void onClickTab(int position) {
                    switchContent(fragments.get(position));
                }


            };

    /**
     * The fragment currently shown. switchContent hides it and needs it non-null, which initView
     * guarantees by setting it to the first tab.
     */
    private Fragment from;
    private ConfirmDialog confirmDialog;
    /**
     * Time of the last back press that showed the quit toast. It starts at 0, so the first press
     * always counts as the first of a pair.
     */
    private long lastBackTime = 0;
    /**
     * Last right-side power value. It is used when no cached config command exists and to patch
     * byte 2 of the cache.
     */
    private int rightPower = 100;
    /**
     * Last left-side power value. It is kept even when the write is skipped, so later fallback
     * commands carry it.
     */
    private int power = 100;
    private HomeUICtrl homeUICtrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        res = getResources();
        initView();
        // The receiver is registered with the app's BROADCAST permission, so only senders holding
        // that permission are delivered. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smrtbr.broadcast.ACTION_SWITCH_TAB");
        filter.addAction("com.smrtbr.broadcast.ATION_FIRMWARE_VERSION");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGESTYLE");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGETIME");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGELEFT");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_HEATING");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGERIGHT");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGEENABLE");
        filter.addAction("com.smrtbr.broadcast.ACTION_SEND_MASSAGE_NEWDIRECT");
        filter.addAction("com.smrtbr.broadcast.ACTION_REFRESH_MYDEVICE");
        filter.addAction("com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU");
        filter.addAction("com.smrtbr.broadcast.ACTION_MESSAGE_RALETIVE");
        filter.addAction("com.smrtbr.broadcast.ACTION_UPDATE_CHARGE");
        filter.addAction("com.smrtbr.broadcast.ACTION_REFRESH_TABS");
        filter.addAction("com.smrtbr.broadcast.ACTION_PUSH_UNBIND");
        filter.addAction("com.smrtbr.broadcast.ACTION_CANCEL_CARE");
        filter.addAction("com.smrtbr.broadcast.ACTION_FORCE_CANCEL_CARE");
        registerReceiver(mGeneralReceiver, filter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
    }

    /**
     * Rebuilds every fragment, the tab list and both bar controllers. replaceUI also calls it
     * after clearing the old ones, so it must not assume fresh fields.
     */
    private void initView() {
        fragments = new ArrayList<>();
        healthFragment = new HealthFragment();
        mineFragment = new MineFragment();
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment = new IntelligentFragment();
            careFragment = new CareFragment();
            fragments.add(intelligentFragment);
            fragments.add(careFragment);
        } else {
            massageFragment = new MassageFragment();
            fragments.add(massageFragment);
        }
        fragments.add(healthFragment);
        fragments.add(mineFragment);
        mBarController = new HomeBottomBarCtrl(this);
        mBarController.selectedItem(0);
        mBarController.setTabClickListener(mTabClickListener);
        husbandBarController = new HusbandBarCtrl(this);
        husbandBarController.selectedItem(0);
        husbandBarController.setTabClickListener(mHusbandTabClickListener);
        //替换个人中心fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, mineFragment);
        ft.commit();
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        if (PreferUtils.getGender(this) == 2) {
            ft2.replace(R.id.container, intelligentFragment);
            from = intelligentFragment;
        } else {
            ft2.replace(R.id.container, massageFragment);
            from = massageFragment;
        }
        ft2.commit();
        // Only the fragment that exists for this gender value gets listeners. The massage fragment
        // additionally receives the menu listener.
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setOnDirectionListener(this);
        } else {
            massageFragment.setOnDirectionListener(this);
            massageFragment.setMenuListener(this);
        }
        mineFragment.setOnHeaderClickListener(this);
        homeUICtrl = new HomeUICtrl(this);
        homeUICtrl.enable();
    }

    /**
     * 移除所有fragment并重新初始化tabs
     */
    public void replaceUI() {
        DebugLog.e("重置TABS");
        fragments.clear();
        //移除所有fragment
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f != null && f.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        }
        intelligentFragment = null;
        massageFragment = null;
        careFragment = null;
        healthFragment = null;
        mineFragment = null;
        husbandBarController = null;
        husbandBarController = null;
        homeUICtrl = null;
        initView();
    }

    /**
     * 切换展示的Tab
     */
    public void switchContent(Fragment to) {
        if (from.equals(to)) {
            return;
        }
        //tab切换交互
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // isAdded decides between add and show. Adding a fragment twice to the same manager would
        // throw, so later visits must use show.
        if (!to.isAdded()) {
            // 先判断是否被add过
            ft.hide(from).add(R.id.container, to).commit(); // 隐藏当前的
            // fragment，add下一个到Activity中
        } else {
            ft.hide(from).show(to).commit(); // 隐藏当前的
            // fragment，显示下一个
        }
        from = to;
        if (from == healthFragment) {
            healthFragment.startAnimate();
        } else if (from == careFragment) {
            careFragment.playRotate();
        }
    }

    /**
     * Reports false when the mine fragment does not exist, for example during a rebuild.
     */
    public boolean isRefreshing() {
        return mineFragment != null && mineFragment.isRefreshing();
    }

    /**
     * 切换到指定Tab
     */
    private void switchToSpecifyTab(final int position, final boolean needScan) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferUtils.getGender(mContext) == 1) {
                    husbandBarController.selectedItem(position);
                } else {
                    mBarController.selectedItem(position);
                    if (needScan) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScanDevice();
                            }
                        }, 200);
                    }
                }
            }
        }, 300);
    }

    /**
     * 接收广播
     */

    private final BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Switch-tab requests default to position 0 and to no scan when the extras are absent.
            if ("com.smrtbr.broadcast.ACTION_SWITCH_TAB".equals(action)) {
                int position = intent.getIntExtra("com.smrtbr.action.extra.KEY_TAB_POSITION", 0);
                boolean scan = intent.getBooleanExtra("com.smrtbr.action.extra.KEY_NEED_SCANDIALOG",
                        false);
                switchToSpecifyTab(position, scan);
            } else if ("com.smrtbr.broadcast.ATION_FIRMWARE_VERSION".equals(action)) {
                String firmwareV = intent.getStringExtra("firmwareV");
                mineFragment.updateFirmwareVersion(firmwareV);
            } else if ("com.smrtbr.broadcast.ACTION_REFRESH_MYDEVICE".equals(action)) {
                refreshMyDevices();
            } else if ("com.smrtbr.broadcast.ACTION_UPDATE_CHARGE".equals(action)) {
                // Pushes fixed values into the power and charge callbacks. With 13 as the state,
                // onDeviceChargeState passes 13 == 12, which is false, to setPowerState.
                onDevicePower(101);
                onDeviceChargeState(13);
            } else if ("com.smrtbr.broadcast.ACTION_PUSH_UNBIND".equals(action)) {
                String pushMsg = intent.getStringExtra("push_msg");
                if (!TextUtils.isEmpty(pushMsg)) {
                    toast(pushMsg);
                }
                // The connected address is compared after removing its colons, so it must match
                // the MAC in the push payload in that colon-free form. Only a match marks the
                // unbind push and broadcasts the unbind of the device in use. The device list is
                // refreshed either way.
                String pushData = intent.getStringExtra("push_data");
                Gson gson = new Gson();
                UnbindData unbindData = gson.fromJson(pushData, UnbindData.class);
                String currentMac = PreferUtils.getConnectedDevice(mContext);
                if (!TextUtils.isEmpty(currentMac) && currentMac.replace(":", "").equals
                        (unbindData.getMac())) {
                    PreferUtils.setReceiveUnbindPush(mContext, true);
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
                refreshMyDevices();
            } else if ("com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU".equals(action)) {
                // The DFU device was found, so the 15-second scan timeout is cancelled and
                // scanning stops before the upgrade starts with the path stored by
                // onDfnDownloaded.
                removeCallback(mScanTimeOutRunnable);
                BleScanTool.getInstance().stopScan();
                runUpgradeTask(dfuPath);
            } else if ("com.smrtbr.broadcast.ACTION_REFRESH_TABS".equals(action)) {
                replaceUI();
            } else if ("com.smrtbr.broadcast.ACTION_MESSAGE_RALETIVE".equals(action)) {
                // Asks whichever control fragment exists for this gender value to reload the
                // connected account. A missing account extra becomes an empty string for the mine
                // tab.
                if (PreferUtils.getGender(mContext) == 2) {
                    if (intelligentFragment != null) {
                        intelligentFragment.getConnectAccount();
                    }
                } else {
                    if (massageFragment != null) {
                        massageFragment.getConnectAccount();
                    }
                }
                if (mineFragment != null) {
                    String account = intent.getStringExtra("com.smrtbr.action.extra.KEY_LATEST_ACCOUNT");
                    mineFragment.setConnectAccount(account == null ? "" : account);
                }
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGESTYLE".equals(action)) {
                byte[] cmd = intent.getByteArrayExtra("cmd");
                onMassageStyle(cmd);
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGETIME".equals(action)) {
                // Extra defaults match the fields' starting values: time 5 and both powers 100.
                int time = intent.getIntExtra("value", 5);
                onTime(time);
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGELEFT".equals(action)) {
                int power = intent.getIntExtra("value", 100);
                onPower(power);
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGERIGHT".equals(action)) {
                int rightPower = intent.getIntExtra("value", 100);
                onRightPower(rightPower);
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGEENABLE".equals(action)) {
                boolean enable = intent.getBooleanExtra("enable", false);
                onEnable(enable);
            } else if ("com.smrtbr.broadcast.ACTION_SEND_MASSAGE_NEWDIRECT".equals(action)) {
                byte direct = intent.getByteExtra("direct", (byte) 0x80);
                onNewDirect(direct);
            } else if ("com.smrtbr.broadcast.ACTION_CANCEL_CARE".equals(action)) {
                oCancelCare();
            } else if ("com.smrtbr.broadcast.ACTION_FORCE_CANCEL_CARE".equals(action)) {
                onForceCancelCare();
            } else if ("com.smrtbr.broadcast.ACTION_SEND_HEATING".equals(action)) {
                int temperature = intent.getIntExtra("temperature", 60);
                int heatingTime = intent.getIntExtra("time", 0);
                onHeating(temperature, heatingTime);
            }
        }

    };
    /**
     * Last massage time value. It defaults to 5 and is written into byte 1 of the cached command
     * or into the fallback commands.
     */
    private int time = 5;

    @Override
    public void onNewDirect(byte direct) {
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            handleWriteBytes(MassageStyleProtocol.class, direct, (byte) (time & 0xff), (byte) (power & 0xff), (byte) 5);
        } else {
            handleLocalWriteBytes(MassagePausePro.class, (byte) 0xc0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            MassageStyleProtocol.preWritedCmd[0] = direct;
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 2000 ms. Example: a press at 10,000 ms with
        // lastBackTime 0 shows the toast and records 10,000. A press at 11,500 ms is 1,500 ms
        // later, so the task moves to the back instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - lastBackTime >
                2000) {
            lastBackTime = System.currentTimeMillis();
            toast(getResources().getString(R.string.text_Quit_again));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMassageStyle(byte... sub) {
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (PreferUtils.getGender(this) == 1 && massageFragment.isAcceptCare() == false) {
            toast(getResources().getString(R.string.text_can_not_massage_operation));
            return;
        }
        // Without a cached config, a four-byte command of power, time, right power and 3 is sent
        // and sub is ignored.
        if (MassageStyleProtocol.preWritedCmd == null) {
            handleWriteBytes(MassageStyleProtocol.class, (byte) (power & 0xff), (byte) (time & 0xff),
                    (byte) (rightPower & 0xff), (byte) 3);
        } else {
            //将sub中的按摩手法同步到缓存中
            int length = 3 + sub.length;
            byte[] cmd = new byte[length];
            cmd[0] = MassageStyleProtocol.preWritedCmd[0];
            cmd[1] = MassageStyleProtocol.preWritedCmd[1];
            cmd[2] = MassageStyleProtocol.preWritedCmd[2];
            for (int i = 3; i < cmd.length; i++) {
                cmd[i] = sub[i - 3];
            }
            MassageStyleProtocol.preWritedCmd = cmd;
            //将缓存最新的指令发送
            handleWriteBytes(MassageStyleProtocol.class, cmd);
        }
    }

    @Override
    public void onPower(int power) {
        this.power = power;
        DebugLog.e("power: " + power);
        if (PreferUtils.getGender(this) == 1 && massageFragment.isAcceptCare() == false) {
            return;
        }
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {
            // Masking keeps the low eight bits. Example: 300 & 0xff is 44, so values above 255
            // wrap.
            MassageStyleProtocol.preWritedCmd[0] = (byte) (power & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onRightPower(int power) {
        this.rightPower = power;
        DebugLog.e("power: " + power);
        if (PreferUtils.getGender(this) == 1 && massageFragment.isAcceptCare() == false) {
            return;
        }
        DebugLog.e("rightPower: " + rightPower);
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {
            MassageStyleProtocol.preWritedCmd[2] = (byte) (rightPower & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onHeating(float temperature, int heatingTime) {
        DebugLog.e("temperature: " + temperature + ", time: " + heatingTime);
        if (PreferUtils.getGender(this) == 1 && massageFragment.isAcceptCare() == false) {
            return;
        }
        int temp = (int) temperature;
        handleWriteBytes(HeatingProtocol.class, (byte) (temp & 0xff), (byte) (heatingTime & 0xff));
    }

    @Override
    public void onShutDown() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(getResources().getString(R.string.text_shut_down_the_device));
            confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                @Override
                public void confirm() {
                    DebugLog.e("send off cmd --->");
                    handleWriteBytes(OffProtocol.class);
                }

                @Override
                public void cancel() {

                }
            });
        }
        confirmDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        unregisterReceiver(mGeneralReceiver);
    }

    @Override
    public void onFirmwareInfo(FirmwareInfo info) {
        DebugLog.e("固件版本V: " + info.deviceV);
        mineFragment.setFirmwareInfo(info);
    }

    @Override
    public void onChestWater(String chestV) {
        DebugLog.e("胸部含水：" + chestV);
        Intent intent = new Intent("com.smrtbr.broadcast.ACTION_CHEST_WATER");
        intent.putExtra("extra_chest_water", chestV);
        sendBroadcast(intent);
    }

    @Override
    public void onTime(int time) {
        this.time = time;
        if (PreferUtils.getGender(this) == 1 && massageFragment.isAcceptCare() == false) {
            return;
        }
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (MassageStyleProtocol.preWritedCmd != null) {
            MassageStyleProtocol.preWritedCmd[1] = (byte) (time & 0xff);
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    @Override
    public void onEnable(boolean enable) {
        DebugLog.e("enable: " + enable);
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (MassageStyleProtocol.preWritedCmd == null) {
            return;
        }
        if (enable == false) {
            handleWriteBytes(MassagePausePro.class, (byte) 0xc0);
        } else {
            handleWriteBytes(MassageStyleProtocol.class, MassageStyleProtocol.preWritedCmd);
        }
    }

    /**
     * @param state 充电状态 0x0c表示充电中，0x0d充满电
     */
    @Override
    public void onDeviceChargeState(int state) {
        DebugLog.e("chargeState: " + state);
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setPowerState(state == 12);
        }
    }


    @Override
    public void onClickConnectBtn() {
        startScanDevice();
    }

    @Override
    public void onInputDeviceCode() {
        showInputDeviceWindow();
    }

    @Override
    public void onDevicePower(int powerPercent) {
        DebugLog.e("powerPercent: " + powerPercent);
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setPowerImgRes(powerPercent);
        } else {
            massageFragment.setPowerImgRes(powerPercent);
        }
    }

    @Override
    public void onConnected() {
        MassageStyleProtocol.preWritedCmd = SmartBraUtil.makeConfigCmd(this);
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setConnectState(true);
            intelligentFragment.changeState(getResources().getString(R
                    .string.text_device_connected), false);

        } else {
            massageFragment.setConnectState(true);
            massageFragment.changeState(getResources().getString(R
                    .string.text_device_connected), false);
        }
    }

    @Override
    public void onDisconnected() {
        if (PreferUtils.getGender(this) == 2) {
            if (intelligentFragment != null) {
                intelligentFragment.setConnectState(false);
                intelligentFragment.changeState(getResources().getString(R
                        .string.text_device_not_connected), false);
                intelligentFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
            }
        } else {
            if (massageFragment != null) {
                massageFragment.setConnectState(false);
                massageFragment.changeState(getResources().getString(R
                        .string.text_device_not_connected), false);
                massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
            }
        }
    }

    @Override
    public void onReconnect() {
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setConnectState(false);
            intelligentFragment.changeState(getResources().getString(R
                    .string.text_Device_connection), true);
            intelligentFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        } else {
            massageFragment.setConnectState(false);
            massageFragment.changeState(getResources().getString(R
                    .string.text_Device_connection), true);
            massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        }
    }

    @Override
    public void onConnectTimeOut() {
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setConnectState(false);
            intelligentFragment.changeState(getResources().getString(R
                    .string.text_Device_connection_timeout), false);
            intelligentFragment.setBatteryViewRes(R.mipmap.icon_battery_null);

        } else {
            massageFragment.setConnectState(false);
            massageFragment.changeState(getResources().getString(R
                    .string.text_Device_connection_timeout), false);
            massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);

        }
    }

    @Override
    protected void onScanningDevice() {
        super.onScanningDevice();
        if (PreferUtils.getGender(this) == 2) {
            intelligentFragment.setConnectState(false);
            intelligentFragment.changeState(getResources().getString(R
                    .string.text_Device_search), true);
            intelligentFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        } else {
            massageFragment.setConnectState(false);
            massageFragment.changeState(getResources().getString(R
                    .string.text_Device_search), true);
            massageFragment.setBatteryViewRes(R.mipmap.icon_battery_null);
        }
    }

    @Override
    protected void onScanningTimeout() {
        SmartBraApp.getApp().bleConnectState = false;
        onDisconnected();
        toast(getResources().getString(R.string.text_Device_search_timeout));
    }

    @Override
    protected void onPickPhotoResult(String path) {
    }

    @Override
    public void onMyHeaderClick() {
        showPickerDialog();
        flagPickImg = FLAG_MINE_HEADER;
    }

    @Override
    public void onDfnClick() {
        if (!SmartBraApp.getApp().bleConnectState) {
            toast(getResources().getString(R.string.text_device_not_connected));
        }
    }

    private CheckLoadDialog checkLoadDialog;

    /**
     * Reuses one dialog instance and only updates its text on later calls.
     */
    private void showCheckLoadDialog(String txtStr) {
        if (checkLoadDialog == null) {
            checkLoadDialog = new CheckLoadDialog(mContext);
        }
        checkLoadDialog.setContent(txtStr);
        checkLoadDialog.show();
    }

    private void dismissCheckLoadDialog() {
        if (checkLoadDialog != null && checkLoadDialog.isShowing()) {
            checkLoadDialog.dismiss();
        }
    }

    private String dfuPath;

    @Override
    public void onDfnDownloaded(String path) {
        dfuPath = path;
        if (SmartBraApp.getApp().bleConnectState) {
            writeCmd(new byte[]{(byte) 0xB1});//写DFU升级准备命令
            DebugLog.e("write dfu cmd: B1");
            showCheckLoadDialog(getResources().getString(R.string
                    .text_Checking_out));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.e("开始搜索要升级的设备...");
                    scanAndPairDfuMac();
                }
            }, 1000);
        }
    }

    /**
     * Closes the checking dialog, opens the upload window, and starts the upgrade service with the
     * DFU address read from PreferUtils and the downloaded file path.
     */
    private void runUpgradeTask(String path) {
        dismissCheckLoadDialog();
        showDexUploadWindow();
        String dfuAddress = Utils.getConnectedDeviceDfuAddress(mContext);
        DebugLog.e("启动升级服务dfuAddress:" + dfuAddress + ",path:" + path);
        startFirmwareUpgradeService(dfuAddress, path);
    }

    //发现升级设备的mac地址
    private void scanAndPairDfuMac() {
        // Either the FOUND_DEVICE_DFU broadcast removes the timeout or, after 15,000 ms,
        // mScanTimeOutRunnable stops the scan and reports failure.
        BleScanTool.getInstance().startScan();
        postDelayed(mScanTimeOutRunnable, 15000);
    }

    private Runnable mScanTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BleScanTool.getInstance().stopScan();
            dismissCheckLoadDialog();
            toast(getResources().getString(R.string
                    .text_Search_timeout_checksum_failure));
        }
    };

    @Override
    public void oCancelCare() {
        handleWriteBytes(MassagePausePro.class, (byte) 0xc0);
    }

    public void onForceCancelCare() {
        handleHusbandPushCmd(MassagePausePro.class, (byte) 0xc0);
    }

    @Override
    public void onDUFUploadDone() {
        mineFragment.setUploadVersionInfo();
        //如果设备未绑定则进行绑定
        boolean isBondDevice = OrmSqliteHelper.getBondDeviceInfo(PreferUtils
                .getConnectedDevice(mContext)) != null;
        if (!isBondDevice && !"0".equals(isBind)) {
            FirmwareInfo info = mineFragment.getFirmwareInfo();
            DebugLog.e("info:" + info);
            bindDevice(info);
        } else {
            sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT"));
        }
    }

    private void bindDevice(FirmwareInfo firmwareInfo) {
        showLoading(getResources().getString(R.string.text_Binding_device));
        RequestHandle handler;
        // hardwareV is compared as a string, lexicographically. Example: "1.5" is below "2.0" and
        // takes the old path, but "10.0" also sorts below "2.0" because '1' precedes '2'. A null
        // firmwareInfo takes the new path.
        if (firmwareInfo != null && (firmwareInfo.hardwareV == null || firmwareInfo.hardwareV.compareTo("2.0") < 0)) {
            //旧版绑定
            handler = ApiUtils.bindDevice(PreferUtils.getUid(mContext), PreferUtils
                    .getBindedDeviceCode(mContext), PreferUtils.getConnectedDevice
                    (mContext), false, new ResponseHandler<DeviceCodeBodys>(mContext, DeviceCodeBodys.class) {
                @Override
                public void onSuccess(DeviceCodeBodys bodys) {
                    dismissLoading();
                    toast("旧版绑定成功");
                    refreshMyDevices();
                    // The old binding response may carry a device code assigned by the server. It
                    // is saved so later calls to getBindedDeviceCode return it.
                    if (bodys.bodys != null) {
                        DebugLog.e("服务器分配的设备号:" + bodys.bodys.deviceCode);
                        PreferUtils.saveBindedDeviceCode(mContext, bodys.bodys.deviceCode);
                    }
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT"));
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissLoading();
                    DebugLog.e("旧版绑定失败");
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
            });
        } else {
            //新版本绑定
            handler = ApiUtils.bindDevice(PreferUtils.getUid(mContext), PreferUtils
                    .getBindedDeviceCode(mContext), PreferUtils.getConnectedDevice
                    (mContext), true, new ResponseHandler<Callback>(mContext, Callback.class) {
                @Override
                public void onSuccess(Callback callback) {
                    dismissLoading();
                    toast("新版绑定成功");
                    refreshMyDevices();
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT"));
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissLoading();
                    DebugLog.e("新版绑定失败");
                    sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
            });
        }
        // The request handle is handed to the app-level tracker together with this context.
        SmartBraApp.getApp().pushNetHandle(handler, mContext);
    }

    @Override
    public void onNewRed() {
        mBarController.showCareRedMarker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the mine fragment, which started the photo picking.
        mineFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAcceptCare(Interact interact) {
        // Accepting care only triggers a scan when no BLE connection is reported.
        if (!SmartBraApp.getApp().bleConnectState) {
            startScanDevice();
        }
    }

    @Override
    public void onMassageCmdPush(String str) {
        handleWriteBytes(MassagePausePro.class, (byte) 0xc0);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] cmd = Base64.decodeBase64(str.getBytes());
        writeCmd(cmd);
        showMassagePushTip(cmd);
    }

    private void showMassagePushTip(byte[] cmd) {
        if (cmd == null) {
            return;
        }
        String text = null;
        // Only 7-byte and 11-byte commands produce a tip. Any other length shows nothing.
        if (cmd.length == 7) {
            // 第七个byte转成int
            int type = cmd[cmd.length - 1] & 0xFF;
            DebugLog.e("type:" + type);
            switch (type) {
                case 1://揉捏
                    text = getResources().getString(R.string.text_knead);
                    break;
                case 2://按压
                    text = getResources().getString(R.string.text_press);
                    break;
                case 3://敲击
                    text = getResources().getString(R.string.text_konck);
                    break;
                case 4://拍打
                    text = getResources().getString(R.string.text_pat);
                    break;
                case 5://推捏
                    text = getResources().getString(R.string.text_push);
                    break;
                default:
                    break;

            }
            if (text != null) {
                text = String.format(res.getString(R.string.massage_push_tip), text);
                Toast.makeText(SmartBraApp.getApp(), text, Toast.LENGTH_SHORT).show();
            }
        } else if (cmd.length == 11) {
            Toast.makeText(SmartBraApp.getApp(), res.getString(R.string.mixture_massage_push_tip), Toast.LENGTH_SHORT).show();
        }


    }
}
