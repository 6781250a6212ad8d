package com.elbelix.smartbra;

import static com.elbelix.smartbra.HomeTest.tapText;
import static com.elbelix.smartbra.HomeTest.close;
import static com.elbelix.smartbra.HomeTest.connect;
import static com.elbelix.smartbra.HomeTest.linkedCouple;
import static com.elbelix.smartbra.HomeTest.logIn;
import static com.elbelix.smartbra.HomeTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elbelix.smartbra.activity.HeatingActivity;
import com.elbelix.smartbra.activity.WifeMassageActivity;
import com.elbelix.smartbra.utils.PreferUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.bra.StandInBra;

/** Massage, care and heating: what the wife and the husband start reaches her bra. */
public class MassageTest extends AppTest {

    @Before
    public void phone() {
        HomeTest.phoneWithBluetooth();
    }

    @Test
    public void theWifesMassageStartsAndPausesOnHerBra() {
        Activity home = signUp(HomeTest.WIFE, true);
        StandInBra bra = connect(home);
        click(home, R.id.btn_massage);
        Activity massage = next();
        assertEquals(WifeMassageActivity.class, massage.getClass());
        click(massage, R.id.double_action);
        tapText(massage, massage.getString(R.string.text_knead));
        // left power, minutes, right power, style 1 (knead)
        assertArrayEquals(new byte[]{100, 5, 100, 1}, bra.getMassage());
        click(massage, R.id.enable_switch);
        assertNull(bra.getMassage());
        click(massage, R.id.enable_switch);
        assertArrayEquals(new byte[]{100, 5, 100, 1}, bra.getMassage());
        // the left power thumb dragged from the track's end to its middle: 50
        slide(massage.findViewById(R.id.power_progress), 0.5f);
        assertArrayEquals(new byte[]{50, 5, 100, 1}, bra.getMassage());
    }

    @Test
    public void theHusbandsMassageGoesThroughTheBackendToHisWifesBra() throws IOException {
        Activity husband = linkedCouple();
        click(husband, R.id.boom_btn);
        // her phone accepts the care request the backend pushed to her
        post("interact/interactStatus.do", "uId", HomeTest.wife, "id", last("\"bodys\":\\{\"id\":(\\d+)\\}"), "status", 1);
        assertTrue(dialog().isShowing());
        assertTrue(texts(dialog()).contains("接受了您的关爱"));
        dialog().dismiss();
        tapText(husband, husband.getString(R.string.text_knead));
        String command = last("knead/nead\\.do\\?.*data=([A-Za-z0-9+/=]+)");
        // the backend took it for her (it answers only a partner's command, and pushes it to her alias)
        assertEquals("按摩命令已推送", last("^(按摩命令已推送)$"));
        byte[] frame = Base64.getDecoder().decode(command);
        assertEquals((byte) 0xA5, frame[0]);
        assertEquals(0x62, frame[1]);
        close(husband);

        // her phone: the backend pushes the same command to her alias, her app writes it to the bra
        Activity wife = logIn(HomeTest.WIFE);
        StandInBra bra = connect(wife);
        post("knead/nead.do", "uId", HomeTest.husband, "to", HomeTest.wife, "data", command);
        assertArrayEquals(java.util.Arrays.copyOfRange(frame, 3, frame.length), bra.getMassage());
    }

    @Test
    public void aCareRequestIsAcceptedOnTheWifesPhoneAndCancelled() throws IOException {
        close(linkedCouple());
        Activity home = logIn(HomeTest.WIFE);
        StandInBra bra = connect(home);
        // his phone asks for care ("蜜一下")
        post("interact/request.do", "uId", HomeTest.husband, "to", HomeTest.wife, "type", 2);
        assertTrue(dialog().isShowing());
        click(dialog().getWindow().getDecorView(), R.id.confirm);
        Activity massage = next();
        assertEquals(WifeMassageActivity.class, massage.getClass());
        assertEquals(View.VISIBLE, massage.findViewById(R.id.care_layout).getVisibility());
        assertEquals(View.GONE, massage.findViewById(R.id.massage_layout).getVisibility());
        int frames = bra.getFrames().size();
        click(massage, R.id.tv_cancel_care);
        assertEquals(View.VISIBLE, massage.findViewById(R.id.massage_layout).getVisibility());
        byte[] pause = bra.getFrames().get(bra.getFrames().size() - 1);
        assertTrue(bra.getFrames().size() > frames);
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x63, 1, (byte) 0xC0}, pause);
    }

    @Test
    public void theHeatingKnobsSetTheBrasTemperatureAndTime() {
        Activity home = signUp(HomeTest.WIFE, true);
        StandInBra bra = connect(home);
        click(home, R.id.btn_heart_rate);
        Activity heating = next();
        assertEquals(HeatingActivity.class, heating.getClass());
        // temperature knob just past straight up: 80 °C; time knob down-right: 5 minutes
        turn(heating.findViewById(R.id.temperature_point), 35, -1000);
        turn(heating.findViewById(R.id.time_point), 100, 567);
        run(3500);
        assertArrayEquals(new int[]{80, 5}, bra.getHeating());
        assertEquals(heating.getString(R.string.text_Start_heating), toast());

        // reopened on 80 °C for 5 minutes, turning one knob keeps the other's value
        heating.finish();
        assertEquals(5, reopenAndTurn(home, R.id.temperature_point, 35, -1000, bra)[1]);
        assertEquals(80, reopenAndTurn(home, R.id.time_point, 100, 567, bra)[0]);
    }

    /** Heating opened again from Home on saved settings of 80 °C for 5 minutes, one knob turned; what reaches the bra. */
    private static int[] reopenAndTurn(Activity home, int knob, float dx, float dy, StandInBra bra) {
        PreferUtils.saveHeatingTemperature(app(), 80);
        PreferUtils.saveHeatingTime(app(), 5);
        click(home, R.id.btn_heart_rate);
        Activity heating = next();
        run(500);
        turn(heating.findViewById(knob), dx, dy);
        run(3500);
        heating.finish();
        return bra.getHeating();
    }

    /** Drags a knob to the point (dx, dy) from its centre. */
    private static void turn(View knob, float dx, float dy) {
        int[] origin = new int[2];
        knob.getLocationOnScreen(origin);
        PointF centre = new PointF(origin[0] + knob.getLayoutParams().width / 2f, origin[1] + knob.getLayoutParams().height / 2f);
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, centre.x + dx, centre.y + dy, 0);
        knob.dispatchTouchEvent(move);
        move.recycle();
    }

    /** Presses a slider's thumb and drags it to the given share of its track (which starts half a label in). */
    private static void slide(View slider, float share) {
        View thumb = ((android.view.ViewGroup) slider).getChildAt(0);
        int label = ((android.view.ViewGroup) slider).getChildAt(1).getWidth();
        float y = slider.getHeight() / 2f;
        float to = label / 2 + share * (slider.getWidth() - label);
        long now = SystemClock.uptimeMillis();
        float[][] path = {{MotionEvent.ACTION_DOWN, thumb.getLeft() + thumb.getWidth() / 2f}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}};
        for (float[] step : path) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], step[1], y, 0);
            slider.dispatchTouchEvent(event);
            event.recycle();
        }
        run(1000);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        run(1000);
    }

    /** The first group of the last app log line that matches. */
    private static String last(String regex) {
        until(() -> find(regex) != null, 10000);
        String found = find(regex);
        assertNotNull("no log " + regex, found);
        return found;
    }

    private static String find(String regex) {
        String found = null;
        Pattern p = Pattern.compile(regex);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartBra")) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) {
                found = m.group(1);
            }
        }
        return found;
    }
}
