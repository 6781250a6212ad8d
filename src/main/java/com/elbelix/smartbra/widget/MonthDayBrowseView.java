/*
 * Draws one month as a grid of seven columns and six rows of half-height cells. Each day gets its
 * number, and days that fall in a period, pregnancy or forecast range get a filled rounded
 * rectangle. Ovulation days get a bitmap mark, and the checked day gets an outlined rectangle.
 * Callers set the year and month through setCurrentDate or setCurrentMonth and add day ranges.
 * getItemColumn and getItemRow map a day to a cell, and getItemcoordinate maps that cell to a
 * pixel centre. Drawing and tap hit-testing both use this same mapping. Cell sizes come from
 * onLayout, so positions mean nothing before the first layout. A tap that is not a drag selects a
 * day that is not in the future and reports it to the OnDayCheckedListener.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DateUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.Utils;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 当月日期展示类
 */
public class MonthDayBrowseView extends View {
    public static final String TAG = "MonthDayBrowseView";
    private OnDayCheckedListener mCheckedListener;
    private Context mContext;

    AnimatorProxy mButtonProxy;

    private ImageView mCircle;

    private Paint mPaint;

    private int currentMonth;
    private int currentYear;

    private Paint circlePaint;

    /**
     * Layout height in pixels (six cell rows), set in onLayout and returned by getCaculateH.
     */
    private int height;

    /**
     * One seventh of the view width, set in onLayout; it stays 0 until the first layout, so
     * earlier drawing collapses every cell to a point.
     */
    private int itemWidth;

    /**
     * Half of itemWidth, so each cell is twice as wide as it is tall.
     */
    private int itemHeight;

    /**
     * 当前天正数
     */
    private int currentDay = -1;

    /**
     * Reused by onDraw for every day cell so that no Rect is allocated per frame.
     */
    private Rect targetRect;
    /**
     * Mutable ARGB_8888 copy of the ovulation mark, drawn by drawOvulate and released by
     * recycle().
     */
    private Bitmap starMark;

    /**
     * 当前选中的日期
     */
    private int checkedDay = -1;

    /**
     * Fill colour used only by drawCircle.
     */
    private String circleColor = "#ff9d00";
    /**
     * Drag threshold (10dp) that turns a touch into a scroll in dispatchTouchEvent.
     */
    private int scrollGap;
    private int rectRound;
    private boolean isNeedToDraw = true;
    /**
     * Each entry is an inclusive {start, end} day range, and onDraw paints both ends. Ranges are
     * neither checked against the month length nor merged, so overlapping ranges paint the same
     * cell twice.
     */
    private ArrayList<int[]> forecasts = new ArrayList<int[]>();
    private ArrayList<int[]> pregnancy = new ArrayList<int[]>();
    private ArrayList<int[]> period = new ArrayList<int[]>();
    /**
     * Single ovulation days; setOvulation does not invalidate, so a new mark shows up only on the
     * next redraw.
     */
    private ArrayList<Integer> ovulations = new ArrayList<Integer>();

    public MonthDayBrowseView(Context context) {
        super(context);
        init(context);
    }

    public MonthDayBrowseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MonthDayBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 清理日期状态
     */
    public void clean() {
        // Empties all four mark lists but keeps currentDay and checkedDay, and does not
        // invalidate, so the old marks stay on screen until something redraws the view.
        forecasts.clear();
        pregnancy.clear();
        period.clear();
        ovulations.clear();
    }

    /**
     * 设置预测期的日期范围
     * 
     * @param start
     * @param end
     */
    public void setForecastTime(int start, int end) {
        // Appends rather than replaces, so repeated calls build up ranges until clean() is called.
        int[] date = new int[] { start, end };
        forecasts.add(date);
        invalidate();
    }

    /**
     * 排卵日
     * 
     * @param day
     */
    public void setOvulation(int day) {
        ovulations.add(day);
    }

    /**
     * 设置备孕期的日期范围
     * 
     * @param start
     * @param end
     */
    public void setPregnancytime(int start, int end) {
        int[] date = new int[] { start, end };
        pregnancy.add(date);
        invalidate();
    }

    /**
     * 设置经期的日期范围
     * 
     * @param start
     * @param end
     */
    public void setPeriodDay(int start, int end) {
        int[] date = new int[] { start, end };
        period.add(date);
        invalidate();
    }

    public OnDayCheckedListener getCheckedListener() {
        return mCheckedListener;
    }

    public void setCheckedListener(OnDayCheckedListener checkedListener) {
        this.mCheckedListener = checkedListener;
    }

    /**
     * Returns the 1-based horizontal slot (x) of a day within its week row.
     * A DateUtils value of 7 wraps to slot 1 and any other value w goes to w + 1. The month is
     * passed 0-based.
     */
    private int getItemColumn(int date) {
        int week = DateUtils.getWeeakWithDate(currentYear, currentMonth - 1, date, getContext());
        return week == 7 ? 1 : week + 1;
    }

    /**
     * Returns the 1-based vertical week row (y). Example: if day 1 sits in
     * slot 4, day 4 gives 7 / 7 = 1 with no remainder, so row 1. Day 10 gives 13 / 7 = 1 with
     * remainder 6, so row 2.
     */
    private int getItemRow(int date) {
        int firstDayIndex = getItemColumn(1);
        int lastDayIndex = date + firstDayIndex - 1;
        int remainder = lastDayIndex % 7;
        // Ceiling division of the day's grid position by 7, which gives the week row counted from
        // 1.
        return lastDayIndex / 7 + (remainder == 0 ? 0 : 1);
    }

    /**
     * 设置当前日期
     * 
     * @param year
     * @param month
     * @param day
     */
    public void setCurrentDate(int year, int month, int day) {
        // Makes the given day both today and the checked day, and notifies the listener at once,
        // so the listener fires without any touch.
        currentDay = day;
        checkedDay = currentDay;
        currentMonth = month;
        currentYear = year;
        invalidate();
        if (mCheckedListener != null) {
            mCheckedListener.onCheckDay(currentYear, currentMonth, checkedDay);
        }
    }

    /**
     * 设置选中日期
     * 
     * @param day
     */
    public void setCheckedDay(int day) {
        checkedDay = day;
        invalidate();
    }

    /**
     * Switches month with no selection and does not notify the listener.
     */
    public void setCurrentMonth(int year, int month) {
        currentDay = -1;
        checkedDay = -1;
        currentMonth = month;
        currentYear = year;
        invalidate();
    }

    public void reset() {
        currentDay = -1;
        checkedDay = -1;
        invalidate();
    }

    /**
     * Day count that bounds both the number drawing in onDraw and the hit-test scan in
     * getTouchedDay.
     */
    private int getMonthOfDays() {
        return DateUtils.getDaysWithMonthAndYear(currentYear, currentMonth);
    }

    private void configCircle(int dimen) {
        // The ImageView is created once and reused; later calls only resize it to a dimen x dimen
        // square.
        if (mCircle == null) {
            mCircle = new ImageView(mContext);
            mCircle.setBackgroundResource(R.drawable.circle_bg);
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dimen, dimen);
        mCircle.setLayoutParams(lp);
    }

    private void init(Context context) {
        this.mContext = context;
        scrollGap = Utils.dip2px(context, 10);
        rectRound = getResources().getDimensionPixelSize(R.dimen.period_rect_round);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Day numbers use 13sp text in a partly transparent white.
        mPaint.setTextSize((float) Utils.sp2px(context, 13));
        mPaint.setColor(Color.parseColor("#c0ffffff"));

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(Utils.dip2px(context, 1));
        Calendar calendar = Calendar.getInstance();
        targetRect = new Rect();

        // Decodes the ovulation mark and keeps a mutable ARGB_8888 copy of it for drawing.
        starMark = BitmapFactory.decodeResource(getResources(), R.mipmap.pailuan).copy(
                Bitmap.Config.ARGB_8888, true);
    }

    public int getCaculateH() {
        return height;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a width of 700 gives 100 x 50 cells and a view height of 300.
        itemWidth = getWidth() / 7;
        itemHeight = itemWidth * 1 / 2;
        // The cast requires the parent to supply ViewPager.LayoutParams; any other layout params
        // type throws ClassCastException. setLayoutParams triggers another layout request.
        ViewPager.LayoutParams lp = (ViewPager.LayoutParams) getLayoutParams();
        lp.height = itemHeight * 6;
        setLayoutParams(lp);
        invalidate();
        height = lp.height;
    }

    private int[] getItemcoordinate(int column, int row) {
        // Returns the pixel centre of a 1-based cell. With 100 x 50 cells, column 3 and row 2 give
        // (250, 75).
        return new int[] { itemWidth * column - itemWidth / 2, itemHeight * row - itemHeight / 2 };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int days = getMonthOfDays();
        // The checked outline is drawn first, and every range fill skips the checked day so the
        // outline is not painted over. Ovulation marks and day numbers are drawn after the fills,
        // so they sit on top of them.
        if (checkedDay != -1) {
            drawChecked(checkedDay, canvas);
        }
        // 经期
        for (int i = 0; i < period.size(); i++) {
            int[] scope = period.get(i);
            for (int j = scope[0]; j <= scope[1]; j++) {
                if (j == checkedDay) {
                    continue;
                }
                drawPeriod(j, canvas);
            }
        }
        // 备孕期
        for (int i = 0; i < pregnancy.size(); i++) {
            int[] scope = pregnancy.get(i);
            for (int j = scope[0]; j <= scope[1]; j++) {
                if (j == checkedDay) {
                    continue;
                }
                drawPregnant(j, canvas);
            }
        }
        // 预测期
        for (int i = 0; i < forecasts.size(); i++) {
            int[] scope = forecasts.get(i);
            for (int j = scope[0]; j <= scope[1]; j++) {
                if (j == checkedDay) {
                    continue;
                }
                drawPredictPeriod(j, canvas);
            }
        }
        // 排卵日
        for (int i = 0; i < ovulations.size(); i++) {
            drawOvulate(ovulations.get(i), canvas);
        }

        for (int i = 1; i <= days; i++) {
            int week = getItemColumn(i);
            int[] center = getItemcoordinate(week, getItemRow(i));
            targetRect.set(center[0] - itemWidth / 2, center[1] - itemHeight / 2, center[0] + itemWidth / 2,
                    center[1] + itemHeight / 2);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            // Centres the text's font box (fontMetrics.top to bottom) vertically in the cell and
            // converts that position to a baseline.
            int baseline = targetRect.top
                    + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
                    / 2 - fontMetrics.top;
            // Centres the number horizontally by subtracting half its measured width.
            canvas.drawText(String.valueOf(i),
                    center[0] - mPaint.measureText(String.valueOf(i)) / 2, baseline, mPaint);
        }
    }

    private void drawChecked(int day, Canvas canvas) {
        int[] center = getItemcoordinate(getItemColumn(day), getItemRow(day));
        circlePaint.setColor(getResources().getColor(R.color.period_bg_color));
        circlePaint.setStyle(Paint.Style.STROKE);
        // The stroked rectangle is inset by 1px on each side so its outline stays inside the cell.
        canvas.drawRoundRect(new RectF(center[0] - itemWidth / 2 + 1, center[1] - itemHeight / 2 + 1, center[0]
                + itemWidth / 2 - 1, center[1] + itemHeight / 2 - 1), rectRound, rectRound,
                circlePaint);
    }

    private void drawCircle(int day, Canvas canvas) {
        int[] center = getItemcoordinate(getItemColumn(day), getItemRow(day));
        circlePaint.setColor(Color.parseColor(circleColor));
        circlePaint.setStyle(Paint.Style.FILL);
        // Radius is half of the smaller cell side; with 100 x 50 cells that is 25.
        int radis = itemWidth > itemHeight ? itemHeight : itemWidth;
        radis = radis * 1 / 2;
        canvas.drawCircle(center[0], center[1], radis, circlePaint);
    }

    /**
     * 绘制经期圆形区域
     * 
     * @param day
     * @param canvas
     */
    private void drawPeriod(int day, Canvas canvas) {
        drawRoundRect(day, canvas, getResources().getColor(R.color.period_bg_color));
    }

    /**
     * 绘制预测经期的圆形区域
     * 
     * @param day
     * @param canvas
     */
    private void drawPredictPeriod(int day, Canvas canvas) {
        drawRoundRect(day, canvas, getResources().getColor(R.color.predict_period_bg));
    }

    /**
     * 绘制备孕期的圆形区域
     * 
     * @param day
     * @param canvas
     */
    private void drawPregnant(int day, Canvas canvas) {
        drawRoundRect(day, canvas, getResources().getColor(R.color.yiyun_bg_color));
    }

    private void drawOvulate(int day, Canvas canvas) {
        int[] center = getItemcoordinate(getItemColumn(day), getItemRow(day));
        RectF rf = new RectF(center[0] - itemWidth / 2 + 1, center[1] - itemHeight / 2, center[0]
                + itemWidth / 2 - 1, center[1] + itemHeight / 2);
        // rf.left + itemWidth / 2 is about the cell centre, so the bitmap's right edge sits 10dp
        // left of the centre. Its top sits one sixth of the cell height below the cell top.
        canvas.drawBitmap(starMark,
                rf.left + (itemWidth >> 1) - (Utils.dip2FloatPx(getContext(), 10) + starMark.getWidth()),
                rf.top + itemHeight * 1 / 6, null);
    }

    /**
     * 绘制圆角bg
     * 
     * @param day
     * @param canvas
     * @param color
     */
    private void drawRoundRect(int day, Canvas canvas, int color) {
        int[] center = getItemcoordinate(getItemColumn(day), getItemRow(day));
        circlePaint.setColor(color);
        circlePaint.setStyle(Paint.Style.FILL);
        // Same 1px inset as drawChecked, so neighbouring fills leave a small gap between them.
        canvas.drawRoundRect(new RectF(center[0] - itemWidth / 2 + 1, center[1] - itemHeight / 2 + 1, center[0]
                + itemWidth / 2 - 1, center[1] + itemHeight / 2 - 1), rectRound, rectRound,
                circlePaint);
    }

    /**
     * Scans every day of the month, rebuilds each cell rectangle and returns the first one
     * containing the point. It returns -1 for the blank cells before day 1 or after the last day.
     */
    private int getTouchedDay(float x, float y) {
        int days = getMonthOfDays();
        RectF rf = new RectF();
        int i = 1;
        for (; i <= days; i++) {
            int week = getItemColumn(i);
            int[] center = getItemcoordinate(week, getItemRow(i));
            rf.set(center[0] - itemWidth / 2, center[1] - itemHeight / 2, center[0] + itemWidth / 2,
                    center[1] + itemHeight / 2);
            if (rf.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the press; ACTION_UP hit-tests this point, not the release point, so selection
     * follows where the finger went down.
     */
    float downX = 0, downy = 0;
    boolean isScroll = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Returning true on DOWN keeps the rest of the gesture coming to this view. Blocking
            // the parent's interception stops the ViewPager from taking small moves.
            getParent().requestDisallowInterceptTouchEvent(true);
            downX = event.getX();
            downy = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            // Movement of scrollGap or more on either axis lets the parent intercept and marks the
            // gesture as a scroll, so ACTION_UP will not select a day.
            if (scrollGap <= Math.abs(downX - event.getX())
                    || scrollGap <= Math.abs(downy - event.getY())) {
                getParent().requestDisallowInterceptTouchEvent(false);
                isScroll = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!isScroll) {
                int day = getTouchedDay(downX, downy);
                if (day != -1) {
                    // Both calendars start at the current time, and calendar is created first, so
                    // today never compares as after clickCal and stays selectable. Only later
                    // dates are rejected.
                    Calendar calendar = Calendar.getInstance();
                    Calendar clickCal = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, currentYear);
                    calendar.set(Calendar.MONTH, currentMonth - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // future days cannot be selected
                    if (calendar.after(clickCal)) {
                        return super.dispatchTouchEvent(event);
                    }
                    checkedDay = day;
                    isNeedToDraw = true;
                    if (mCheckedListener != null) {
                        DebugLog.e("当前选中的日期:" + currentYear + "-" + currentMonth + "-" + checkedDay);
                        mCheckedListener.onCheckDay(currentYear, currentMonth, checkedDay);
                    }
                    invalidate();
                }
            }
            // Hands interception back to the parent and clears the scroll flag for the next
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(false);
            isScroll = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            isScroll = false;
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 释放图片内存
     */
    public void recycle() {
        // Call only once the view has stopped drawing; onDraw still draws starMark for every
        // ovulation day, and drawing a recycled Bitmap throws.
        if (starMark != null && !starMark.isRecycled()) {
            starMark.recycle();
        }
    }

    /**
     * 标示监听事件
     * 
     */
    public interface OnDayCheckedListener {

        /**
         * Receives the year and month exactly as stored by setCurrentDate or setCurrentMonth, plus
         * the selected day.
         */
        void onCheckDay(int year, int month, int day);

    }

}
