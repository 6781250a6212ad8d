/*
 * Sends commands to the bra and handles its replies. Commands are passed by protocol class to a
 * cached instance that writes itself through the BLE service. Reply frames are dispatched on their
 * command code to the matching protocol's parser, and each result goes to the listener, a
 * broadcast or the feature flags. Device information read over GATT is stored in the app and also
 * forwarded to the listener.
 */
package com.elbelix.smartbra.bluetooth.handler;

import android.content.Context;
import android.content.Intent;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.protocol.ChargeStateProtocol;
import com.elbelix.smartbra.bluetooth.protocol.QueryPowerProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WDCodeProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WaterDetectionProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.Frame;
import com.elbelix.smartbra.bluetooth.protocol.base.IllegalBackDataException;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 女方手机：把命令交给对应协议写到文胸，并解析文胸的回复
 */
public class ProtocolHandler {

    /**
     * Callbacks run on whichever thread calls handleReplyData or handleDeviceInfo. With a null
     * listener those results are dropped.
     */
    public interface OnBraDataListener {
        void onDevicePower(int powerPercent);

        void onDeviceChargeState(int state);

        void onFirmwareInfo(FirmwareInfo info);

        void onChestWater(String chestV);
    }

    private final Context mContext;
    private final BluetoothLeService mBleService;
    /**
     * Holds one instance per protocol class, created lazily, so a protocol's remembered state,
     * such as the last heating parameters, survives between calls.
     */
    private final Map<Class<?>, AbstractProtocol> protocols = new HashMap<>();
    private OnBraDataListener listener;

    public ProtocolHandler(Context context, BluetoothLeService bleService) {
        this.mContext = context;
        this.mBleService = bleService;
    }

    public void setOnBraDataListener(OnBraDataListener listener) {
        this.listener = listener;
    }

    /**
     * A class that can't be constructed is skipped, with only the log line from getProtocol.
     */
    public void handleCmd(Class<? extends AbstractProtocol> clazz, byte... params) {
        AbstractProtocol protocol = getProtocol(clazz);
        if (protocol != null) {
            protocol.writeCmd(params);
        }
    }

    public void handleTestCmd(Class<? extends AbstractProtocol> clazz) {
        AbstractProtocol protocol = getProtocol(clazz);
        if (protocol != null) {
            // test leaves it to the protocol what to send. For heating it resends the last
            // parameters, and it sends nothing before the first command.
            protocol.test();
        }
    }

    public void handleReplyData(byte[] data) {
        DebugLog.e("reply: " + DataConverter.bytesToHexString(data));
        try {
            // Codes that are not listed are ignored. A reply a parser rejects raises
            // IllegalBackDataException, which is only logged, so listeners hear nothing about bad
            // replies.
            switch (Frame.cmdOf(data)) {
                case AbstractProtocol.Cmd.QUERY_POWER:
                    int power = getProtocol(QueryPowerProtocol.class).readBackData(data);
                    if (listener != null) {
                        listener.onDevicePower(power);
                    }
                    break;
                case AbstractProtocol.Cmd.CHARGE_STATE:
                    int state = getProtocol(ChargeStateProtocol.class).readBackData(data);
                    if (listener != null) {
                        listener.onDeviceChargeState(state);
                    }
                    break;
                case AbstractProtocol.Cmd.WATER_DETECTION:
                    String water = getProtocol(WaterDetectionProtocol.class).readBackData(data);
                    if (listener != null) {
                        listener.onChestWater(water);
                    }
                    break;
                case AbstractProtocol.Cmd.WRITE_CODE:
                    boolean success = getProtocol(WDCodeProtocol.class).readBackData(data);
                    // The write-code result goes out as a broadcast instead of a listener call, so
                    // any registered receiver sees it.
                    mContext.sendBroadcast(new Intent(success ? "com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_SUCCESS"
                            : "com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_FAILED"));
                    break;
                case AbstractProtocol.Cmd.FUNCTION_INFO:
                    // Only the first byte of the reply data is used.
                    Utils.setFunctionInfo(Frame.dataOf(data, 1)[0]);
                    break;
                default:
                    break;
            }
        } catch (IllegalBackDataException e) {
            DebugLog.e("illegal reply: " + DataConverter.bytesToHexString(data));
        }
    }

    /**
     * 保存设备信息并通知界面
     */
    public void handleDeviceInfo(String version, String modelNum, String hardwareV, String mac) {
        // FirmwareInfo takes mac before hardwareV, which is the reverse of this method's parameter
        // order.
        FirmwareInfo info = new FirmwareInfo(version, modelNum, mac, hardwareV);
        SmartBraApp.getApp().setFirmwareInfo(info);
        if (listener != null) {
            listener.onFirmwareInfo(info);
        }
    }

    @SuppressWarnings("unchecked")
    private <P extends AbstractProtocol> P getProtocol(Class<P> clazz) {
        AbstractProtocol protocol = protocols.get(clazz);
        if (protocol == null) {
            try {
                protocol = clazz.getConstructor(BluetoothLeService.class).newInstance(mBleService);
                protocols.put(clazz, protocol);
            } catch (Exception e) {
                DebugLog.e("can not create protocol " + clazz.getName() + ": " + e);
            }
        }
        // The cast holds because each instance is stored under its own class.
        return (P) protocol;
    }
}
