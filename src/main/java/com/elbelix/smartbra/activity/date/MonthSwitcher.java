/*
 * Steps a year and month one month at a time, starting from the current month, and wraps December
 * to January of the next year and back. Each result is returned as a DateUtils year-month string
 * with the month padded to two digits. Unlike the day switcher, nothing stops it moving past the
 * current month.
 */
package com.elbelix.smartbra.activity.date;

import com.elbelix.smartbra.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 日期切换器,以月为单位
 */

public class MonthSwitcher extends DateSwitcher {
    //当前的月份,1-12,12表示12月
    private int currentMonth;

    //当前的年份
    private int currentYear;

    public MonthSwitcher() {
        Calendar c = Calendar.getInstance();
        this.currentYear = c.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added to keep the 1–12 range the fields use.
        this.currentMonth = c.get(Calendar.MONTH)+1;
    }

    public int getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(int currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getCurrentYear() {
        return currentYear;
    }

    public void setCurrentYear(int currentYear) {
        this.currentYear = currentYear;
    }

    @Override
    public String switchToNext() {
        int nextMonth = currentMonth;
        int nextYear = currentYear;
        nextMonth = nextMonth + 1;
        // December wraps: month 12 of 2023 becomes month 1 of 2024, shown as 01.
        if (12 < nextMonth) {
            nextMonth = 1;
            nextYear += 1;
        }
        DecimalFormat format = new DecimalFormat("00");
        currentMonth = nextMonth;
        currentYear = nextYear;
        return DateUtils.makeYearAndMonthsStr(currentYear, format.format(currentMonth));
    }

    @Override
    public String switchToLast() {
        int nextMonth = currentMonth - 1;
        int nextYear = currentYear;
        if (nextMonth <= 0) {
            nextMonth = 12;
            nextYear -= 1;
        }
        currentMonth = nextMonth;
        currentYear = nextYear;
        DecimalFormat format = new DecimalFormat("00");
        return DateUtils.makeYearAndMonthsStr(currentYear, format.format(currentMonth));
    }
}
