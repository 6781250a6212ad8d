/*
 * Shows a short text value in a small popup above an anchor view, coloured by the stored gender,
 * and hides it again after two seconds through a runnable posted on the text view.
 */
package com.elbelix.smartbra.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;

/**
 * 显示数值的弹出窗口
 */
public class ValueDialog {

    public static final String TAG = "ValueDialog";
    private Context context;
    private PopupWindow window;
    private TextView value;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            window.dismiss();
        }
    };
    private int size;


    public ValueDialog(Context context) {
        this.context = context;
        value = new TextView(context);
        // Gender 2 selects red and any other value blue; it is read once here, so a later change
        // does not recolour an existing instance.
        value.setTextColor(context.getResources().getColor(PreferUtils.getGender(context) == 2 ? R.color.red_color : R.color.blue_color));
        value.setTextSize(14);
        value.setGravity(Gravity.CENTER);

        size = Utils.dip2px(context, 25);
        window = new PopupWindow(value, size * 2, size);
        window.setFocusable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
    }

    /**
     * 在anchor上方显示popupwindow，2秒后自动消失
     */
    public void show(View anchor) {
        // Dropping any pending dismiss first means repeated calls restart the two-second timer
        // instead of hiding a fresh popup early.
        value.removeCallbacks(runnable);
        int[] point = new int[2];
        anchor.getLocationOnScreen(point);
        int p = Utils.dip2px(context, 10);
        // The popup is size*2 wide and size tall, so it is centred over anchorX + p/2 with its
        // bottom on the anchor's top edge: with size 50, p 20 and the anchor at (300, 800) it
        // spans x 260 to 360 at y 750.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, point[0] + p / 2 - size, point[1] - size);
        value.postDelayed(runnable, 2000);
    }

    public void dismiss() {
        window.dismiss();
    }

    public void setValue(String text) {
        // Concatenating with "" turns a null text into the word "null" rather than failing.
        value.setText("" + text);
    }

}
