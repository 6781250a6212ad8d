/*
 * Keeps a Bluetooth state receiver registered from onCreate to onDestroy and turns the adapter's
 * state broadcasts into one on/off callback for subclasses; the base callback does nothing.
 */
package com.elbelix.smartbra.activity.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * 监听蓝牙开关状态，打开/关闭后回调 onBluetoothStateChange
 */
public abstract class BaseBleEnableActivity extends BasePhotoPickerActivity {

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final ON and OFF states are forwarded; the transitional states and a
            // missing extra, read as ERROR, are ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON) {
                onBluetoothStateChange(true);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothStateChange(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // From API 33 a runtime receiver must declare whether it is exported; system broadcasts
        // still reach a not-exported receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBluetoothStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBluetoothStateReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mBluetoothStateReceiver);
    }

    /**
     * 蓝牙已打开(true)或已关闭(false)
     */
    public void onBluetoothStateChange(boolean enabled) {
    }
}
