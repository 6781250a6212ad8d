/*
 * Runs firmware updates through the DFU library's base service and supplies only the activity its
 * progress notification opens.
 */
package com.elbelix.smartbra.bluetooth.dfu;

import android.app.Activity;

import com.elbelix.smartbra.activity.HomeActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级（Nordic DFU）服务，点击升级通知回到首页
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return HomeActivity.class;
    }
}
