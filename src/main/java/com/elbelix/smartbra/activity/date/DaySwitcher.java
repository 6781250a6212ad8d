/*
 * Steps a year-month-day date one day at a time, starting from today, and wraps across month and
 * year ends using month lengths from DateUtils. Each result is returned as text built by
 * DateUtils, with month and day padded to two digits. Forward steps stop at today; backward steps
 * have no limit.
 */
package com.elbelix.smartbra.activity.date;

import com.elbelix.smartbra.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 日期切换器,以天为单位
 */

public class DaySwitcher extends DateSwitcher {
    //当前的月份,1-12,12表示12月
    private int currentMonth;

    //当前的年份
    private int currentYear;

    //当前月份中的天数，1-31
    private int currentDay;

    /**
     * Starts at the device's current date in the default time zone.
     */
    public DaySwitcher() {
        Calendar c = Calendar.getInstance();
        this.currentYear = c.get(Calendar.YEAR);
        //月份返回的是0-11的示例，所以需要加1
        this.currentMonth = c.get(Calendar.MONTH) + 1;
        this.currentDay = c.get(Calendar.DAY_OF_MONTH);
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

    public int getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    @Override
    public String switchToNext() {
        // Works on copies so the fields change only once the new date is accepted; a rejected step
        // leaves them as they were.
        int nextDay = currentDay;
        int nextMonth = currentMonth;
        int nextYear = currentYear;
        int totalDays = DateUtils.getDaysWithMonthAndYear(nextYear, nextMonth);
        // At or past the last day of the month the date rolls to day 1 of the next month, and past
        // December to January of the next year: 31 December 2023 becomes 1 January 2024, while 14
        // March becomes 15 March.
        if (nextDay >= totalDays) {
            nextDay = 1;
            nextMonth++;
            if (nextMonth > 12) {
                nextMonth = 1;
                nextYear++;
            }
        } else {
            nextDay++;
        }

        Calendar nowTime = Calendar.getInstance();
        Calendar nextTime = Calendar.getInstance();
        // clear() zeroes the time fields, so nextTime is midnight at the start of the candidate
        // day. It is after the current moment only when that day is still in the future, which
        // keeps the switcher from going past today.
        nextTime.clear();
        nextTime.set(nextYear, nextMonth - 1, nextDay);
        DecimalFormat format = new DecimalFormat("00");
        //如果下一天晚于当前时间，那么保持当前日期不变
        if (nextTime.after(nowTime)) {
            return DateUtils.makeYearMonthsAndDaysStr(currentYear, format.format(currentMonth),
                    format.format(currentDay));
        }
        currentDay = nextDay;
        currentMonth = nextMonth;
        currentYear = nextYear;
        return DateUtils.makeYearMonthsAndDaysStr(currentYear, format.format(currentMonth), format.format(currentDay));
    }

    @Override
    public String switchToLast() {
        int nextDay = currentDay;
        int nextMonth = currentMonth;
        int nextYear = currentYear;
        // Day 1 steps back to the last day of the previous month: 1 March 2024 gives 29 February
        // 2024 when DateUtils counts 29 days, and 1 January 2024 gives 31 December 2023.
        if (nextDay > 1) {
            nextDay--;
        } else {
            nextMonth--;
            if (nextMonth < 1) {
                nextMonth = 12;
                nextDay = 1;
                nextYear--;
            }
            nextDay = DateUtils.getDaysWithMonthAndYear(nextYear, nextMonth);
        }
        currentDay = nextDay;
        currentMonth = nextMonth;
        currentYear = nextYear;
        DecimalFormat format = new DecimalFormat("00");
        return DateUtils.makeYearMonthsAndDaysStr(currentYear, format.format(currentMonth), format.format(currentDay));
    }


}
