/*
 * Steps a year and week-of-year pair one week at a time, starting from the current week, and uses
 * DateUtils to learn how many weeks a year has. Each result is returned as a DateUtils year-week
 * string with the week padded to two digits. Moving past the last week goes to week 1 of the next
 * year, and moving before week 1 goes to the last week of the previous one.
 */
package com.elbelix.smartbra.activity.date;

import com.elbelix.smartbra.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 日期切换器，以周为单位
 */

public class WeekSwitcher extends DateSwitcher {

    private int currentWeek;

    private int currentYear;


    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        this.currentWeek = currentWeek;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    public WeekSwitcher() {
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        // the year the week belongs to: late December can be week 1 of the next year, early January
        // the last week of the year before
        if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER && currentWeek == 1) {
            currentYear++;
        } else if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && currentWeek > 50) {
            currentYear--;
        }
    }

    @Override
    public String switchToNext() {
        int nextYear;
        int nextWeek;
        int weeksOfYear = DateUtils.getWeeksOfYear(currentYear);
        // For example, week 52 of a year for which DateUtils gives 52 weeks moves to week 1 of the
        // next year.
        if (weeksOfYear < (currentWeek + 1)) {
            nextYear = currentYear + 1;
            nextWeek = 1;
        } else {
            nextWeek = currentWeek + 1;
            nextYear = currentYear;
        }
        DecimalFormat format = new DecimalFormat("00");
        currentYear = nextYear;
        currentWeek = nextWeek;
        return DateUtils.makeYearAndWeeksStr(currentYear, format.format(currentWeek));
    }

    @Override
    public String switchToLast() {
        int nextYear;
        int nextWeek;
        // Week 1 moves to the previous year and to its last week, which is that year's week count
        // from DateUtils.
        if ((currentWeek - 1) <= 0) {
            nextYear = currentYear - 1;
            nextWeek = DateUtils.getWeeksOfYear(nextYear);
        } else {
            nextWeek = currentWeek - 1;
            nextYear = currentYear;
        }
        DecimalFormat format = new DecimalFormat("00");
        currentWeek = nextWeek;
        currentYear = nextYear;
        return DateUtils.makeYearAndWeeksStr(currentYear, format.format(currentWeek));
    }


}
