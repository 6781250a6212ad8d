/*
 * Static date helpers built on Calendar and SimpleDateFormat. They cover weekday numbers from
 * Monday to Sunday and their localized names, year and month lengths, and text labels that join a
 * year with a week, month or day. They also count the days between two DateInfo dates and build
 * short day labels for a run of days counted from today. getWeekStr takes the numbering that
 * getWeeakWithDate returns, and getIntervalDays calls getStatetime once for each day.
 */
package com.elbelix.smartbra.utils;

import android.content.Context;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.vo.period.DateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static final String TAG = "DateUtils";

	/**
	 * 获取当前星期
	 */
	public static int getWeeakWithDate(int year,int month ,int day, Context context) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so 0 means January here; the time of day stays that of
		// now.
		c.set(year,month,day);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 to Saturday 7; this shifts to Monday 1 to Sunday 7, e.g.
		// MONDAY 2 becomes 1 and SUNDAY 1 becomes 7.
		if (dayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = 7;
		} else {
			dayOfWeek = dayOfWeek - 1;
		}
		return dayOfWeek;
	}

	/**
	 *获取当前星期 返回米昂子描述  like 星期一,星期二....
	 */
	public static String getWeekStr(Context context, int week){
        String weekStr;
        // Monday = 1 to Sunday = 7, as getWeeakWithDate counts; any value outside 1..7 gets Monday's string.
        switch (week){
            case 1:
                weekStr = context.getString(R.string.monday);
                break;

            case 2:
                weekStr = context.getString(R.string.thesday);
                break;

            case 3:
                weekStr = context.getString(R.string.wednesday);
                break;

            case 4:
                weekStr = context.getString(R.string.thursday);
                break;

            case 5:
                weekStr = context.getString(R.string.friday);
                break;

            case 6:
                weekStr = context.getString(R.string.saturday);
                break;

            case 7:
                weekStr = context.getString(R.string.sunday);
                break;

            default:
                weekStr = context.getString(R.string.monday);
                break;
        }

        return weekStr;
    }
	
	/**
	 * 获取一年有多少天 闰年
	 * 
	 * @param year
	 * @return
	 */
	public static int getDaysOfYear(int year) {
		// Gregorian leap rule: 2024 and 2000 give 366, 1900 and 2023 give 365.
		return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0) ? 366
				: 365;
	}

	/**
	 * 每年有多少周。 周一开始周天结束
	 * 
	 * @param year
	 * @return
	 */
	public static int getWeeksOfYear(int year) {
		int dayOfYear = getDaysOfYear(year);
		int weeks = dayOfYear / 7;
		// 365 = 52 × 7 + 1 and 366 = 52 × 7 + 2, so the remainder is never 0 and every year yields
		// 53.
		int w = dayOfYear % 7;
		int num = 0;
		if (w != 0) { // 不整除
			num = 1;
		}
		return weeks + num;
	}

    /**
     *usually get year and weeks
     */
    public static String makeYearAndWeeksStr(int year, String weekStr){
        StringBuilder builder = new StringBuilder();
        // For example 2020 and "5" give "2020 年 第 5 周".
        builder.append(year).append(" 年 ").append("第 ").append(weekStr).append(" 周");
        return builder.toString();
    }

    /**
     *usually get year and months
     */
    public static String makeYearAndMonthsStr(int year, String monthStr){
        StringBuilder builder = new StringBuilder();
        builder.append(year).append(" - ").append(monthStr).append(" ");
        return builder.toString();
    }

    /**
     * usually get year and months and days
     */
    public static String makeYearMonthsAndDaysStr(int year, String monthStr, String dayStr){
        StringBuilder builder = new StringBuilder();
        builder.append(year).append(" 年 ").append(monthStr).append(" 月").append(dayStr).append(" 日");
        return builder.toString();
    }

	/**
	 * 根据年份和月份级获取月份天数
	 * @param year
	 * @param month
	 * @return
	 */
	 public static int getDaysWithMonthAndYear(int year, int month) {
	        // Months here count from 1 to 12; any value other than 1 to 12 keeps this 30.
	        int days = 30;
	        if(month != 2){
	            switch(month){
	                case 1:
	                case 3:
	                case 5:
	                case 7:
	                case 8:
	                case 10:
	                case 12:
	                    days = 31;
	                    break;
	                case 4:
	                case 6:
	                case 9:
	                case 11:
	                    days = 30;
	                default:
	                    break;
	            }
	        }else{
	            //闰年
	            if(((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
	                days = 29;
	            else
	                days = 28;
	        }

	        return days;
	    }
	 
	/**
	 * 获取两个时间之间的时间间隔
	 * @param startDateInfo
	 * @param endDateInfo
	 * @return
	 */
	public static int getDaysBetweenDate(DateInfo startDateInfo,DateInfo endDateInfo) {
		try {
			// DateInfo months go straight into MM, so they are taken as 1 to 12. The format is
			// lenient by default, so a day such as 32 rolls into the next month instead of
			// failing, and both dates parse at midnight in the default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String starDate = startDateInfo.getYear()+"-"+String.format("%02d", startDateInfo.getMonth())+"-"+String.format("%02d", startDateInfo.getDay()); 
			String endDate = endDateInfo.getYear()+"-"+String.format("%02d", endDateInfo.getMonth())+"-"+String.format("%02d", endDateInfo.getDay()); 
			Date d1 = df.parse(starDate);
			Date d2 = df.parse(endDate);
			// A start after the end gives 0, the same result as equal dates or a parse failure.
			if(d1.after(d2)){
				return 0;
			}
			long diff = d2.getTime() - d1.getTime(); 
			// Milliseconds to whole days, rounded, as a day across a daylight-saving change is 23 or 25 hours:
			// 172800000 / 86400000 = 2.
			long days = Math.round(diff / (1000.0 * 60 * 60 * 24));
			int d = (int) days;
			GDebug.e(TAG, "d: "+d);
			return d;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 获取两个时间之间的时间间隔
	 * @param startDateInfo
	 * @param endDateInfo
	 * @return
	 */
	public static int getDaysBetweenDate2(DateInfo startDateInfo,DateInfo endDateInfo) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String starDate = startDateInfo.getYear()+"-"+String.format("%02d", startDateInfo.getMonth())+"-"+String.format("%02d", startDateInfo.getDay()); 
			String endDate = endDateInfo.getYear()+"-"+String.format("%02d", endDateInfo.getMonth())+"-"+String.format("%02d", endDateInfo.getDay()); 
			Date d1 = df.parse(starDate);
			Date d2 = df.parse(endDate);
			// Unlike getDaysBetweenDate, the result keeps its sign: an end two days before the
			// start gives -2.
			long diff = d2.getTime() - d1.getTime(); 
			long days = Math.round(diff / (1000.0 * 60 * 60 * 24));
			int d = (int) days;
			GDebug.e(TAG, "d: "+d);
			return d;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when parsing fails.
		return -1;
	}
	
	
	/**
	 * 获取从今天起指定间隔内每一天的日期字符串
	 * @return
	 */
	public static ArrayList<String> getIntervalDays(int days) {
		ArrayList<String> dateStr = new ArrayList<String>();
		// A negative count runs from that many days ago up to today, a positive one from today
		// forward; either way the list holds |days| + 1 entries, oldest first, and 0 gives today
		// alone.
		if(days < 0){
			for (int i = days; i <= 0; i++) {
				dateStr.add(getStatetime(days,i));
			}
		}else{
			for (int i = 0; i <= days; i++) {
				dateStr.add(getStatetime(days,i));
			}
		}
		return dateStr;
	}
	private static String getStatetime(int days,int i) {
		SimpleDateFormat dateFormat = null;
		// && binds before ||, so only the earliest entry gets MM-dd and the rest get dd: for days
		// = -3 that is i = -3, for days = 2 it is i = 0, and days = 0 gives dd.
		if(i==days && days<0 || i==0 && days>0){
			dateFormat = new SimpleDateFormat("MM-dd",Locale.US);
		}else{
			dateFormat = new SimpleDateFormat("dd",Locale.US);
		}
		Calendar calendar = Calendar.getInstance(); // 得到日历
		// Adding to DAY_OF_MONTH carries across month and year ends, so 31 December plus 1 formats
		// as 01.
		calendar.add(Calendar.DAY_OF_MONTH, i);// 为间隔天数
		Date date = calendar.getTime();
		return dateFormat.format(date);
	}
}
