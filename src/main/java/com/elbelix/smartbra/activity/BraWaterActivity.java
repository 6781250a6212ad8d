/*
 * Measures and charts the chest water content reported by the paired device. At startup it
 * broadcasts a detection request to the Bluetooth layer and draws a seven-day line chart from
 * history cached in preferences. A second later it fetches that history from the server. Each
 * valid reading that is broadcast back is shown in the wave view, classified against the app
 * config ranges and uploaded. A successful upload re-fetches the history, which is then cached and
 * redrawn with animation. Tapping the wave opens the drinking screen with the latest reading, and
 * returning from it triggers another detection.
 */
package com.elbelix.smartbra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.GsonUtil;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.view.chart.LeafLineChart;
import com.elbelix.smartbra.view.chart.bean.Axis;
import com.elbelix.smartbra.view.chart.bean.AxisValue;
import com.elbelix.smartbra.view.chart.bean.Line;
import com.elbelix.smartbra.view.chart.bean.PointValue;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.Water;
import com.elbelix.smartbra.vo.bean.WaterInfo;
import com.elbelix.smartbra.vo.bodys.AverageWaterBodys;
import com.elbelix.smartbra.widget.WaveLoadingView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

public class BraWaterActivity extends BaseTitleActivity {

    /**
     * Seven X labels: today and the six days before it. The Y axis loop runs one past this count,
     * so it reads eight labels.
     */
    private static final int DEFAULT_AXIS_POINT_COUNT = 6 + 1;

    private WaveLoadingView mWaveLoadingView;

    private Resources res;

    private LeafLineChart mLeafLineChart;

    /**
     * Latest reading, kept as the exact string received. "0.0" means nothing usable has been
     * detected yet; it blocks opening the drinking screen and skips the upload.
     */
    private String mBraWaterContent = "0.0";

    /**
     * Largest history value, floored at 1. getFoldLine divides by it to scale chart points.
     */
    private double maxWaterContent = 1;

    /**
     * History entries from the cached response. They are set as a side effect of building the Y
     * axis, not when the response arrives.
     */
    private ArrayList<WaterInfo> mWaterInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithTop(R.layout.activity_bra_water);
        res = getResources();

        initView();
        initData();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in setListener. clear then detaches the chart's
        // axes and data.
        unregisterReceiver(mBraWaterReceiver);
        clear();
    }

    private void initView() {
        mWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoading);
        mLeafLineChart = (LeafLineChart) findViewById(R.id.leaf_chart);
    }

    private void initData() {
        setTitleText(res.getString(R.string.title_bra_water));
        setBgImage(R.mipmap.bg_water);
        setRightTextEnable(View.VISIBLE);
        setRightTextColor(R.color.full_red_color);
        setRightText(res.getString(R.string.detection_bra_water));
        if (!SmartBraApp.getApp().bleConnectState) {
            toast(res.getString(R.string.please_connect_device));
        } else {
            // The measurement result arrives later as an ACTION_CHEST_WATER broadcast, handled by
            // mBraWaterReceiver.
            sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_DETECTION_WATER"));
        }
        // Draws at once from whatever history is cached, without animation, so the chart is filled
        // before the network answers.
        updateLineChart(false);

        // The server history is fetched one second after startup rather than immediately.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                requestWaterContents();
            }
        }, 1000L);
    }

    private void setListener() {
        setRightTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SmartBraApp.getApp().bleConnectState) {
                    toast(res.getString(R.string.please_connect_device));
                } else {
                    // Even when connected, detection is requested here only if the device supports
                    // water measurement.
                    if (Utils.isSupportWaterContent()) {
                        toast(res.getString(R.string.detecting_bra_water));
                        sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_DETECTION_WATER"));
                    } else {
                        toast(res.getString(R.string.un_support_water));
                    }
                }
            }
        });

        mWaveLoadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("0.0".equals(mBraWaterContent)) {
                    toast(res.getString(R.string.please_detect_water));
                } else {
                    Intent intent = new Intent(BraWaterActivity.this, DrinkWaterActivity.class);
                    intent.putExtra("braWaterContent", mBraWaterContent);
                    startActivityForResult(intent, 0x6e);
                }

            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smrtbr.broadcast.ACTION_CHEST_WATER");
        // Only senders holding the app's BROADCAST permission can deliver readings to this
        // receiver.
        registerReceiver(mBraWaterReceiver, filter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x6e matches the request code used to launch DrinkWaterActivity. Any result code,
        // including a cancel, leads to a fresh detection if the device is still connected.
        if (requestCode == 0x6e) {
            if (!SmartBraApp.getApp().bleConnectState) {
                toast(res.getString(R.string.device_has_diconnect));
            } else {
                sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_DETECTION_WATER"));
            }
        }
    }

    /**
     * Builds both axes and the single line. The Y axis must be built before getFoldLine, because
     * getAxisValuesY loads the cached history into mWaterInfoList and maxWaterContent, which the
     * line reads.
     */
    private void initLineChart() {
        Axis axisX = new Axis(getAxisValuesX());
        axisX.setAxisColor(Color.WHITE).setTextColor(Color.WHITE).setAxisLineColor(Color.parseColor("#55FFFAFA"))
                .setHasLines(true).setShowText(true);
        Axis axisY = new Axis(getAxisValuesY());
        axisY.setAxisColor(Color.WHITE).setTextColor(Color.WHITE).setAxisLineColor(Color.parseColor("#55FFFAFA"))
                .setHasLines(true).setShowText(true);
        mLeafLineChart.setAxisX(axisX);
        mLeafLineChart.setAxisY(axisY);

        List<Line> lineList = new ArrayList<Line>();
        lineList.add(getFoldLine());
        mLeafLineChart.setChartData(lineList);
    }

    private List<AxisValue> getAxisValuesX() {
        List<AxisValue> xValueList = new ArrayList<AxisValue>();
        // Expects getIntervalDays(-6) to return at least seven labels; with fewer, get throws.
        ArrayList<String> xAxisValues = DateUtils.getIntervalDays(-6);
        for (int i = 0; i < DEFAULT_AXIS_POINT_COUNT; i++) {
            AxisValue value = new AxisValue();
            value.setLabel(xAxisValues.get(i));
            xValueList.add(value);
        }
        return xValueList;
    }

    private List<AxisValue> getAxisValuesY() {
        List<AxisValue> yValueList = new ArrayList<AxisValue>();
        // Reads the JSON cached by requestWaterContents. When it is empty, maxWaterContent and
        // mWaterInfoList keep their earlier values, which on a first run are 1 and null.
        String strAyerage = PreferUtils.getAverageWaterContents(mContext);
        AverageWaterBodys averageBodys = null;
        if (!TextUtils.isEmpty(strAyerage)) {
            Gson gson = new Gson();
            averageBodys = gson.fromJson(strAyerage, AverageWaterBodys.class);
            updateMaxWaterContent(averageBodys);
        }
        ArrayList<String> yAxisWaterContents = Utils.getYAxisCoordinatesByMaxBraWater(DEFAULT_AXIS_POINT_COUNT,
                maxWaterContent);
        // The inclusive bound reads DEFAULT_AXIS_POINT_COUNT + 1 = 8 labels from the utility's
        // list, so that list must hold at least eight entries. Each label gets a percent sign.
        for (int i = 0; i <= DEFAULT_AXIS_POINT_COUNT; i++) {
            AxisValue value = new AxisValue();
            value.setLabel(yAxisWaterContents.get(i) + "%");
            yValueList.add(value);
        }
        return yValueList;
    }

    private Line getFoldLine() {
        List<PointValue> list = new ArrayList<PointValue>();
        PointValue val;
        if (mWaterInfoList != null && mWaterInfoList.size() > 0) {
            int len = mWaterInfoList.size();
            for (int i = 0; i < len; i++) {
                val = new PointValue();
                // X spreads entries in steps of one sixth, so the seventh entry (i = 6) lands at
                // 1. Y divides by the max: values 20 and 40 with a max of 40 give 0.5 and 1.0.
                val.setX(i / 6f);
                WaterInfo water = mWaterInfoList.get(i);
                val.setLabel(String.valueOf(water.val));

                val.setY((float) (water.val / maxWaterContent));

                list.add(val);
            }
        }

        Line line = new Line(list);
        line.setLineColor(Color.parseColor("#FF83FA")).setLineWidth(2).setPointColor(Color.WHITE).setCubic(false)
                .setPointRadius(2).setFill(false).setFillColr(Color.parseColor("#FF6EB4")).setHasLabels(false)
                .setLabelColor(Color.parseColor("#33B5E5"));
        return line;
    }

    /**
     * Detaches the axes and data from the chart. It runs before an animated redraw and when the
     * activity is destroyed.
     */
    private void clear() {
        mLeafLineChart.setAxisX(null);
        mLeafLineChart.setAxisY(null);
        mLeafLineChart.setChartData(null);
    }

    /**
     * Without animation, the chart is rebuilt in place and shown with a zero duration. With
     * animation, it is cleared first and redrawn over 2000 ms.
     */
    private void updateLineChart(boolean hasAnim) {
        if (hasAnim) {
            clear();
        }
        initLineChart();
        int animDuration = hasAnim ? 2000 : 0;
        mLeafLineChart.showWithAnimation(animDuration);
    }

    private final BroadcastReceiver mBraWaterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.smrtbr.broadcast.ACTION_CHEST_WATER".equals(action)) {
                String content = intent.getStringExtra("extra_chest_water");
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                float water;
                try {
                    water = Float.parseFloat(content);
                } catch (NumberFormatException e) {
                    return;
                }
                if (Float.isNaN(water) || Float.isInfinite(water)) {
                    return;
                }
                String chestWaterState = getChestWaterState(water);
                mWaveLoadingView.setChestWater(water, chestWaterState);
                // The raw string, not the parsed float, is kept; it is later passed unchanged as
                // the intent extra.
                mBraWaterContent = content;
                // A "0.0" reading is displayed but never uploaded, so it adds no history point.
                if (!"0.0".equals(content)) {
                    uploadUserWaterContent(content);
                }
            }
        }
    };

    /**
     * On success with at least one entry, the response is cached as JSON and the chart is redrawn
     * with animation. An empty list or a failure leaves both the cache and the chart as they were.
     */
    private void requestWaterContents() {

        RequestHandle requestHandle = ApiUtils.getUserWaterContents(PreferUtils.getUid(mContext),
                new ResponseHandler<AverageWaterBodys>(this, AverageWaterBodys.class) {

                    @Override
                    public void onSuccess(AverageWaterBodys result) {
                        if (result.bodys != null && result.bodys.size() > 0) {
                            PreferUtils.saveAverageWaterContents(mContext, GsonUtil.obj2JsonStr(result));
                            updateLineChart(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });
        // The handle is registered with the app's net handle manager under this activity's class.
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, BraWaterActivity.class);
    }

    /**
     * A successful upload re-fetches the history so the chart includes the new reading. Failures
     * are ignored.
     */
    private void uploadUserWaterContent(String content) {
        RequestHandle requestHandle = ApiUtils.uploadUserWaterContent(PreferUtils.getUid(mContext), content,
                new ResponseHandler<Callback>(this, Callback.class) {

                    @Override
                    public void onSuccess(Callback result) {
                        requestWaterContents();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                    }
                });

        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, BraWaterActivity.class);
    }

    /**
     * Returns the text of the first config range whose inclusive min–max contains the reading, so
     * on a shared boundary the earlier range wins. When no range matches, it returns a fixed
     * default label. Bounds are parsed from strings, so a non-numeric bound throws
     * NumberFormatException.
     */
    private String getChestWaterState(float chestWater) {
        for (Water w : SmartBraApp.getApp().getAppConfig(mContext).getWater()) {
            float min = Float.valueOf(w.getMin());
            float max = Float.valueOf(w.getMax());
            if (chestWater >= min && chestWater <= max) {
                return w.getText();
            }
        }
        return "正常";
    }

    /**
     * Starts from 1, so the divisor used in getFoldLine is never below 1. For example, values 0.4
     * and 0.7 keep the max at 1, while 35 and 52 give 52.
     */
    private void updateMaxWaterContent(AverageWaterBodys averageBodys) {
        double max = 1;
        for (WaterInfo water : averageBodys.bodys) {
            max = Math.max(max, water.val);
        }
        mWaterInfoList = averageBodys.bodys;
        maxWaterContent = max;
        DebugLog.e("max:" + max);
    }
}
