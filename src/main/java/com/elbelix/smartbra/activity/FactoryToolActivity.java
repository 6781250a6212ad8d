/*
 * Shows a titled menu with two factory tools, batch upgrade and batch power-off. Tapping either
 * one first broadcasts the action to unbind the device in use and then opens the matching batch
 * activity.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;

public class FactoryToolActivity extends BaseTitleActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_factory_tool);
        setTitleText("工厂工具");
        findViewById(R.id.tv_batch_upgrade).setOnClickListener(this);
        findViewById(R.id.tv_batch_poweroff).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the id chooses which tool to open.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_batch_upgrade:
                // Unbinding is broadcast before the batch screen starts, in both cases.
                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                startActivity(new Intent(FactoryToolActivity.this, BatchUpgradeActivity.class));
                break;
            case R.id.tv_batch_poweroff:
                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                startActivity(new Intent(FactoryToolActivity.this,BatchPowerOffActivity.class));
                break;
        }
    }
}
