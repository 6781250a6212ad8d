/*
 * Foreground service that counts steps from the phone's step sensor. onCreate posts an ongoing
 * notification and registers for the step detector, or the step counter if there is no detector.
 * Each sensor event is turned into a number of new steps. PreferUtils.addStepCount runs once per
 * step, and then one action_new_step broadcast is sent, limited to this package. onDestroy
 * unregisters the listener and removes the notification.
 */
package com.elbelix.smartbra.sensor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;

/**
 * 计步服务：监听手机的计步传感器，每走一步 PreferUtils.addStepCount 并广播 action_new_step
 */
public class StepCounterService extends Service implements SensorEventListener {

    public static final String ACTION_NEW_STEP = "action_new_step";
    private static final String CHANNEL_ID = "step_counter";
    private static final int NOTIFY_ID = 0x5354;

    private SensorManager sensorManager;
    /**
     * True when the step detector was registered, so each event is exactly one step. False means
     * counter events, which carry a running total.
     */
    private boolean isDetector;
    /**
     * TYPE_STEP_COUNTER 给出开机以来的总步数，记下上一次的值求差；-1 表示还没有基准
     */
    private float lastCounter = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called before any sensor lookup, so the service is in the foreground even when it
        // returns early without a sensor.
        startForegroundNotification();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        // The detector is preferred because it fires once per step and needs no baseline.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        isDetector = sensor != null;
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
        if (sensor == null) {
            DebugLog.e("StepCounterService: no step sensor");
            return;
        }
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void startForegroundNotification() {
        // Notification channels exist only from Android O, so the channel is created just there.
        // The builder takes CHANNEL_ID on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.kbralogo200)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.step_counter_running))
                .setOngoing(true);
        startForeground(NOTIFY_ID, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int steps;
        if (isDetector) {
            steps = 1;
        } else {
            float total = event.values[0];
            // The first counter event only sets the baseline. A total below the baseline, meaning
            // the counter restarted, also only resets it. Example: baseline 1200 and event 1205
            // give 5 steps, and the baseline becomes 1205.
            if (lastCounter < 0 || total < lastCounter) {
                lastCounter = total;
                return;
            }
            // The float difference is truncated toward zero by the cast.
            steps = (int) (total - lastCounter);
            lastCounter = total;
        }
        // An event equal to the baseline gives 0 steps and is dropped without a broadcast.
        if (steps <= 0) {
            return;
        }
        for (int i = 0; i < steps; i++) {
            PreferUtils.addStepCount(this);
        }
        Intent intent = new Intent(ACTION_NEW_STEP);
        // setPackage delivers the broadcast only to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        stopForeground(true);
        super.onDestroy();
    }
}
