/*
 * Sends a protocol command to the linked account through the server instead of over Bluetooth. A
 * freshly created protocol instance builds the command frame, which is Base64-encoded, uploaded,
 * and whose request handle is handed to the app. Nothing is sent when no account is linked or the
 * protocol can't be built, and the upload result is only logged.
 */
package com.elbelix.smartbra.bluetooth.handler;

import android.content.Context;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.loopj.android.http.RequestHandle;

import org.apache.commons.codec.binary.Base64;

/**
 * 男方手机没有文胸：把命令帧 Base64 后经服务器推送给关联的女方，
 * 女方在 HomeActivity.onMassageCmdPush 里解码后写给文胸。
 */
public class HusbandHandler {

    private final Context mContext;
    private final BluetoothLeService mBleService;

    public HusbandHandler(Context context, BluetoothLeService bleService) {
        this.mContext = context;
        this.mBleService = bleService;
    }

    public void handleCmd(Class<? extends AbstractProtocol> clazz, byte... params) {
        ConnectAccountInfo account = SmartBraApp.getApp().getConnectAccountInfo();
        if (account == null) {
            DebugLog.e("没有关联的账号，命令不发送");
            return;
        }
        byte[] cmd;
        try {
            // Each call reflectively creates a new instance through the protocol's
            // BluetoothLeService constructor. Only makeCmd is called, not writeCmd, and a class
            // without that constructor is logged and skipped.
            cmd = clazz.getConstructor(BluetoothLeService.class).newInstance(mBleService).makeCmd(params);
        } catch (Exception e) {
            DebugLog.e("can not create protocol " + clazz.getName() + ": " + e);
            return;
        }
        // Base64 turns the binary frame into ASCII text that can travel in the request.
        String data = new String(Base64.encodeBase64(cmd));
        RequestHandle handle = ApiUtils.uploadMassageCmd(PreferUtils.getUid(mContext), account.uId, data, new ResponseHandler<Callback>(mContext, Callback.class) {

            @Override
            public void onSuccess(Callback callback) {
                DebugLog.e("按摩命令已推送");
            }

            @Override
            public void onFailure(int code) {
                DebugLog.e("按摩命令推送失败:" + code);
            }
        });
        SmartBraApp.getApp().pushNetHandle(handle, mContext);
    }

    /**
     * 男方手机没有可查询的设备
     */
    public void handleTestCmd(Class<? extends AbstractProtocol> clazz) {
    }
}
