/*
 * Offers a bottom-aligned dialog with one cyclic wheel for choosing an average cycle length in
 * days, backed by an adapter over 20 to 35. The constructor inflates the layout, wires both
 * buttons and restores the wheel position saved under "last_period_D"; onCreate later attaches
 * that same view as the content. Saving hands the selected item's text to the listener and stores
 * the wheel index, not the day count, so the next dialog reopens on the same entry. Cancelling
 * only dismisses.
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
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.android.custom.widget.wheel.NumericWheelAdapter;
import com.android.custom.widget.wheel.WheelView;

public class PeroidDayDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "PeroidDayDialog";
    private NumericWheelAdapter averagePeriodAdapter;
    private Context mContext;
    private View root;

    private View save;
    private View cancel;

    private PeroidDayListener peroidDayListener;
    private WheelView averagePeriodWheel;

    public void setPeroidDayListener(PeroidDayListener peroidDayListener) {
        this.peroidDayListener = peroidDayListener;
    }

    /**
     * Parses the text of the current wheel item, so index 10 yields 30; if that text is not a
     * number it falls back to 30.
     */
    public int getPeriodDays (){
        try{
            String vStr = averagePeriodAdapter.getItem(averagePeriodWheel.getCurrentItem());
            GDebug.e(TAG,"vStr: " + vStr);
            return Integer.parseInt(vStr);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return 30;
    }

    /**
     * Takes a wheel index rather than a day count: with the wheel starting at 20, a 28-day cycle
     * is position 8.
     */
    public void setCurrentItem(int position){
        averagePeriodWheel.setCurrentItem(position);
    }

    public PeroidDayDialog(Context context) {
        super(context, R.style.bo_mi_dialog);

        mContext = context;

        root = View.inflate(context, R.layout.dialog_peroid_day, null);

        save = root.findViewById(R.id.save);
        cancel = root.findViewById(R.id.cancle);

        averagePeriodWheel = (WheelView) root.findViewById(R.id.average_period_wheel);


        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Until a choice is saved the wheel starts at index 10, a 30-day cycle.
        int lastAverageSelect = PreferUtils.getInteger(mContext, "last_period_D", 10);

        averagePeriodAdapter = new NumericWheelAdapter(20, 35);
        averagePeriodWheel.setAdapter(averagePeriodAdapter);
        averagePeriodWheel.setVisibleItems(5);
        averagePeriodWheel.setCyclic(true);
        averagePeriodWheel.setCurrentItem(lastAverageSelect);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        getWindow().setWindowAnimations(R.style.AnimationDialog);

        // The cast means the dialog must be built with an Activity context; any other Context
        // throws ClassCastException when the dialog is first shown.
        Utils.setDialogAttributes((Activity) mContext, this, 1, 0, Gravity.BOTTOM);


        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save) {
            // The index is written only when a listener is set, so without one the choice is
            // neither reported nor remembered, though the dialog still closes.
            if (peroidDayListener != null){
                peroidDayListener.onCheck(averagePeriodAdapter.getItem(averagePeriodWheel.getCurrentItem()));
                PreferUtils.saveInteger(mContext, "last_period_D", averagePeriodWheel.getCurrentItem());
            }
            dismiss();

        } else if (id == R.id.cancle) {
            dismiss();
        }
    }

    public interface PeroidDayListener {
        public void onCheck(String value);
    }
}
