/*
 * Tests of the period calendar, the period settings and birthday reminders. Each test signs up a
 * woman, works the care screens by picking values on WheelView dialogs, and checks the result in
 * two places: on screen (text, toasts, pixel colours) and in the backend's JSON, fetched directly
 * by backend(). The helpers at the end support this. wheels finds the pickers inside a dialog, and
 * cell works out where a day sits on a Sunday-first month page, for tapping and for colour
 * sampling. said reads the app's own ToastDialog, since those messages are dialogs rather than
 * system toasts.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.custom.widget.view.SlideView;
import com.android.custom.widget.wheel.WheelView;
import com.elbelix.smartbra.activity.care.BirthdayNotifyActivity;
import com.elbelix.smartbra.activity.care.BirthdayNotifySettingActivity;
import com.elbelix.smartbra.activity.care.PeriodActivity;
import com.elbelix.smartbra.activity.care.PeriodSettingActivity;
import com.elbelix.smartbra.dialog.ToastDialog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.widget.MonthDayBrowseView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Care: the period calendar and its settings, birthday reminders. */
public class CareTest extends AppTest {

    /**
     * TODAY is read once when the class loads. Tests whose days would cross into another year use
     * assumeTrue to be skipped, because the calendar and the pickers cover this year only.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void aWomanMarksOnTheCalendarWhenHerPeriodCameAndWhenItLeft() {
        LocalDate yesterday = TODAY.minusDays(1), tomorrow = TODAY.plusDays(1);
        // On the first of January yesterday falls in last year, so the test is reported as skipped
        // rather than failed.
        assumeTrue("the calendar shows this year only", yesterday.getYear() == TODAY.getYear());
        signUp("13800000101", true);
        start(PeriodActivity.class);
        run(2000);
        // nothing to show yet: the settings open by themselves; the last period began today
        Activity settings = next();
        assertEquals(PeriodSettingActivity.class, settings.getClass());
        fillPeriodSettings(settings, 5, 28, 2);
        // The last-period picker is saved without touching its wheels, so it keeps the date it
        // opened with.
        open(settings, R.id.last_period).findViewById(R.id.save).performClick();
        click(settings, R.id.right_text);
        assertTrue(settings.isFinishing());

        PeriodActivity calendar = start(PeriodActivity.class);
        run(1000);
        // The period starts today, so today's cell must be filled with the period colour.
        assertEquals(periodColor(), colourOf(page(calendar, TODAY), TODAY));
        // it came yesterday
        tapDay(page(calendar, yesterday), yesterday);
        assertEquals(calendar.getString(R.string.text_menstruation_come), text(calendar, R.id.text));
        click(calendar, R.id.tv_yes);
        // With a duration of 5, a start of March 9 gives an end of March 13: the start plus the
        // duration minus one, which is the plusDays(4) expected here.
        JsonObject record = onlyRecord();
        assertEquals(yesterday.toString(), record.get("mensesStime").getAsString());
        assertEquals(yesterday.plusDays(4).toString(), record.get("mensesEtime").getAsString());
        // and left today
        tapDay(page(calendar, TODAY), TODAY);
        assertEquals(calendar.getString(R.string.text_menstruation_leave), text(calendar, R.id.text));
        click(calendar, R.id.tv_yes);
        assertEquals(TODAY.toString(), onlyRecord().get("mensesEtime").getAsString());
        assertEquals(periodColor(), colourOf(page(calendar, yesterday), yesterday));
        assertEquals(periodColor(), colourOf(page(calendar, TODAY), TODAY));
        // Tomorrow is checked only when it is still in this year, since it must fall outside the
        // shortened period.
        if (tomorrow.getYear() == TODAY.getYear()) {
            assertNotEquals(periodColor(), colourOf(page(calendar, tomorrow), tomorrow));
        }
    }

    @Test
    public void periodSettingsAreSavedComeBackFromTheBackendPreselectedAndChangeLater() {
        signUp("13800000102", true);
        // The uId is kept so the backend can be asked directly, regardless of what the screens
        // show.
        int uId = PreferUtils.getUid(app());
        Activity settings = start(PeriodSettingActivity.class);
        run(1000);
        fillPeriodSettings(settings, 6, 30, 3);
        // No wheel on the date picker is spun, so the last period is saved as the date the picker
        // opened with.
        open(settings, R.id.last_period).findViewById(R.id.save).performClick();   // today
        click(settings, R.id.right_text);
        assertEquals(settings.getString(R.string.text_add_success), toast());
        assertTrue(settings.isFinishing());

        // another phone: nothing kept locally but the login
        app().getPreferences().edit().remove("average_peroid").remove("period_duration").remove("period_notify")
                .remove("last_period_D").remove("period_duration_ITEM").remove("period_notify_days").commit();
        // With those preferences removed, the values shown here must come from the backend.
        Activity again = start(PeriodSettingActivity.class);
        run(1000);
        assertEquals("6", text(again, R.id.average_period_duration_days));
        assertEquals("30", text(again, R.id.average_period_days));
        assertTrue(text(again, R.id.notify_days).contains("3"));
        // Once a period is stored, the last-period row is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.last_period).getVisibility());
        // The wheels open on the saved values. A duration of 6 is index 5, a cycle of 30 is index
        // 10, and 3 remind days is index 2.
        assertEquals(5, wheelAfterOpening(again, R.id.average_period_duration, 0));
        assertEquals(10, wheelAfterOpening(again, R.id.average_period, 0));   // the cycle wheel starts at 20
        assertEquals(2, wheelAfterOpening(again, R.id.notify, 0));

        // a later change of the cycle alone
        choose(again, R.id.average_period, 32 - 20);
        click(again, R.id.right_text);
        assertTrue(again.isFinishing());
        // The cycle read straight from the backend is 32, and there is still exactly one period
        // record, so changing a setting added none.
        assertEquals(32, backend("mensesI/getMenses.do", "uId=" + uId).getAsJsonObject("bodys").get("cycle").getAsInt());
        assertEquals(1, records(uId).size());
    }

    @Test
    public void aLastPeriodDateLaterThanTodayIsRefused() {
        LocalDate tomorrow = TODAY.plusDays(1);
        assumeTrue("the picker offers only this year", tomorrow.getYear() == TODAY.getYear());
        signUp("13800000103", true);
        Activity settings = start(PeriodSettingActivity.class);
        run(1000);
        fillPeriodSettings(settings, 5, 28, 2);
        click(settings, R.id.last_period);
        Dialog picker = dialog();
        List<WheelView> wheels = wheels(picker);
        // The wheels are indexed from zero, so a tomorrow of June 5 is month index 5 and day index
        // 4. Wheel 0 is not touched.
        wheels.get(1).setCurrentItem(tomorrow.getMonthValue() - 1);
        wheels.get(2).setCurrentItem(tomorrow.getDayOfMonth() - 1);
        picker.findViewById(R.id.save).performClick();
        run(500);
        click(settings, R.id.right_text);
        // The refusal arrives as the app's own toast dialog. The screen stays open, and the
        // backend holds no period record.
        assertEquals(settings.getString(R.string.text_last_menstrual_period_not_earlier), said());
        assertFalse(settings.isFinishing());
        assertEquals(0, records(PreferUtils.getUid(app())).size());
    }

    @Test
    public void aRestoredFebruaryOffersOnlyFebruarysDays() {
        signUp("13800000107", true);
        Activity settings = start(PeriodSettingActivity.class);
        run(1000);
        Dialog picker = open(settings, R.id.last_period);
        // Index 1 on the month wheel is February. Saving and then finishing leaves that choice for
        // the next opening of the screen.
        wheels(picker).get(1).setCurrentItem(1);   // February
        picker.findViewById(R.id.save).performClick();
        settings.finish();
        // opened again later: February comes back, and the day alone is spun to its end
        Activity again = start(PeriodSettingActivity.class);
        run(1000);
        picker = open(again, R.id.last_period);
        // Index 30 is the 31st. The screen must clamp it to February's last day, for example 28 in
        // a common year and 29 in a leap year, which lengthOfMonth works out.
        wheels(picker).get(2).setCurrentItem(30);
        picker.findViewById(R.id.save).performClick();
        LocalDate february = LocalDate.of(TODAY.getYear(), 2, 1);
        assertEquals(february.withDayOfMonth(february.lengthOfMonth()).toString(), text(again, R.id.last_period_date));
    }

    @Test
    public void aBirthdayReminderAddedShowsInTheList() {
        signUp("13800000104", true);
        Activity list = start(BirthdayNotifyActivity.class);
        run(1000);
        assertEquals(list.getString(R.string.text_birthday_reminder), ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(list.getString(R.string.text_add), ((TextView) list.findViewById(R.id.right_text)).getText().toString());
        click(list, R.id.right_text);
        Activity add = next();
        assertEquals(BirthdayNotifySettingActivity.class, add.getClass());
        // pickBirthday takes the month and day as shown, 5 and 20, and turns them into wheel
        // indices 4 and 19.
        pickBirthday(add, 5, 20);
        click(add, R.id.notify);
        Dialog days = dialog();
        // Index 2 on the remind-days wheel stands for 3 days ahead, the value the list text is
        // later checked for.
        wheels(days).get(0).setCurrentItem(2);
        days.findViewById(R.id.save).performClick();
        click(add, R.id.right_text);
        assertEquals(add.getString(R.string.text_add_success), said());
        // The screen is checked as finishing only after 1.6 s more of looper time, once the
        // success message has shown.
        run(1600);
        assertTrue(add.isFinishing());

        Activity shown = start(BirthdayNotifyActivity.class);
        run(1000);
        String texts = texts(shown);
        // Both parts are asserted with the whole text as the message, so a failure shows the row
        // as it was drawn.
        assertTrue(texts, texts.contains("05-20") && texts.contains("提前3天提醒"));
    }

    @Test
    public void aReminderEditedWithANewDateAndAPhotoUploadsThePhotoAndKeepsItsLeadDays() throws IOException {
        signUp("13800000105", true);
        int uId = PreferUtils.getUid(app());
        // The reminder is created on the backend directly, with 3 days ahead, so the check after
        // editing can show that this value was kept.
        backend("remind/add.do", "uId=" + uId + "&type=1&before=3&time=05-20");
        Activity list = start(BirthdayNotifyActivity.class);
        run(1000);
        ListView rows = (ListView) list.findViewById(R.id.birthday_notifys);
        // performItemClick on the first laid-out child opens the edit screen for the only
        // reminder.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity edit = next();
        pickBirthday(edit, 6, 15);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // On this edit screen the R.id.average_period row opens the sheet with the photo choice.
        click(edit, R.id.average_period);
        dialog().findViewById(R.id.photo).performClick();
        ShadowActivity phone = shadowOf(edit);
        Intent gallery = phone.getNextStartedActivityForResult().intent;
        // The gallery is answered with a content URI as the chosen picture. The app is then
        // expected to start a crop.
        phone.receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = phone.getNextStartedActivityForResult().intent;
        // The crop's EXTRA_OUTPUT names the file the app will read. The test writes the picture
        // there itself before answering RESULT_OK.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = writePhoto(new File(out.getPath()));
        phone.receiveResult(crop, Activity.RESULT_OK, new Intent());
        run(1500);
        click(edit, R.id.right_text);
        assertEquals(edit.getString(R.string.text_Set_successfully), said());

        JsonObject reminder = reminders(uId).get(0).getAsJsonObject();
        assertEquals("06-15", reminder.get("time").getAsString());
        assertEquals(3, reminder.get("before").getAsInt());
        // The image behind the reminder's headerUrl is downloaded and must match the written PNG
        // byte for byte.
        assertTrue(java.util.Arrays.equals(photo, get(reminder.get("headerUrl").getAsString())));
    }

    @Test
    public void aReminderIsDeletedBySlidingItsRowOpenAndTappingItsHolder() {
        signUp("13800000106", true);
        int uId = PreferUtils.getUid(app());
        backend("remind/add.do", "uId=" + uId + "&type=1&before=2&time=08-08");
        Activity list = start(BirthdayNotifyActivity.class);
        run(1000);
        ListView rows = (ListView) list.findViewById(R.id.birthday_notifys);
        SlideView row = (SlideView) rows.getChildAt(0);
        // Touches go to the ListView at the row's vertical centre. They start 10 px from the right
        // edge and move left in 10 steps of a twelfth of the width: with a width of 1200 that runs
        // from 1190 to 390.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = rows.getWidth() - 10;
        touch(rows, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) {
            touch(rows, MotionEvent.ACTION_MOVE, from - i * (rows.getWidth() / 12f), y);
        }
        touch(rows, MotionEvent.ACTION_UP, from - 10 * (rows.getWidth() / 12f), y);
        run(500);
        // The swipe must leave the row's SlideView open before its holder is tapped.
        assertEquals(SlideView.SLIDE_STATUS_ON, row.getStatus());
        row.findViewById(R.id.holder).performClick();
        run(1000);
        // The list empties on screen, and the backend's reminder list is empty too.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, reminders(uId).size());
    }

    // ---- helpers ----

    /** Duration, cycle and remind days picked on their wheels, as a user spins them. */
    @Test
    public void aFirstSettingWithoutALastPeriodDateIsRefused() {
        signUp("13800000107", true);
        Activity settings = start(PeriodSettingActivity.class);
        run(1000);
        // On a first setting with nothing stored, the last-period row is shown. Saving without it
        // is refused with a toast, and no record is made.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.last_period).getVisibility());
        fillPeriodSettings(settings, 5, 28, 2);
        click(settings, R.id.right_text);
        assertEquals(settings.getString(R.string.text_set_the_last_menstrual), said());
        assertFalse(settings.isFinishing());
        assertEquals(0, records(PreferUtils.getUid(app())).size());
    }

    /**
     * Values become wheel indices: duration 5 is 4, cycle 28 is 8 (the cycle wheel starts at 20),
     * and 2 remind days is 1.
     */
    private static void fillPeriodSettings(Activity settings, int duration, int cycle, int before) {
        choose(settings, R.id.average_period_duration, duration - 1);
        choose(settings, R.id.average_period, cycle - 20);
        choose(settings, R.id.notify, before - 1);
    }

    private static void choose(Activity activity, int row, int index) {
        Dialog sheet = open(activity, row);
        // Only the first wheel of the sheet is turned, and the save button closes it. The 200 ms
        // run lets the screen show the new value.
        wheels(sheet).get(0).setCurrentItem(index);
        sheet.findViewById(R.id.save).performClick();
        run(200);
    }

    /**
     * Reads the wheel's preset index, then closes with the cancel button (R.id.cancle) so the
     * stored setting is left unchanged.
     */
    private static int wheelAfterOpening(Activity activity, int row, int wheel) {
        Dialog sheet = open(activity, row);
        int item = wheels(sheet).get(wheel).getCurrentItem();
        sheet.findViewById(R.id.cancle).performClick();
        run(200);
        return item;
    }

    private static MonthDayBrowseView page(PeriodActivity calendar, LocalDate day) {
        // The pager holds one page per month of the year, so the zero-based month picks the page.
        return calendar.pagerAdapter.getItemView(day.getMonthValue() - 1);
    }

    private static Dialog open(Activity activity, int row) {
        activity.findViewById(row).performClick();
        run(200);
        return dialog();
    }

    private static void pickBirthday(Activity activity, int month, int day) {
        click(activity, R.id.birthday);
        Dialog picker = dialog();
        List<WheelView> wheels = wheels(picker);
        wheels.get(1).setCurrentItem(month - 1);
        wheels.get(2).setCurrentItem(day - 1);
        clickText(picker, activity.getString(android.R.string.ok));
    }

    /**
     * The wheels are gathered depth first, so the list follows layout order. The tests rely on
     * this: with three wheels, index 1 is the month and index 2 the day.
     */
    static List<WheelView> wheels(Dialog dialog) {
        List<WheelView> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * A WheelView's own children are not searched, so wheels are never counted twice.
     */
    private static void collect(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What the screens' own toast (a small dialog) said last. */
    static String said() {
        // The last ToastDialog in the list of shown dialogs wins. It is returned whether or not it
        // is still showing, and the result is null when none was shown.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof ToastDialog) {
                return ((TextView) shown.get(i).findViewById(R.id.toast_content)).getText().toString();
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times are 0, and each event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The centre of a day's cell on a month page: Sunday first, rows half as tall as a cell is wide. */
    static float[] cell(MonthDayBrowseView month, LocalDate day) {
        // Each cell is a seventh of the page wide and half that tall. getDayOfWeek gives Monday 1
        // to Sunday 7, so value % 7 + 1 makes Sunday slot 1 and Saturday slot 7.
        int width = month.getWidth() / 7;
        int height = width / 2;
        int firstSlot = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + 1;
        int slot = day.getDayOfWeek().getValue() % 7 + 1;
        // Example: a month starting on a Wednesday has firstSlot 4. Day 5 is then a Sunday in slot
        // 1, on row (5 + 4 - 2) / 7 + 1 = 2, so its centre is half a cell from the left, one and a
        // half rows down.
        int row = (day.getDayOfMonth() + firstSlot - 2) / 7 + 1;
        return new float[]{width * slot - width / 2f, height * row - height / 2f};
    }

    static void tapDay(MonthDayBrowseView month, LocalDate day) {
        float[] c = cell(month, day);
        touch(month, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(month, MotionEvent.ACTION_UP, c[0], c[1]);
        run(300);
    }

    /** The colour filling a day's cell, beside its number. */
    static int colourOf(MonthDayBrowseView month, LocalDate day) {
        // The whole page is drawn into a bitmap. The sample is taken 0.35 of a cell width left of
        // the cell's centre, at its vertical middle, to miss the day's number.
        Bitmap bitmap = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
        month.draw(new Canvas(bitmap));
        float[] c = cell(month, day);
        return bitmap.getPixel((int) (c[0] - month.getWidth() / 7 * 0.35f), (int) c[1]);
    }

    static int periodColor() {
        return app().getResources().getColor(R.color.period_bg_color);
    }

    /**
     * Writes a 50 by 50 PNG of a single colour where the crop was asked to save. It returns the
     * bytes as stored on disk, for the later exact comparison.
     */
    private static byte[] writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE91E63);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    private JsonObject onlyRecord() {
        JsonArray records = records(PreferUtils.getUid(app()));
        // The message lists all the records, so a duplicate left by tapping a day shows up in the
        // failure.
        assertEquals(records.toString(), 1, records.size());
        return records.get(0).getAsJsonObject();
    }

    private static JsonArray records(int uId) {
        return backend("mensesRecord/getMensesRecord.do", "uId=" + uId).getAsJsonObject("bodys").getAsJsonArray("mensesRecord");
    }

    private static JsonArray reminders(int uId) {
        return backend("remind/list.do", "uId=" + uId).getAsJsonObject("bodys").getAsJsonArray("reminds");
    }

    /** What the backend stand-in answers to a form posted to one of its paths. */
    static JsonObject backend(String path, String form) {
        // The form is posted URL-encoded to ApiConstant.ADDRESS plus the path. The reply body must
        // be a JSON object. Any IOException becomes an AssertionError, so callers need no throws
        // clause.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiConstant.ADDRESS + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] get(String url) throws IOException {
        // Reads the whole body at the URL into memory and closes both streams.
        try (InputStream in = new URL(url).openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
