/*
 * Paints one year of menstrual-cycle data onto month pages and tracks which day the user has
 * picked. setPeriodData2 keeps saved records whose start falls in the current year and turns each
 * into an entry with ovulation, conception-window and forecast dates. It adds cycle-length
 * predictions for long gaps and for the rest of the year, sorts the entries and hands them to
 * drawData, which marks each span on its month's page. A tap on any page replaces the shared
 * checkDate and, once data is loaded, reports a matching record to an OnCheckListener.
 * setPeriodParamsInfo must be called before setPeriodData2.
 */
package com.elbelix.smartbra.adapter;

import android.text.TextUtils;

import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;
import com.elbelix.smartbra.vo.period.DateInfo;
import com.elbelix.smartbra.vo.period.ParsePeriodInfo;
import com.elbelix.smartbra.widget.MonthDayBrowseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Page i of the wrapped list stands for month i + 1 of the current year, and every drawing call
 * reaches its page through getItemView(month - 1), so pages must be supplied in month order
 * starting with the first month.
 */
public class PeroidPagerAdapter extends ViewpagerAdapter<MonthDayBrowseView> {

    /**
     * Holds every entry that is drawn: parsed records from the current year plus generated
     * predictions. It is rebuilt on each setPeriodData2 call and is also the list returned to the
     * caller, so the caller's list changes with the next load.
     */
    private ArrayList<ParsePeriodInfo> periodInfos = new ArrayList<ParsePeriodInfo>();
    private PeriodRecordInfo periodRecordInfo;
    /**
     * Holds the parsed records sorted by start and no predictions. It is null until the first
     * setPeriodData2 call, which is why the tap callback checks it before calling isGone or
     * getEditedRecord.
     */
    private ArrayList<ParsePeriodInfo> clonePeriodInfos;
    /**
     * Holds the picked day; null means nothing is picked. It is replaced by taps on a page or by
     * setCheckDate.
     */
    private DateInfo checkDate;
    /**
     * Supplies cycle (days between starts) and durationTime (days of bleeding) for every derived
     * date. It is dereferenced for each parsed record, so it must be set before setPeriodData2.
     */
    private PeriodParamsInfo periodParamsInfo;

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public static final String TAG = "PeroidPagerAdapter";
    private OnCheckListener onCheckListener;

    public interface OnCheckListener {
        /**
         * isGone is true when the picked day lies 0 to 8 days from some recorded start; the record
         * passed is the one getEditedRecord chooses.
         */
        void onChecked(DateInfo dateInfo, PeriodRecordInfo periodRecordInfo, boolean isGone);
    }

    public PeriodRecordInfo getPeriodRecordInfo() {
        return periodRecordInfo;
    }

    public void setPeriodRecordInfo(PeriodRecordInfo periodRecordInfo) {
        this.periodRecordInfo = periodRecordInfo;
    }

    public void setCheckDate(DateInfo checkDate) {
        this.checkDate = checkDate;
        // Passing -1 matches no month, so the highlight is cleared on every page. The new date is
        // stored, but no page is marked.
        cleanCheckedDay(-1);
    }

    public boolean isCheck() {
        return checkDate != null;
    }

    public DateInfo getCheckDate() {
        return checkDate;
    }

    public void setPeriodParamsInfo(PeriodParamsInfo periodParamsInfo) {
        this.periodParamsInfo = periodParamsInfo;
    }

    public PeriodParamsInfo getPeriodParamsInfo() {
        return periodParamsInfo;
    }

    public PeroidPagerAdapter(ArrayList<MonthDayBrowseView> views) {
        super(views);
        // All pages share this one callback, so a tap on any page updates the adapter-wide
        // checkDate.
        for (MonthDayBrowseView m : views) {
            m.setCheckedListener(new MonthDayBrowseView.OnDayCheckedListener() {
                @Override
                public void onCheckDay(int year, int month, int day) {
                    // Highlights are cleared only when the month changes, and only the month is
                    // compared, not the year. The tapped month is excluded, so the page that just
                    // handled the tap keeps its mark.
                    if (checkDate != null && checkDate.getMonth() != month) {
                        cleanCheckedDay(month);
                    }
                    // A fresh DateInfo is built rather than changing the old one, so a date
                    // already handed to the listener is not altered by the next tap.
                    checkDate = new DateInfo();
                    checkDate.setYear(year);
                    checkDate.setMonth(month);
                    checkDate.setDay(day);

                    // This waits for both a listener and a finished setPeriodData2, because isGone
                    // and getEditedRecord iterate clonePeriodInfos and would fail on null.
                    if (onCheckListener != null && clonePeriodInfos != null) {
                        onCheckListener.onChecked(checkDate, getEditedRecord(), isGone());
                    }
                }
            });
        }

    }

    /**
     * Scans the recorded starts and returns true at the first one whose
     * DateUtils.getDaysBetweenDate2 count to checkDate is between 0 and 8 inclusive.
     * clonePeriodInfos must be non-null, so setPeriodData2 has to have run first.
     */
    public boolean isGone() {
        boolean isGone = false;
        for (ParsePeriodInfo pp : clonePeriodInfos) {
            int distance = DateUtils.getDaysBetweenDate2(pp.getPeriodS(), checkDate);
            GDebug.e(TAG, "distance: " + distance);
            if (distance >= 0 && distance <= 8) {
                isGone = true;
                break;
            }
        }
        return isGone;
    }

    /**
     * Returns the record of the first recorded period, in date order, whose 0..8 day window
     * contains the checked date. Otherwise it falls back to the latest recorded one.
     */
    private PeriodRecordInfo getEditedRecord() {
        for (ParsePeriodInfo pp : clonePeriodInfos) {
            int distance = DateUtils.getDaysBetweenDate2(pp.getPeriodS(), checkDate);
            GDebug.e(TAG, "distance: " + distance);
            if (distance >= 0 && distance <= 8) {
                return pp.getRecordInfo();
            }
        }

        // This fallback is reached when no 0..8 window matches. With no records at all,
        // getLatestRecord yields null.
        return getLatestRecord();
    }

    /**
     * Returns the record of the last entry in clonePeriodInfos, which after the sort in
     * setPeriodData2 is the latest recorded start of the year. It returns null when the list is
     * empty.
     */
    private PeriodRecordInfo getLatestRecord() {
        PeriodRecordInfo info = null;
        ParsePeriodInfo per = null;
        for (ParsePeriodInfo pp : clonePeriodInfos) {
            if (per != null) {
                int distance = DateUtils.getDaysBetweenDate(per.getPeriodS(), checkDate);
                int distance1 = DateUtils.getDaysBetweenDate(pp.getPeriodS(), checkDate);
                int a1 = Math.abs(distance);
                int a2 = Math.abs(distance1);
            }
            per = pp;

        }
        if (per != null) {
            info = per.getRecordInfo();
        }
        return info;
    }

    /**
     * exclude is a month number, because page index i stands for month i + 1. -1, or any value
     * outside 1..count, clears every page through setCheckedDay(-1).
     */
    public void cleanCheckedDay(int exclude) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            MonthDayBrowseView m = getItemView(i);
            int month = i + 1;
            if (month != exclude) {
                m.setCheckedDay(-1);
            }
        }
    }

    /**
     * Each element is {month, day}. The floats are cut to ints, and that day is marked as current
     * on the month's page, always in the current year.
     */
    public void setData(ArrayList<Float[]> mounthandDayList) {

        int year = Calendar.getInstance().get(Calendar.YEAR);
        int mSize = mounthandDayList.size();
        for (int i = 0; i < mSize; i++) {
            Float[] months_days = mounthandDayList.get(i);
            // An array with fewer than two elements throws ArrayIndexOutOfBoundsException here. It
            // is printed and that element is skipped, so the remaining elements still load.
            try {
                float m_f = months_days[0];
                float day_f = months_days[1];
                int m = (int) m_f;
                int day = (int) day_f;
                MonthDayBrowseView view = getItemView(m - 1);
                view.setCurrentDate(year, m, day);
                GDebug.e(TAG, "m: " + m + "  day: " + day);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wipes the marks on every page. setPeriodData2 calls it first so that a reload leaves no old
     * spans behind.
     */
    public void clean() {
        for (int i = 0, j = getCount(); i < j; i++) {
            MonthDayBrowseView view = getItemView(i);
            view.clean();
        }
    }

    /**
     * Each entry can paint four kinds of mark: the recorded period, the conception window, the
     * forecast and the ovulation day. Only marks whose start lies in the current year are drawn. A
     * span crossing a month boundary is split between its start and end months: day 28 of month 1
     * to day 3 of month 2 paints 28..31 on the first page and 1..3 on the second.
     */
    private void drawData() {
        int size = periodInfos.size();
        int year = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < size; i++) {
            ParsePeriodInfo pp = periodInfos.get(i);
            //经期
            if (pp.getPeriodS() != null && pp.getPeriodS().getYear() == year) {
                int monthS = pp.getPeriodS().getMonth();
                int dayS = pp.getPeriodS().getDay();

                if (pp.getPeriodE() != null) {
                    int monthE = pp.getPeriodE().getMonth();
                    int dayE = pp.getPeriodE().getDay();
                    // periodE is replaced by a copy carrying the current year. Ends from another
                    // year were already clamped to the last day of December in setPeriodData2.
                    DateInfo currentDate = new DateInfo();
                    currentDate.setYear(year);
                    currentDate.setMonth(monthE);
                    currentDate.setDay(dayE);
                    pp.setPeriodE(currentDate);
                    if (pp.getPeriodE().getYear() != year) {
                        monthE = 12;
                        dayE = DateUtils.getDaysWithMonthAndYear(year, monthE);
                    }
                    if (monthS == monthE) {
                        MonthDayBrowseView view = getItemView(monthS - 1);
                        view.setPeriodDay(dayS, dayE);
                    } else {
                        getItemView(monthS - 1).setPeriodDay(dayS, DateUtils.getDaysWithMonthAndYear(year, monthS));
                        getItemView(monthE - 1).setPeriodDay(1, dayE);
                    }
                    GDebug.e(TAG, "period date: " + " monthS: " + monthS
                            + " dayS: " + dayS + "\n" + "monthE: " + monthE
                            + " dayE: " + dayE);
                } else {
                    // A record saved without an end is drawn as its single start day.
                    getItemView(monthS - 1).setPeriodDay(dayS, dayS);
                    GDebug.e(TAG, "period date: " + " monthS: " + monthS
                            + " dayS: " + dayS);
                }
            }

            //怀孕期
            if (pp.getPregnantS() != null && pp.getPregnantS().getYear() == year) {
                int monthS = pp.getPregnantS().getMonth();
                int dayS = pp.getPregnantS().getDay();

                if (pp.getPregnantE() != null) {
                    int monthE = pp.getPregnantE().getMonth();
                    int dayE = pp.getPregnantE().getDay();
                    if (pp.getPregnantE().getYear() != year) {
                        monthE = 12;
                        dayE = DateUtils.getDaysWithMonthAndYear(year, monthE);
                    }
                    GDebug.e(TAG, "pregnant date: " + "year: " + pp.getPregnantS().getYear() + " monthS: " + monthS
                            + " dayS: " + dayS + "\n" + "monthE: "
                            + monthE + " dayE: " + dayE);
                    if (monthS == monthE) {
                        getItemView(monthS - 1).setPregnancytime(dayS, dayE);
                    } else {
                        GDebug.e(TAG, "monthS: " + monthS);
                        getItemView(monthS - 1).setPregnancytime(dayS,
                                DateUtils.getDaysWithMonthAndYear(year, monthS));
                        getItemView(monthE - 1).setPregnancytime(1, dayE);
                    }
                } else {
                    getItemView(monthS - 1).setPregnancytime(dayS, dayS);
                }
            }

            //预测
            if (pp.getPeriodE() == null) {
                if (pp.getPredictS() != null && pp.getPredictS().getYear() == year) {
                    int monthS = pp.getPredictS().getMonth();
                    int dayS = pp.getPredictS().getDay();

                    if (pp.getPredictE() != null) {
                        int monthE = pp.getPredictE().getMonth();
                        int dayE = pp.getPredictE().getDay();
                        if (pp.getPredictE().getYear() != year) {
                            monthE = 12;
                            dayE = DateUtils.getDaysWithMonthAndYear(year, monthE);
                        }
                        if (monthS == monthE) {
                            getItemView(monthS - 1).setForecastTime(dayS, dayE);
                        } else {
                            getItemView(monthS - 1).setForecastTime(dayS,
                                    DateUtils.getDaysWithMonthAndYear(year, monthS));
                            getItemView(monthE - 1).setForecastTime(1, dayE);
                        }
                        GDebug.e(TAG, "forecast date: " + " monthS: " + monthS
                                + " dayS: " + dayS + "\n" + "monthE: " + monthE
                                + " dayE: " + dayE);
                    } else {
                        getItemView(monthS - 1).setForecastTime(dayS, dayS);
                    }
                }
            }

            //排卵期
            if (pp.getOvulation() != null && pp.getOvulation().getYear() == year) {
                int monthS = pp.getOvulation().getMonth();
                int dayS = pp.getOvulation().getDay();
                getItemView(monthS - 1).setOvulation(dayS);
                GDebug.e(TAG, "ovulation monthS: " + monthS
                        + " dayS: " + dayS);
            }

        }


    }

    /**
     * Converts the 1-based DateInfo month to Calendar's 0-based month and lets Calendar roll over
     * month and year, returning a new object. Day 25 of month 3 plus 14 gives day 8 of month 4,
     * and a negative count can move back into the previous year.
     */
    private DateInfo getNewDateAfterAdd(DateInfo origin, int day) {
        DateInfo date = new DateInfo();
        Calendar cal = Calendar.getInstance();
        cal.set(origin.getYear(), origin.getMonth() - 1, origin.getDay());
        cal.add(Calendar.DAY_OF_MONTH, day);
        date.setYear(cal.get(Calendar.YEAR));
        date.setMonth(cal.get(Calendar.MONTH) + 1);
        date.setDay(cal.get(Calendar.DATE));
        return date;
    }

    /**
     * 通过经期获取排卵期
     *
     * @param periodS
     */
    private DateInfo getOvulationByPeriod(DateInfo periodS) {
        // Ovulation is placed 14 days after the given start.
        DateInfo date = getNewDateAfterAdd(periodS, 14);
        GDebug.e(TAG, "getOvulationByPeriod " + "year: " + date.getYear()
                + "Ovulation month: " + date.getMonth() + " Ovulation day: " + date.getDay());
        return date;
    }


    /**
     * 通过排卵期获取受孕期开始时间
     *
     * @param ovulation
     */
    private DateInfo getPregnantSByOvulation(DateInfo ovulation) {
        // The window opens 5 days before ovulation; getPregnantEByOvulation closes it 4 days
        // after, giving 10 days inclusive.
        DateInfo date = getNewDateAfterAdd(ovulation, -5);
        GDebug.e(TAG, "getPregnantSByOvulation " + "year: " + date.getYear()
                + "pregnantS month: " + date.getMonth() + " pregnantS day: " + date.getDay());
        return date;
    }


    private DateInfo getPregnantEByOvulation(DateInfo ovulation) {
        // Four days after ovulation, closing the 10-day window that opened 5 days before it.
        DateInfo date = getNewDateAfterAdd(ovulation, 4);
        GDebug.e(TAG, "getPregnantEByOvulation " + "pregnantE year: " + date.getYear()
                + "pregnantE month: " + date.getMonth() + " pregnantE day: " + date.getDay());
        return date;
    }

    /**
     * 通过经期获取经期预测开始时间
     */
    private DateInfo getPredictSByPeriod(DateInfo periodS) {
        // Makes a separate copy of the start, so the forecast date and periodS never share an
        // object. For parsed records, the forecast therefore begins on the recorded start.
        DateInfo date = new DateInfo();
        date.setYear(periodS.getYear());
        date.setMonth(periodS.getMonth());
        date.setDay(periodS.getDay());

        GDebug.e(TAG, "getPredictSByPeriod " + "predictS year: " + date.getYear()
                + "predictS month: " + date.getMonth() + " predictS day: " + date.getDay());
        return date;
    }

    /**
     * 通过预测开始时间获取预测结束时间
     */
    private DateInfo getPredictEByPredictS(DateInfo origin) {
        // Adding durationTime - 1 makes the span durationTime days inclusive: a duration of 5
        // starting on day 10 ends on day 14.
        DateInfo date = getNewDateAfterAdd(origin, periodParamsInfo.durationTime - 1);
        GDebug.e(TAG, "getPredictEByPeriod " + "predictE year: " + date.getYear()
                + "predictE month: " + date.getMonth() + " predictE day: " + date.getDay());
        return date;
    }

    //设置经期数据
    public ArrayList<ParsePeriodInfo> setPeriodData2(ArrayList<PeriodRecordInfo> periodInfos_) {

        // Clearing the pages and the list makes repeated calls rebuild from scratch. The returned
        // value is the periodInfos field itself.
        clean();
        periodInfos.clear();
        int size = periodInfos_.size();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < size; i++) {

            PeriodRecordInfo periodInfo = periodInfos_.get(i);
            ParsePeriodInfo peroidPagerInfo = new ParsePeriodInfo();
            //经期
            if (!TextUtils.isEmpty(periodInfo.mensesStime)) {
                Calendar calendar = Utils.getMonthAndDay(periodInfo.mensesStime);
                if (calendar == null || !(calendar.get(Calendar.YEAR) == currentYear)) {
                    continue;
                }
                int monthS = calendar.get(Calendar.MONTH) + 1;
                int dayS = calendar.get(Calendar.DAY_OF_MONTH);
                Calendar calendarE;

                // Without a parseable end, only periodS is set, and drawData then shows the start
                // day plus a forecast.
                if ((calendarE = Utils.getMonthAndDay(periodInfo.mensesEtime)) != null) {

                    DateInfo periodS = new DateInfo();
                    periodS.setYear(currentYear);
                    periodS.setMonth(monthS);
                    periodS.setDay(dayS);
                    peroidPagerInfo.setPeriodS(periodS);
                    int monthE = calendarE.get(Calendar.MONTH) + 1;
                    int dayE = calendarE.get(Calendar.DAY_OF_MONTH);
                    DateInfo periodE = new DateInfo();
                    if (calendarE.get(Calendar.YEAR) == currentYear) {
                        periodE.setYear(currentYear);
                        periodE.setMonth(monthE);
                        periodE.setDay(dayE);
                        peroidPagerInfo.setPeriodE(periodE);
                    } else {
                        periodE.setYear(currentYear);
                        periodE.setMonth(12);
                        periodE.setDay(DateUtils.getDaysWithMonthAndYear(currentYear, 12));
                        peroidPagerInfo.setPeriodE(periodE);
                    }

                } else {
                    DateInfo periodS = new DateInfo();
                    periodS.setYear(currentYear);
                    periodS.setMonth(monthS);
                    periodS.setDay(dayS);
                    peroidPagerInfo.setPeriodS(periodS);
                }

                // Every derived date hangs off the start: ovulation at +14, the conception window
                // from +9 to +18, and the forecast from the start for durationTime days.
                DateInfo ovulationInfo = getOvulationByPeriod(peroidPagerInfo.getPeriodS());
                DateInfo pregnantSInfo = getPregnantSByOvulation(ovulationInfo);
                DateInfo pregnantEInfo = getPregnantEByOvulation(ovulationInfo);
                DateInfo predictSInfo = getPredictSByPeriod(peroidPagerInfo.getPeriodS());
                DateInfo predictEInfo = getPredictEByPredictS(predictSInfo);
                peroidPagerInfo.setOvulation(ovulationInfo);
                peroidPagerInfo.setPregnantS(pregnantSInfo);
                peroidPagerInfo.setPregnantE(pregnantEInfo);
                peroidPagerInfo.setPredictS(predictSInfo);
                peroidPagerInfo.setPredictE(predictEInfo);
                // Keeping the source record lets the tap callback hand it back through
                // getEditedRecord.
                peroidPagerInfo.setRecordInfo(periodInfo);
                periodInfos.add(peroidPagerInfo);
            }
        }

        // The clone is taken before predictBetween appends to periodInfos, so it holds only parsed
        // records. ArrayList.clone is shallow, so both lists share the same ParsePeriodInfo
        // objects.
        clonePeriodInfos = (ArrayList<ParsePeriodInfo>) periodInfos.clone();
        Collections.sort(clonePeriodInfos, new Comparator<ParsePeriodInfo>() {

            @Override
            public int compare(ParsePeriodInfo lhs, ParsePeriodInfo rhs) {
                // Every start month here belongs to the current year, because other records are
                // skipped above. So ordering by month, then day, is date order.
                return Integer.valueOf(monthDay(lhs)).compareTo(Integer.valueOf(monthDay(rhs)));
            }
        });

        // predictBetween needs clonePeriodInfos in date order so that neighbours are consecutive
        // records. Its predictions are appended to periodInfos in no particular order, hence the
        // sort that follows.
        predictBetween();

        Collections.sort(periodInfos, new Comparator<ParsePeriodInfo>() {

            @Override
            public int compare(ParsePeriodInfo lhs, ParsePeriodInfo rhs) {
                int lm = monthDay(lhs);
                int rm = monthDay(rhs);
                return Integer.valueOf(lm).compareTo(Integer.valueOf(rm));
            }
        });

        // Runs after sorting, so that index 0 is the earliest entry, the anchor for stepping
        // backwards.
        predictBeforePeriod();

        Collections.sort(periodInfos, new Comparator<ParsePeriodInfo>() {

            @Override
            public int compare(ParsePeriodInfo lhs, ParsePeriodInfo rhs) {
                int lm = monthDay(lhs);
                int rm = monthDay(rhs);
                return Integer.valueOf(lm).compareTo(Integer.valueOf(rm));
            }
        });

        for (ParsePeriodInfo pp : periodInfos) {
            GDebug.e(TAG, "periodInfo1 month: " + pp.getPredictS().getMonth());
        }


        // Runs after sorting again, so that the last index is the latest entry, the anchor for
        // stepping forward.
        predictLastPeriod();

        // This final date order is what drawData uses and what the caller receives.
        Collections.sort(periodInfos, new Comparator<ParsePeriodInfo>() {

            @Override
            public int compare(ParsePeriodInfo lhs, ParsePeriodInfo rhs) {
                int lm = monthDay(lhs);
                int rm = monthDay(rhs);
                return Integer.valueOf(lm).compareTo(Integer.valueOf(rm));
            }
        });

        drawData();
        return periodInfos;
    }

    /** The start's month and day as one number (month * 100 + day), which orders starts within a year. */
    private static int monthDay(ParsePeriodInfo info) {
        // It reads predictS, which every entry has, rather than periodS, which predictions lack.
        // Day 7 of month 3 gives 307, and day 1 of month 12 gives 1201.
        return info.getPredictS().getMonth() * 100 + info.getPredictS().getDay();
    }

    /**
     * For each pair of neighbouring recorded starts reported at least 40 days apart, this chains
     * predictions at cycle-day steps from the earlier one. It keeps each prediction while it lies
     * 20 or more days before the next record. With starts 60 days apart and a cycle of 28, the +28
     * prediction (32 days before the next) is added, and the +56 one (4 days before) ends the
     * chain.
     */
    private void predictBetween() {

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int size = clonePeriodInfos.size();
        if (size < 2) {
            return;
        }

        for (int i = 0, j = size - 1; i < j; i++) {
            ParsePeriodInfo current = clonePeriodInfos.get(i);
            ParsePeriodInfo next = clonePeriodInfos.get(i + 1);
            int distance = DateUtils.getDaysBetweenDate(current.getPeriodS(), next.getPeriodS());
            if (distance < 40) {
                continue;
            }
            // current moves to each new prediction so the next step starts from its predicted
            // start. The next record is re-read from the clone, which this loop never modifies.
            do {
                ParsePeriodInfo info = getPeriodInfoByNextOrLastPeriod(current.getPredictS(), periodParamsInfo.cycle);
                int distance_ = DateUtils.getDaysBetweenDate(info.getPredictS(), clonePeriodInfos.get(i + 1).getPeriodS());
                if (distance_ < 20) {
                    break;
                }
                periodInfos.add(info);
                current = info;
            } while (true);
        }

    }

    /**
     * Steps back from the earliest entry by cycle days and adds each prediction that still falls
     * in the current year. The first one that lands in an earlier year is dropped and ends the
     * loop. With a cycle of 28 and a start on day 20 of month 2, day 23 of month 1 is added, and
     * the next step falls in the previous year and stops.
     */
    private void predictBeforePeriod() {

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        //获取第一次上次经期
        int size = periodInfos.size();
        if (size == 0) {
            return;
        }
        ParsePeriodInfo firstPerioInfo = periodInfos.get(0);

        ParsePeriodInfo temp = firstPerioInfo;
        do {
            ParsePeriodInfo prediction = getPeriodInfoByNextOrLastPeriod(temp.getPredictS(), -periodParamsInfo.cycle);
            if (prediction.getPredictS().getYear() == currentYear) {
                periodInfos.add(prediction);
            }
            temp = prediction;
        } while (temp.getPredictS().getYear() == currentYear);

    }

    /**
     * Works like predictBeforePeriod but forward from the latest entry. With a cycle of 30 and a
     * start on day 15 of month 11, day 15 of month 12 is added, and the next step, in the
     * following year, ends the loop.
     */
    private void predictLastPeriod() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        //获取最后一次预测
        int size = periodInfos.size();
        if (size == 0) {
            return;
        }
        ParsePeriodInfo lastPeriod = periodInfos.get(size - 1);
        ParsePeriodInfo temp = lastPeriod;
        do {
            ParsePeriodInfo prediction = getPeriodInfoByNextOrLastPeriod(temp.getPredictS(), periodParamsInfo.cycle);
            if (prediction.getPredictS().getYear() == currentYear) {
                periodInfos.add(prediction);
            }
            temp = prediction;
        } while (temp.getPredictS().getYear() == currentYear);
    }

    /**
     * 由下一次经期开始时间算出一次经期的信息
     * cycle 周期  正数表示计算下一次月经，负数表示计算上一次经期
     *
     * @param predictS_
     */
    private ParsePeriodInfo getPeriodInfoByNextOrLastPeriod(DateInfo predictS_, int cycle) {

        // A positive cycle gives the next cycle and a negative one the previous. Offsets match a
        // parsed record, but periodS, periodE and the record stay unset, so drawData shows only
        // forecast, window and ovulation marks, and taps never match a prediction.
        DateInfo predictS = getNewDateAfterAdd(predictS_, cycle);
        GDebug.e(TAG, "predictS year: " + predictS.getYear()
                + "predictS month: " + predictS.getMonth()
                + " predictS day: " + predictS.getDay());

        //预测经期结束时间
        DateInfo predictE = getPredictEByPredictS(predictS);
        GDebug.e(TAG, "predictE year: " + predictE.getYear()
                + "predictE month: " + predictE.getMonth()
                + " predictE day: " + predictE.getDay());


        //排卵期
        DateInfo ovulation = getOvulationByPeriod(predictS);
        GDebug.e(TAG, "ovulation year: " + ovulation.getYear()
                + " ovulation month: " + ovulation.getMonth()
                + " ovulation day: " + ovulation.getDay());

        //受孕期
        DateInfo pregnantS = getPregnantSByOvulation(ovulation);
        GDebug.e(TAG, "pregnantS year: " + pregnantS.getYear()
                + "pregnantS month: " + pregnantS.getMonth()
                + " pregnantS day: " + pregnantS.getDay());

        DateInfo pregnantE = getPregnantEByOvulation(ovulation);
        GDebug.e(TAG, "pregnantE year: " + pregnantE.getYear()
                + "pregnantE month: " + pregnantE.getMonth()
                + " pregnantE day: " + pregnantE.getDay());

        // Year filtering is left to the callers: predictBeforePeriod and predictLastPeriod check
        // predictS's year, and predictBetween stops the chain using the next record.
        ParsePeriodInfo info = new ParsePeriodInfo();
        info.setPredictS(predictS);
        info.setPredictE(predictE);
        info.setOvulation(ovulation);
        info.setPregnantS(pregnantS);
        info.setPregnantE(pregnantE);
        return info;
    }
}
