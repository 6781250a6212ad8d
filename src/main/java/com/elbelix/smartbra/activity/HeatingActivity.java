/*
 * Lets the user set a heating temperature and duration by dragging two circular dials, then saves
 * and broadcasts the chosen values. Each touch move turns the finger position into a clamped
 * rotation angle, rotates the knob, updates its arc bar and stores the angle in temperatureDegree
 * or timeDegree. The move also restarts one shared delayed handler message, so the settings are
 * sent only after the dials have been still for a while. On start, setTemperatureProgress and
 * setTimeProgress turn stored values back into angles once layout has placed the knobs.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.widget.ColorArcProgressBar;
import com.elbelix.smartbra.widget.TimeColorArcProgressBar;

/**
 * Infrared发热设置界面
 */

public class HeatingActivity extends BaseTitleActivity {
    private ColorArcProgressBar temperatureProgressBar;
    private TimeColorArcProgressBar timeProgressBar;
    private ImageView temperaturePoint;
    private ImageView timePoint;
    /**
     * Screen coordinates of each knob's centre, the pivot for the angle maths; set after layout,
     * or on the first touch if that comes earlier.
     */
    private PointF temperatureCenterPoint;
    private PointF timeCenterPoint;
    /**
     * Current knob rotations in degrees: temperature within [-19, 197], time within [10, -190].
     * The handler turns them back into settings.
     */
    private float temperatureDegree;
    private float timeDegree;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_heating);
        initView();
        initData();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // send the heating settings once the dials are released
                    case 1:
                        // Maps the 216-degree temperature span onto 60 to 100: an angle of 89
                        // gives 108 / 216 * 40 + 60 = 80.
                        float temperature = (temperatureDegree + 19f) / 216f * 40f + 60f;
                        int t;
                        // Values in [60, 61) are raised to 61, so the lowest temperature sent is
                        // 61; anything else is truncated, e.g. 88.5 becomes 88.
                        if (temperature >= 60 && temperature < 61) {
                            t = 61;
                        } else {
                            t = (int) temperature;
                        }
                        // The 200-degree time span gives a ratio of 0 at 10 degrees and 1 at -190;
                        // minutes are 10 * ratio, truncated. For example, -50 degrees gives 0.3
                        // and so 3 minutes.
                        float timeRatio = (timeDegree * -1f + 10f) / 200f;
                        int time = (int) (600f * timeRatio / 60f);
                        // Any turn away from zero sends at least one minute; a ratio of 0.05 would
                        // otherwise truncate to 0.
                        if (timeRatio > 0 && time == 0) {
                            time = 1;
                        }
                        if (temperature >= 60 && time >= 0) {
                            PreferUtils.saveHeatingTemperature(HeatingActivity.this, t);
                            PreferUtils.saveHeatingTime(HeatingActivity.this, time);
                            sendHeatingCmdBroadcast(t, time);
                            Toast.makeText(HeatingActivity.this, getResources().getString(R.string.text_Start_heating), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        final int temperature = PreferUtils.getHeatingTemperature(HeatingActivity.this);
        // Time is stored in minutes, but setTimeProgress takes seconds, hence the * 60: 5 stored
        // minutes become 300.
        final int time = PreferUtils.getHeatingTime(HeatingActivity.this) * 60;
        // With nothing above the minimum stored, the dials start at 60 and 0; otherwise they start
        // at the stored values.
        if (time <= 0 && temperature <= 60) {
            // Posting to a view runs the work after layout, so getLocationOnScreen returns the
            // placed position; centres use the declared layout size, not the measured one.
            timePoint.post(new Runnable() {
                @Override
                public void run() {
                    int[] temperatureOrigin = new int[2];
                    temperaturePoint.getLocationOnScreen(temperatureOrigin);
                    int width = temperaturePoint.getLayoutParams().width;
                    int height = temperaturePoint.getLayoutParams().height;
                    temperatureCenterPoint = new PointF(temperatureOrigin[0] + width / 2f, temperatureOrigin[1] + height / 2f);
                    int[] timeOrigin = new int[2];
                    timePoint.getLocationOnScreen(timeOrigin);
                    width = timePoint.getLayoutParams().width;
                    height = timePoint.getLayoutParams().height;
                    timeCenterPoint = new PointF(timeOrigin[0] + width / 2f, timeOrigin[1] + height / 2f);
                    setTemperatureProgress(60);
                    setTimeProgress(0);
                }
            });
        } else {
            timePoint.post(new Runnable() {
                @Override
                public void run() {
                    int[] temperatureOrigin = new int[2];
                    temperaturePoint.getLocationOnScreen(temperatureOrigin);
                    int width = temperaturePoint.getLayoutParams().width;
                    int height = temperaturePoint.getLayoutParams().height;
                    temperatureCenterPoint = new PointF(temperatureOrigin[0] + width / 2f, temperatureOrigin[1] + height / 2f);
                    int[] timeOrigin = new int[2];
                    timePoint.getLocationOnScreen(timeOrigin);
                    width = timePoint.getLayoutParams().width;
                    height = timePoint.getLayoutParams().height;
                    timeCenterPoint = new PointF(timeOrigin[0] + width / 2f, timeOrigin[1] + height / 2f);
                    setTemperatureProgress(temperature);
                    setTimeProgress(time);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending send, so a change made in the last two or three seconds before leaving
        // is neither saved nor broadcast.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        temperaturePoint = (ImageView) findViewById(R.id.temperature_point);
        timePoint = (ImageView) findViewById(R.id.time_point);
        temperatureProgressBar = (ColorArcProgressBar) findViewById(R.id.temperatureProgressBar);
        timeProgressBar = (TimeColorArcProgressBar) findViewById(R.id.timeProgressBar);
        temperaturePoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (temperatureCenterPoint == null) {
                    int[] origin = new int[2];
                    temperaturePoint.getLocationOnScreen(origin);
                    int width = temperaturePoint.getLayoutParams().width;
                    int height = temperaturePoint.getLayoutParams().height;
                    temperatureCenterPoint = new PointF(origin[0] + width / 2f, origin[1] + height / 2f);
                }
                // Only moves turn the knob. Returning true still consumes down and up, so the
                // later moves keep arriving.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float degree = 0;
                    // Angles grow clockwise from the left horizontal. Left of centre, atan gives
                    // -90 to 90; a zero x distance gives an infinite slope, so straight up is 90.
                    // Right and above gives 90 to 180, and right and below 180 to 270. Example:
                    // 100 px right and 100 px up gives 180 - 45 = 135.
                    if (event.getRawX() <= temperatureCenterPoint.x) {
                        degree = (float) (Math.atan((event.getRawY() - temperatureCenterPoint.y) / (event.getRawX() - temperatureCenterPoint.x)) / Math.PI * 180f);
                    } else if (event.getRawX() > temperatureCenterPoint.x) {
                        if (temperatureCenterPoint.y >= event.getRawY()) {
                            degree = (float) (180f - Math.atan((temperatureCenterPoint.y - event.getRawY()) / (event.getRawX() - temperatureCenterPoint.x)) / Math.PI * 180f);
                        } else {
                            degree = (float) (Math.atan((event.getRawY() - temperatureCenterPoint.y) / (event.getRawX() - temperatureCenterPoint.x)) / Math.PI * 180f + 180f);
                        }
                    }
                    if (degree > 197) {
                        degree = 197;
                    } else if (degree < -19) {
                        degree = -19;
                    }
                    temperaturePoint.setRotation(degree);
                    // Progress is the share of the 216-degree span: 135 gives 154 / 216 * 100,
                    // about 71.
                    temperatureProgressBar.setCurrentValues((degree + 19) / 216f * 100);
                    temperatureDegree = degree;
                    // Restarting the one shared message means movement on either dial postpones
                    // the send; here it fires 2 s after the last temperature move.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                }
                return true;
            }
        });

        timePoint.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (timeCenterPoint == null) {
                    int[] origin = new int[2];
                    timePoint.getLocationOnScreen(origin);
                    int width = timePoint.getLayoutParams().width;
                    int height = timePoint.getLayoutParams().height;
                    timeCenterPoint = new PointF(origin[0] + width / 2f, origin[1] + height / 2f);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float degree = 0;
                    // This dial turns the other way: left is 0, straight down -90, right -180 and
                    // up -270, clamped to [10, -190]. Example: 100 px right and 100 px down gives
                    // -(180 - 45) = -135.
                    if (event.getRawX() <= timeCenterPoint.x) {
                        degree = (float) (Math.atan((event.getRawY() - timeCenterPoint.y) / (event.getRawX() - timeCenterPoint.x)) / Math.PI * 180f);
                    } else if (event.getRawX() > timeCenterPoint.x) {
                        if (timeCenterPoint.y >= event.getRawY()) {
                            degree = (float) -(180f + Math.atan((timeCenterPoint.y - event.getRawY()) / (event.getRawX() - timeCenterPoint.x)) / Math.PI * 180f);
                        } else {
                            degree = (float) -(180f - Math.atan((event.getRawY() - timeCenterPoint.y) / (event.getRawX() - timeCenterPoint.x)) / Math.PI * 180f);

                        }
                    }
                    if (degree > 10) {
                        degree = 10;
                    } else if (degree < -190) {
                        degree = -190;
                    }
                    timePoint.setRotation(degree);
                    // The bar falls as the time grows: 10 degrees shows 100, -90 shows 50 and -190
                    // shows 0.
                    timeProgressBar.setCurrentValues(100 - (degree * -1 + 10) / 200f * 100);
                    timeDegree = degree;
                    mHandler.removeMessages(1);
                    // After a time move the shared send waits 3 s instead of 2.
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
                return true;
            }
        });
    }

    private void sendHeatingCmdBroadcast(int temperature, int time) {
        // Implicit broadcast carrying the temperature and the time in minutes, as computed by the
        // handler.
        Intent heatingIntent = new Intent("com.smrtbr.broadcast.ACTION_SEND_HEATING");
        heatingIntent.putExtra("temperature", temperature);
        heatingIntent.putExtra("time", time);
        sendBroadcast(heatingIntent);
    }

    private void initData() {
        setTitleText(getResources().getString(R.string.text_heating));
    }

    /**
     * Inverse of the handler's temperature formula, clamped to 60..100: 80 becomes 0.5 * 216 - 19
     * = 89, which the handler maps back to 80. It sends nothing.
     */
    public void setTemperatureProgress(float value) {
        if (value < 60) {
            value = 60;
        }
        if (value > 100) {
            value = 100;
        }
        value = value - 60;
        value = value / 40f;
        value = value * 216f - 19f;
        temperaturePoint.setRotation(value);
        temperatureProgressBar.setCurrentValues((value + 19) / 216f * 100);
        temperatureDegree = value;
    }

    /**
     * Takes seconds, clamped to 0..600: 300 becomes -(0.5 * 200 - 10) = -90, which the handler
     * reads back as 5 minutes. It updates the knob, bar and angle without sending.
     */
    public void setTimeProgress(float value) {
        // rotation range [10, -190]
        if (value < 0) {
            value = 0;
        }
        float time = 600f;
        if (value > time) {
            value = time;
        }
        value = value / time;
        value = -1f * (value * 200 - 10);
        timePoint.setRotation(value);
        timeProgressBar.setCurrentValues(100 - (value * -1 + 10) / 200f * 100);
        timeDegree = value;
    }
}
