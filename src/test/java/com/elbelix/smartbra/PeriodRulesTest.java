/*
 * Checks how the period calendar turns recorded periods, a cycle length and a duration into
 * predicted periods, ovulation days and fertile windows, and how its screen and date helpers treat
 * month ends, year ends and clock changes. The pure-rule tests build twelve month views for the
 * current year, feed them to the pager adapter through calendar(), and compare the returned
 * per-period data with dates worked out here with java.time. The screen test runs the period
 * activity offline on settings saved as JSON in preferences. The date-helper test swaps the
 * default time zone and always puts it back.
 */
package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.elbelix.smartbra.activity.care.PeriodActivity;
import com.elbelix.smartbra.adapter.PeroidPagerAdapter;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;
import com.elbelix.smartbra.vo.period.DateInfo;
import com.elbelix.smartbra.vo.period.ParsePeriodInfo;
import com.elbelix.smartbra.widget.MonthDayBrowseView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/** The period calendar's rules: predictions, fertile window and ovulation, dates across a month and a year end. */
public class PeriodRulesTest extends AppTest {

    /**
     * Taken from the system clock when the class loads, so the expected dates follow the year the
     * tests run in, and February has 28 or 29 days depending on that year.
     */
    private static final int YEAR = LocalDate.now().getYear();

    @Test
    public void predictionsOvulationAndFertileWindowFollowTheCycleAndDuration() {
        int cycle = 30, duration = 5;
        LocalDate first = LocalDate.of(YEAR, 3, 2), second = LocalDate.of(YEAR, 7, 10);
        List<ParsePeriodInfo> data = calendar(cycle, duration,
                record(first, first.plusDays(4)), record(second, null));

        // predicted starts: back from the first record and on from the last one within the year,
        // and every cycle in a gap of 40 days or more until less than 20 days before the next record
        TreeSet<LocalDate> expected = new TreeSet<>();
        // Walks back from the first record one cycle at a time and stops once it leaves the year.
        for (LocalDate s = first; s.getYear() == YEAR; s = s.minusDays(cycle)) expected.add(s);
        // Fills the gap between the two records: the second record starts 130 days after the
        // first, so starts at 0, 30, 60 and 90 days are expected, and 120 stops the loop because
        // it is only 10 days before the second record.
        for (LocalDate s = first; ChronoUnit.DAYS.between(s, second) >= 20; s = s.plusDays(cycle)) expected.add(s);
        for (LocalDate s = second; s.getYear() == YEAR; s = s.plusDays(cycle)) expected.add(s);
        TreeSet<LocalDate> starts = new TreeSet<>();
        for (ParsePeriodInfo p : data) {
            // Each entry's predicted period is checked against the duration: with 5 days, a start
            // on day 0 must end on day 4.
            LocalDate start = date(p.getPredictS());
            starts.add(start);
            assertEquals(start.plusDays(duration - 1), date(p.getPredictE()));
            // Ovulation is expected 14 days after the predicted start, and the fertile window runs
            // from 5 days before it to 4 days after, which is ten days including ovulation.
            LocalDate ovulation = start.plusDays(14);
            assertEquals(ovulation, date(p.getOvulation()));
            assertEquals(ovulation.minusDays(5), date(p.getPregnantS()));
            assertEquals(ovulation.plusDays(4), date(p.getPregnantE()));
        }
        // Comparing whole sets also fails on any extra prediction, not just on a missing one.
        assertEquals(expected, starts);

        // A recorded period keeps its own end, while a record whose end is null is still listed
        // with its start.
        ParsePeriodInfo recorded = find(data, first);
        assertEquals(first, date(recorded.getPeriodS()));
        assertEquals(first.plusDays(4), date(recorded.getPeriodE()));
        assertEquals(second, date(find(data, second).getPeriodS()));
    }

    @Test
    public void aPeriodCrossingTheYearEndIsShownUntilDecember31AndOtherYearsAreLeftOut() {
        // A start on the 29th of December plus 4 days runs into the next year.
        LocalDate start = LocalDate.of(YEAR, 12, 29);
        List<ParsePeriodInfo> data = calendar(28, 5,
                record(LocalDate.of(YEAR - 1, 12, 20), LocalDate.of(YEAR - 1, 12, 24)),
                record(start, start.plusDays(4)));
        ParsePeriodInfo recorded = find(data, start);
        // The calendar covers one year, so the recorded end is cut at the last day of the year.
        assertEquals(LocalDate.of(YEAR, 12, 31), date(recorded.getPeriodE()));
        for (ParsePeriodInfo p : data) {
            assertEquals(YEAR, p.getPredictS().getYear());
            if (p.getPeriodS() != null) {
                assertEquals(start, date(p.getPeriodS()));   // last year's record is not this year's calendar
            }
        }
    }

    @Test
    public void offlineAMarkedStartRunsItsDurationAcrossTheMonthEndAndADayMustBeChosenFirst() {
        // With no active network reported, the screen has to use the settings saved under the
        // "period_info" key rather than fetch them.
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        PeriodParamsInfo params = new PeriodParamsInfo();
        params.cycle = 28;
        params.durationTime = 5;
        params.before = 2;
        PreferUtils.saveString(app(), "period_info", new com.google.gson.Gson().toJson(params));
        PeriodActivity screen = start(PeriodActivity.class);
        run(1600);

        click(screen, R.id.tv_yes);
        assertEquals(screen.getString(R.string.text_click_to_choose_date), CareTest.said());
        LocalDate today = LocalDate.now();
        // On the last day of the year, the 31st of December is today rather than a day to come, so
        // the check below would not apply.
        if (today.getMonthValue() != 12 || today.getDayOfMonth() != 31) {
            // a day still to come cannot be chosen
            LocalDate later = LocalDate.of(YEAR, 12, 31);
            // Page 11 is December, because the pages run from January at 0.
            CareTest.tapDay(screen.pagerAdapter.getItemView(11), later);
            assertFalse(screen.pagerAdapter.isCheck());
        }

        // the pager reports a day it marks as the tap does
        LocalDate start = LocalDate.of(YEAR, 2, 27), end = start.plusDays(4);
        // Marking the 27th of February on February's page stands in for a tap. The run then lets
        // the screen show its prompt before the start is confirmed.
        screen.pagerAdapter.getItemView(1).setCurrentDate(YEAR, 2, 27);
        run(1100);
        assertEquals(screen.getString(R.string.text_menstruation_come), ((TextView) screen.findViewById(R.id.text)).getText().toString());
        click(screen, R.id.tv_yes);
        MonthDayBrowseView february = screen.pagerAdapter.getItemView(1), march = screen.pagerAdapter.getItemView(2);
        // Five days from the 27th of February end in March in either kind of year: on the 2nd
        // after a 29th, on the 3rd otherwise. So the last day of February and the end day in March
        // are coloured, and the day after the end is not.
        assertEquals(CareTest.periodColor(), CareTest.colourOf(february, start.withDayOfMonth(start.lengthOfMonth())));
        assertEquals(CareTest.periodColor(), CareTest.colourOf(march, end));
        assertNotEquals(CareTest.periodColor(), CareTest.colourOf(march, end.plusDays(1)));
    }

    @Test
    public void daysBetweenCountWholeDaysAcrossADaylightSavingChangeAndWeekdaysAreNamedMondayToSunday() {
        TimeZone zone = TimeZone.getDefault();
        // Only these two calls run under the changed zone, and finally restores the old one so
        // later tests see their usual default.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // clocks go forward on 29 March 2026, so that night is an hour short
            assertEquals(2, DateUtils.getDaysBetweenDate(day(2026, 3, 28), day(2026, 3, 30)));
            assertEquals(2, DateUtils.getDaysBetweenDate2(day(2026, 3, 28), day(2026, 3, 30)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 2 March 2026 is a Monday, 8 March a Sunday (months zero-based here)
        assertEquals(app().getString(R.string.monday), DateUtils.getWeekStr(app(), DateUtils.getWeeakWithDate(2026, 2, 2, app())));
        assertEquals(app().getString(R.string.sunday), DateUtils.getWeekStr(app(), DateUtils.getWeeakWithDate(2026, 2, 8, app())));
    }

    // ---- helpers ----

    private static DateInfo day(int year, int month, int dayOfMonth) {
        // Months here are 1-based, the same as in the dates that date() reads back from the
        // calendar.
        DateInfo d = new DateInfo();
        d.setYear(year);
        d.setMonth(month);
        d.setDay(dayOfMonth);
        return d;
    }

    /** The calendar's data for these records under these settings, as the period screen computes it. */
    private static List<ParsePeriodInfo> calendar(int cycle, int duration, PeriodRecordInfo... records) {
        // One view for each month of the current year, in order, so that a page index is its month
        // minus one.
        ArrayList<MonthDayBrowseView> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            MonthDayBrowseView view = new MonthDayBrowseView(app());
            view.setCurrentMonth(YEAR, m);
            months.add(view);
        }
        PeroidPagerAdapter adapter = new PeroidPagerAdapter(months);
        // Only the cycle and the duration are set, so the other settings keep their defaults.
        PeriodParamsInfo params = new PeriodParamsInfo();
        params.cycle = cycle;
        params.durationTime = duration;
        adapter.setPeriodParamsInfo(params);
        ArrayList<PeriodRecordInfo> list = new ArrayList<>(java.util.Arrays.asList(records));
        return adapter.setPeriodData2(list);
    }

    /**
     * Dates are stored in yyyy-MM-dd form. A null end stands for a period that has been marked as
     * started but not yet ended.
     */
    private static PeriodRecordInfo record(LocalDate start, LocalDate end) {
        PeriodRecordInfo r = new PeriodRecordInfo();
        r.mensesStime = start.toString();
        r.mensesEtime = end == null ? null : end.toString();
        return r;
    }

    /**
     * Picks the calendar entry whose recorded start is the given day. If there is none, it fails
     * the test with that day in the message instead of returning null.
     */
    private static ParsePeriodInfo find(List<ParsePeriodInfo> data, LocalDate recordedStart) {
        for (ParsePeriodInfo p : data) {
            if (p.getPeriodS() != null && date(p.getPeriodS()).equals(recordedStart)) {
                return p;
            }
        }
        throw new AssertionError("no recorded period from " + recordedStart);
    }

    private static LocalDate date(DateInfo d) {
        // LocalDate.of throws on an out-of-range month or day, so this also checks that the
        // calendar's months are 1-based.
        return LocalDate.of(d.getYear(), d.getMonth(), d.getDay());
    }
}
