/*
 * Drops a small popup menu below an anchor view, offering device scan, code scan, manual code
 * entry and two disconnect rows. Each row dismisses the popup before calling the matching listener
 * method, so a callback can open another screen with the menu already gone; the patch disconnect
 * row only dismisses. The click handlers read the listener field at click time, so it may be set
 * or replaced whenever, and a null listener just closes the menu.
 */
package com.elbelix.smartbra.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.Utils;

public class ScanMenuDialog {

    public static final String TAG = "ScanMenuDialog";
    private Context context;
    private TextView scanCode;
    private TextView scanDevice;
    private TextView content;

    private TextView inputCode;

    private View view;

    private OnClickMenuListener onClickMenuListener;
    private PopupWindow window;
    private View offLayout, patchOffLayout;

    public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
        this.onClickMenuListener = onClickMenuListener;
    }

    public interface OnClickMenuListener {
        void onClickScanDevice();

        void onClickScanCode();

        void onShutDown();

        void onInput();
    }

    public ScanMenuDialog(Context context) {
        this.context = context;
        view = View.inflate(context, R.layout.dialog_scan_menu, null);
        scanCode = (TextView) view.findViewById(R.id.scan_code_menu);
        scanDevice = (TextView) view.findViewById(R.id.scan_device_menu);
        inputCode = (TextView) view.findViewById(R.id.input_device_code);

        offLayout = view.findViewById(R.id.device_off_layout);
        patchOffLayout = view.findViewById(R.id.patch_device_off_layout);

        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // The focusable flag passed to the constructor is turned off again here, and a background
        // drawable is set because PopupWindow needs one for outside touches to dismiss it on older
        // Android releases.
        window.setFocusable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.scan_menu_animate);


        scanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickMenuListener != null) {
                    onClickMenuListener.onClickScanDevice();
                }
            }
        });

        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickMenuListener != null) {
                    onClickMenuListener.onClickScanCode();
                }
            }
        });


        inputCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickMenuListener != null) {
                    onClickMenuListener.onInput();
                }
            }
        });

        // 断开设备
        offLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickMenuListener != null) {
                    onClickMenuListener.onShutDown();
                }
            }
        });

        // Unlike offLayout, this row reports nothing to the listener; it only closes the menu.
        patchOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * A negative vertical offset of Utils.dip2px(context, 10) pulls the menu up so it overlaps the
     * anchor's bottom edge instead of starting just beneath it.
     */
    public void show(View anchor) {
        GDebug.e(TAG, "achor pop window");
        window.showAsDropDown(anchor, 0, -Utils.dip2px(context, 10));

    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * Lets callers toggle the menu, showing it only when it is not already up.
     */
    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * The menu's layout has no message line, so there is nothing to show the message in.
     */
    public void setMessage(String message) {
        if (content != null) {
            content.setText(message);
        }
    }


    public void setConnectState(boolean isConnected) {
    }

}
