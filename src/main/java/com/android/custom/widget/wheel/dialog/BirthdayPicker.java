/*
 * Builds a button row and three wheels in code in the constructor, so the wheels can be styled
 * before the dialog is shown. onCreate only installs that tree in a full-width window at the
 * bottom. Each wheel index maps to a value by a fixed offset: year = minYear + index, month and
 * day = index + 1. One shared change listener on the year and month wheels rebuilds the day
 * adapter to that month's length. Save turns the three indexes into the reported values, and
 * either button dismisses.
 */
package com.android.custom.widget.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.custom.widget.wheel.NumericWheelAdapter;
import com.android.custom.widget.wheel.OnWheelChangedListener;
import com.android.custom.widget.wheel.WheelView;
import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day wheels (the last hundred years; the day wheel follows the
 * month's length). Save reports "yyyy-MM-dd", a locale display form, and year, 1-based month and day.
 * Its views are built in code.
 */
public class BirthdayPicker extends Dialog implements View.OnClickListener {

    public interface OnSaveListener {
        void onSave(String date, String displayDate, int year, int month, int day);
    }

    private static final int YEARS = 100;

    private final LinearLayout root;
    private final WheelView yearView, monthView, dayView;
    private final TextView save, cancel;
    /**
     * Year shown at index 0 of the year wheel.
     */
    private final int minYear;
    private OnSaveListener onSaveListener;

    public BirthdayPicker(Context context) {
        super(context, R.style.bo_mi_dialog);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year wheel spans thisYear - 100 to thisYear, which is 101 entries.
        minYear = thisYear - YEARS;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        cancel = newButton(context, android.R.string.cancel, pad);
        save = newButton(context, android.R.string.ok, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        save.setGravity(Gravity.RIGHT);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setPadding(pad, 0, pad, pad);
        // Index 75 is minYear + 75, which is 25 years before the current year.
        yearView = newWheel(wheels, new NumericWheelAdapter(minYear, thisYear), YEARS - 25);
        monthView = newWheel(wheels, new NumericWheelAdapter(1, 12, "%02d"), 0);
        dayView = newWheel(wheels, new NumericWheelAdapter(1, 31, "%02d"), 0);
        // The day count depends on both year and month, so both wheels trigger the rebuild.
        OnWheelChangedListener daysFollowMonth = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        yearView.addChangingListener(daysFollowMonth);
        monthView.addChangingListener(daysFollowMonth);
        // Listeners were added after the initial items were set, so the first sizing of the day
        // wheel is done here.
        updateDays();

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(buttons);
        root.addView(wheels);
    }

    private TextView newButton(Context context, int text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        return button;
    }

    private WheelView newWheel(LinearLayout parent, NumericWheelAdapter adapter, int current) {
        WheelView wheel = new WheelView(parent.getContext());
        wheel.setAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(current);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void updateDays() {
        // Month index 0..11 becomes 1..12 for the lookup.
        int max = DateUtils.getDaysWithMonthAndYear(minYear + yearView.getCurrentItem(), monthView.getCurrentItem() + 1);
        // A fresh adapter on each change. setAdapter clamps the day index, so day 31 becomes the
        // last day of a shorter month without notifying listeners.
        dayView.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
    }

    public void setOnSaveListener(OnSaveListener listener) {
        onSaveListener = listener;
    }

    /** Takes a colour resource id, as its caller passes one. */
    public void setBgColor(int colorRes) {
        // Replaces the white background set in the constructor.
        root.setBackgroundResource(colorRes);
    }

    public void setItemColor(int color) {
        yearView.setItemColor(color);
        monthView.setItemColor(color);
        dayView.setItemColor(color);
    }

    public void setValueColor(int color) {
        yearView.setValueColor(color);
        monthView.setValueColor(color);
        dayView.setValueColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimationDialog);
        // Full width and bottom gravity make the dialog a sheet along the bottom of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or Save without a listener, only dismisses.
        if (v == save && onSaveListener != null) {
            int year = minYear + yearView.getCurrentItem();
            int month = monthView.getCurrentItem() + 1;
            int day = dayView.getCurrentItem() + 1;
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, hence month - 1; the time of day is left as now, which
            // the date-only formatter ignores.
            calendar.set(year, month - 1, day);
            // Locale.US keeps ASCII digits in the machine-readable form whatever the device
            // locale, e.g. 1990-03-07.
            String date = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            // The display form uses the default locale's long date style.
            onSaveListener.onSave(date, DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()), year, month, day);
        }
        dismiss();
    }
}
