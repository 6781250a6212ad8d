/*
 * Runs the step-counter service and listens for its "action_new_step" broadcasts while the
 * fragment is resumed. The service is started in the foreground on O and later. Each broadcast
 * reads the stored step count from PreferUtils and posts onNewStep with that count and a calorie
 * estimate built from WEIGHT and STEP_LENGTH. onDestroy unregisters the receiver and stops the
 * service.
 */
package com.elbelix.smartbra.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.elbelix.smartbra.sensor.StepCounterService;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;

public abstract class BaseStepFragment extends BaseGaodeMapFragment {

    /**
     * Fixed factors in the calorie formula in the receiver, not values read from the user.
     */
    public static final int WEIGHT = 60;
    public static final int STEP_LENGTH = 80;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    /**
     * Set by the first onResume, so onDestroy does not unregister a receiver that was never
     * registered.
     */
    private boolean isRegister = false;

    @Override
    public void onResume() {
        super.onResume();
        isRegister = true;
        Intent intent = new Intent(mContext, StepCounterService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(intent);
        } else {
            mContext.startService(intent);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_new_step");
        // Only senders holding the app's BROADCAST permission are delivered.
        mContext.registerReceiver(receiver, filter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (isRegister) {
            mContext.unregisterReceiver(receiver);
        }
        mContext.stopService(new Intent(mContext, StepCounterService.class));
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GDebug.e("BaseStepFragment", intent.getAction());
            if (intent.getAction().equals("action_new_step")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = PreferUtils.getStepCount(getActivity());
                        // Calories are count * 80 * 0.01 * 60 * 1.036 = count * 49.728, cut to an
                        // int. For example, 1000 steps gives 49728.
                        onNewStep(count, (int) (count * STEP_LENGTH * .01 * WEIGHT * 1.036));
                    }
                });
            }

        }
    };

    /**
     * Runs on the handler created in onCreate, with the stored total step count and its calorie
     * estimate.
     */
    public abstract void onNewStep(int step, int cal);
}
