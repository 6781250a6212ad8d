package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.elbelix.smartbra.dialog.GoalDoneDialog;
import com.elbelix.smartbra.widget.chart.StepChartView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The Health tab: steps from the phone's step sensor, the daily goal, the weather line. */
public class StepsTest extends AppTest {

    private final Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    @Test
    public void stepsFromTheSensorRaiseTodaysCountAndReachingTheGoalIsCelebrated() {
        // 1240 steps walked earlier today
        app().getPreferences().edit().putInt("step_count" + java.time.LocalDate.now(), 1240).commit();
        Activity home = healthTab("13800000201");
        // the goal: 1 km, i.e. 1250 steps
        home.findViewById(R.id.goal_step_parent).performClick();
        run(200);
        Dialog goal = dialog();
        CareTest.wheels(goal).get(0).setCurrentItem(0);
        goal.findViewById(R.id.save).performClick();
        run(300);
        assertEquals("1km", text(home, R.id.goal_step));

        walk(1000);          // the counter's first reading is only its base
        walk(1005);
        assertEquals("1245 " + home.getString(R.string.text_step), text(home, R.id.step_count));
        walk(1010);
        assertTrue(dialog() instanceof GoalDoneDialog);
        assertTrue(dialog().isShowing());
        // steps past the goal still count
        walk(1030);
        assertEquals("1270 " + home.getString(R.string.text_step), text(home, R.id.step_count));
    }

    @Test
    public void withoutLocationTheWeatherLineStaysHidden() {
        Activity home = healthTab("13800000202");
        // the user refuses location
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        run(500);
        assertEquals(home.getString(R.string.text_Location_information_cannot), CareTest.said());
        assertEquals(View.GONE, home.findViewById(R.id.weather_layout).getVisibility());
    }

    @Test
    public void theStepChartSpacesItsGridForNewLabelsAfterLayout() {
        StepChartView chart = new StepChartView(app(), null);
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 400);
        chart.setXLabel(new java.util.ArrayList<>(java.util.Arrays.asList("1", "2", "3")));
        // the vertical grid lines, one per label, split the width right of the Y labels in three
        final java.util.List<Float> xs = new java.util.ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (startX == stopX) {
                    xs.add(startX);
                }
            }
        });
        assertEquals(3, xs.size());
        assertEquals((700 - xs.get(0)) / 3, xs.get(1) - xs.get(0), 0.01f);
    }

    /** A woman signed up, on Home's Health tab, with the step-counting service the tab started running. */
    private Activity healthTab(String phone) {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
        Activity home = signUp(phone, true);
        click(home, R.id.tab_health);
        // the phone runs the service the tab started; it listens to the step sensor
        assertTrue("Health starts the step counter",
                !shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        return home;
    }

    /** The step counter reports its total since boot. */
    private void walk(float total) {
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(stepCounter).setValues(new float[]{total}).setTimestamp(System.nanoTime()).build());
        run(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
