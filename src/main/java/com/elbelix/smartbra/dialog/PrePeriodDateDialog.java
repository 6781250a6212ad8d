/*
 * Lets the user pick a past cycle start date on three wheels for year, month and day, shown at the
 * bottom of the screen. The constructor restores saved month and day wheel indexes, sizes the day
 * wheel for the restored month, and registers one shared change listener on all three wheels.
 * Turning the year or month wheel rebuilds the day wheel for that month's length and jumps it back
 * to day 01; turning the day wheel leaves it alone. Save reads all three wheels, stores their
 * indexes under the "last_period_*" keys and reports the date to the listener as a yyyy-MM-dd
 * string.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.android.custom.widget.wheel.NumericWheelAdapter;
import com.android.custom.widget.wheel.OnWheelChangedListener;
import com.android.custom.widget.wheel.WheelView;
import com.elbelix.smartbra.utils.DateUtils;

import java.util.Calendar;

public class PrePeriodDateDialog extends Dialog implements View.OnClickListener {

    private WheelView yearView, monthView, dayView;
    private Context mContext;
    private View root;
    private View save;
    private View cancel;
    private PrePeroidDateListener prePeroidDateListener;
    private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;


    public interface PrePeroidDateListener {
        public void onCheck(String date);
    }

    /**
     * Today's year, 1-based month and day of month, taken when the dialog is built; the month and
     * day serve as fallbacks in getMonth and getDay and as defaults for the restored wheel
     * positions.
     */
    int currentY, currentM, currentD;

    /**
     * Returns the year shown on the year wheel, or 2016 if its text cannot be parsed.
     */
    public int getYear (){
        int y = 2016;
        try{
            y = Integer.parseInt(yearAdapter.getItem(yearView.getCurrentItem()).toString());
            return y;
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        return y;
    }

    /**
     * Returns the month shown on the month wheel, falling back to the current month on a parse
     * failure; the constructor relies on this to size the day wheel before dayAdapter exists.
     */
    public int getMonth (){
        int m = currentM;
        try{
            m = Integer.parseInt(monthAdapter.getItem(monthView.getCurrentItem()).toString());
            return m;
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        return m;

    }

    /**
     * Reads dayAdapter, so it may only be called once the constructor has built the day wheel; a
     * parse failure yields today's day of month.
     */
    public int getDay (){
        int d = currentD;

        try{
            d = Integer.parseInt(dayAdapter.getItem(dayView.getCurrentItem()).toString());
            return d;
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        return d;

    }

    public void setPrePeroidDayListener(PrePeroidDateListener prePeroidDayListener) {
        this.prePeroidDateListener = prePeroidDayListener;
    }

    public PrePeriodDateDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        mContext = context;
        root = View.inflate(context, R.layout.dialog_pre_period_date, null);

        save = root.findViewById(R.id.save);
        cancel = root.findViewById(R.id.cancle);
        yearView = (WheelView) root.findViewById(R.id.year_wheel);
        monthView = (WheelView) root.findViewById(R.id.month_wheel);
        dayView = (WheelView) root.findViewById(R.id.day_wheel);

        Calendar calendar = Calendar.getInstance();
        currentY = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month as printed on the month wheel,
        // which runs 1 to 12.
        currentM = calendar.get(Calendar.MONTH) + 1;
        currentD = calendar.get(Calendar.DAY_OF_MONTH);

        PreferUtils.getInteger(mContext, "last_period_y", 0);
        // The defaults are wheel indexes, one less than the value shown: in month 3 the default
        // index 2 displays "03", and on day 15 index 14 displays "15", so a first launch opens on
        // today.
        int lastPeriodMonth = PreferUtils.getInteger(mContext, "last_period_m", currentM - 1);
        int lastPeriodDay = PreferUtils.getInteger(mContext, "last_period_d", currentD - 1);

        // In January the wheel offers the previous and the current year (35 days back can reach
        // December). In any other month it holds only the current year.
        yearAdapter = new NumericWheelAdapter(currentM == 1 ? currentY - 1 : currentY, currentY);
        yearView.setAdapter(yearAdapter);
        // Always starts at the current year (the last index), whatever was saved.
        yearView.setCurrentItem(yearAdapter.getItemsCount() - 1);
        yearView.setVisibleItems(5);
        yearView.setCyclic(false);
        yearView.addChangingListener(onDateChangedListener);


        // Month index i shows month i + 1, zero-padded by the "%02d" format.
        monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        monthView.setAdapter(monthAdapter);
        monthView.setCurrentItem(lastPeriodMonth);
        monthView.setCyclic(true);
        monthView.setVisibleItems(5);
        monthView.addChangingListener(onDateChangedListener);

        // As many days as the restored month has; a restored day past its end becomes the last day.
        dayAdapter = new NumericWheelAdapter(1, DateUtils.getDaysWithMonthAndYear(getYear(), getMonth()), "%02d");
        dayView.setAdapter(dayAdapter);
        dayView.setCurrentItem(lastPeriodDay);
        dayView.setCyclic(true);
        dayView.setVisibleItems(5);
        dayView.addChangingListener(onDateChangedListener);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        getWindow().setWindowAnimations(R.style.AnimationDialog);

        Utils.setDialogAttributes((Activity) mContext, this, 1, 0, Gravity.BOTTOM);


        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            // If any wheel text fails to parse, the method returns before saving or dismissing,
            // leaving the dialog open.
            if (prePeroidDateListener != null){
                int vYear,vMonth,vDay;
                try{
                    vYear = Integer.parseInt(yearAdapter.getItem(yearView.getCurrentItem()).toString());
                    vMonth = Integer.parseInt(monthAdapter.getItem(monthView.getCurrentItem()).toString());
                    vDay = Integer.parseInt(dayAdapter.getItem(dayView.getCurrentItem()).toString());
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    return;
                }
                // Indexes are stored rather than values, matching how the constructor feeds the
                // month and day keys straight back into setCurrentItem.
                PreferUtils.saveInteger(mContext, "last_period_y", yearView.getCurrentItem());
                PreferUtils.saveInteger(mContext, "last_period_m", monthView.getCurrentItem());
                PreferUtils.saveInteger(mContext, "last_period_d", dayView.getCurrentItem());

                //  日期 格式 yyyy-MM-dd
                String date = vYear + "-" + String.format("%02d", vMonth) +  "-" + String.format("%02d", vDay);
                // The padding above turns month 3 and day 7 into "03" and "07", so the month and
                // day fields of the reported string always have two digits.
                prePeroidDateListener.onCheck(date);
            }

            dismiss();
        } else if (id == R.id.cancle){
            dismiss();
        }
    }

    /**
     * Shared by all three wheels; it re-reads every wheel on each change, so a parse failure on
     * any of them skips the update entirely.
     */
    private OnWheelChangedListener onDateChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            int vYear, vMonth, vDay;
            try {

                vYear = Integer.parseInt(yearAdapter.getItem(yearView.getCurrentItem()).toString());
                vMonth = Integer.parseInt(monthAdapter.getItem(monthView.getCurrentItem()).toString());
                vDay = Integer.parseInt(dayAdapter.getItem(dayView.getCurrentItem()).toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }

            int max = DateUtils.getDaysWithMonthAndYear(vYear, vMonth);
            // 根据月获取对应天
            if (wheel != dayView) {
                updateDayView(max);
            }
        }
    };

    /**
     * Replaces the day wheel's adapter with one running 1 to max and resets the selection to index
     * 0, so any year or month change drops the previously chosen day even when it would still fit.
     */
    private void updateDayView(int max) {

        dayAdapter = new NumericWheelAdapter(1, max, "%02d");
        dayView.setAdapter(dayAdapter);
        dayView.setCurrentItem(0);
        dayView.setCyclic(true);
        dayView.setVisibleItems(5);
        dayView.addChangingListener(onDateChangedListener);

    }

}
