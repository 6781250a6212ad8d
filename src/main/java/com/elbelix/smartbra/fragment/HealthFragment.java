/*
 * Shows the day's step count, calories and progress toward a distance goal, plus a weekly distance
 * chart and the current weather. Startup values come from PreferUtils, and onNewStep updates the
 * labels and the MaskProgress ring as new counts arrive. Picking a goal in DialogGoalDistance
 * converts kilometres into a step target that sets the ring's maximum and the goal-reached test.
 * goalStepValue and isGoalDoneWindowShowed are shared between the goal picker and onNewStep, so
 * the done dialog opens once per goal.
 */
package com.elbelix.smartbra.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.dialog.DialogGoalDistance;
import com.elbelix.smartbra.dialog.GoalDoneDialog;
import com.elbelix.smartbra.fragment.base.BaseStepFragment;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.weather.WeatherInfo;
import com.elbelix.smartbra.widget.MaskProgress;
import com.elbelix.smartbra.widget.chart.StepChartView;

import java.util.ArrayList;

/**
 * @Description: 健康fragement
 */

public class HealthFragment extends BaseStepFragment implements View.OnClickListener {

    private TextView addrWeatherInfo;//地址天气信息
    private TextView extraWeatherMsg;//天气额外信息

    private TextView goalStep;//运动目标
    private TextView stepCount;//步数
    private TextView calorie;//卡路里
    private TextView goalCalorie;//目标卡路里
    private View stepParent;//运动目标父布局

    private MaskProgress maskProgress;//步数动画进度条
    private StepChartView chartView;

    /**
     * Step target derived from the goal distance; it is both the ring maximum and the threshold
     * for the goal-reached dialog.
     */
    private int goalStepValue;//运动目标步数
    private DialogGoalDistance dialogGoalDistance;//目标选择窗口
    private GoalDoneDialog goalDoneDialog;//运动目标达成窗口

    /**
     * Counts onNewStep calls since the chart was last rebuilt; it cycles 0 to 9 and resets when it
     * reaches 10.
     */
    private int stepUpdateCount = 0;//通知刷新统计的步数计数
    private boolean isGoalDoneWindowShowed = false;

    private View weatherLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout root's own layout params are not applied from the
        // container.
        return inflater.inflate(R.layout.fragment_heath, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        weatherLayout= view.findViewById(R.id.weather_layout);
        addrWeatherInfo = (TextView) view.findViewById(R.id.address_tmp_info);
        extraWeatherMsg = (TextView) view.findViewById(R.id.extra_info);

        goalStep = (TextView) view.findViewById(R.id.goal_step);
        stepCount = (TextView) view.findViewById(R.id.step_count);
        stepParent = view.findViewById(R.id.goal_step_parent);
        goalCalorie = (TextView) view.findViewById(R.id.calorie_value);
        calorie = (TextView)view.findViewById(R.id.calorie);
        stepParent.setOnClickListener(this);

        maskProgress = (MaskProgress) view.findViewById(R.id.mask_progress);
        chartView = (StepChartView) view.findViewById(R.id.step_chart_view);

        // The picker is built once per view creation; its listener updates the labels, the ring
        // maximum and the stored goal together so they stay consistent.
        dialogGoalDistance = new DialogGoalDistance(getContext());
        dialogGoalDistance.setOnGoalDistancePickerListener(new DialogGoalDistance
                .OnGoalDistancePickerListener() {
            @Override
            public void onNewGoalDistance(int km, String distanceStr) {
                goalStep.setText(distanceStr);
                // Treats a step as 0.8 of a metre, e.g. 5 km gives 5000 / 0.8 = 6250 steps; the
                // cast truncates any fraction.
                goalStepValue = (int) (km * 1000 / 0.8d);
                goalCalorie.setText("" + (int) (km*1000*WEIGHT*1.036));
                maskProgress.setMax(goalStepValue);
                maskProgress.invalidate();
                // A new goal may be reached again, so its dialog may show again.
                isGoalDoneWindowShowed = false;
                //设置健身目标
                PreferUtils.saveGoalDistance(mContext, km);
            }
        });

        // Restores the saved goal and today's stored count so the screen is filled before any live
        // step update arrives.
        int distance = PreferUtils.getGoalDiatance(mContext);
        int step = PreferUtils.getStepCount(mContext);

        goalStepValue = (int) (distance * 1000 / 0.8d);
        goalCalorie.setText("" + (int) (distance*1000*WEIGHT*1.036));
        stepCount.setText(step + " " + getResources().getString(R.string.text_step));
        // Current calories use STEP_LENGTH from the base class, while the goal above uses the
        // fixed 0.8 factor.
        calorie.setText(getResources().getString(R.string.text_calories) + (int)(step*STEP_LENGTH*0.01*WEIGHT*1.036));
        goalStep.setText(distance + "km");
        maskProgress.setMax(goalStepValue);
        maskProgress.setStartAngle(270);//从正上面开始
        maskProgress.setProgress(step);
        // On each animation frame the label shows the stored step count scaled by the ring's
        // value, so the number follows the ring's motion.
        maskProgress.setAnimateListener(new MaskProgress.AnimateListener() {
            @Override
            public void onAnimate(float value) {
                stepCount.setText((int) (PreferUtils.getStepCount(mContext) * value) + " " +
                        getResources().getString(R.string.text_step));
            }
        });

        initialChartView();
    }

    /**
     * Rebuilds labels, spacing and data from scratch; called at view creation and on every tenth
     * step update.
     */
    private void initialChartView() {
        chartView.setXLabel(Utils.makeHealthXLabel(getActivity()));
        chartView.setYLabel(Utils.makeHealthYLabel(mContext));
        chartView.setGap(Utils.getGap(mContext));

        ArrayList<Float> daysDistance = Utils.getRecent7DaysDistance(mContext);

        ArrayList<Float[]> data = new ArrayList<>();
        for (int i = 0; i < daysDistance.size(); i++) {
            // Points are (day number, distance) with day numbers starting at 1, e.g. the first
            // entry becomes (1, distance).
            Float[] floats = {Float.valueOf(i + 1), daysDistance.get(i)};
            data.add(floats);
        }
        chartView.setData(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goal_step_parent://设置目标里程
                dialogGoalDistance.show();
                break;
        }
    }

    /**
     * Guarded because it may be called before onViewCreated has bound the ring.
     */
    public void startAnimate(){
        if (null != maskProgress)
            maskProgress.playAnimate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the ring animation each time the screen returns to the foreground.
        maskProgress.playAnimate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the goal dialog so its window does not outlive the fragment.
        if (goalDoneDialog != null) goalDoneDialog.dismiss();
    }

    @Override
    protected void onNewWeather(final WeatherInfo weatherInfo) {
        // The weather block appears 500 ms after the data arrives, then grows in with the touch
        // animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                weatherLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim
                        .view_touch_larger_anim);
                weatherLayout.startAnimation(anim);
                extraWeatherMsg.setText(weatherInfo.WD);
                addrWeatherInfo.setText(weatherInfo.city+" "+weatherInfo.weather+" "+weatherInfo.l_tmp+"℃"+"~"
                        +weatherInfo.h_tmp+"℃");
            }
        }, 500);
    }

    @Override
    public void onNewStep(int step, int calorieValue) {
        // Counts above the goal are shown too; the progress ring stays full past the goal.
        stepCount.setText(step + " " + getResources().getString(R.string.text_step));
        calorie.setText(getResources().getString(R.string.text_calories) + calorieValue);
        maskProgress.setProgress(step);
        GDebug.e("onNewStep", "step: " + step);

        // The chart is rebuilt on every tenth update rather than on each step.
        stepUpdateCount++;
        if (stepUpdateCount == 10) {
            initialChartView();
            stepUpdateCount = 0;
        }

        // The goal dialog opens once per goal; picking a new goal resets the flag.
        if (step >= goalStepValue && !isGoalDoneWindowShowed) {
            // Created lazily on the first goal hit and reused afterwards.
            if (goalDoneDialog == null) {
                goalDoneDialog = new GoalDoneDialog(mContext);
            }
            goalDoneDialog.show();
            isGoalDoneWindowShowed = true;
        }
    }
}
