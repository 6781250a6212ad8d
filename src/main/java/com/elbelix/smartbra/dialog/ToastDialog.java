/*
 * Displays a message in a title-less, transparent-backed dialog that does not take input focus,
 * used like a toast. It has no timer of its own, so whoever shows it must also dismiss it.
 */
package com.elbelix.smartbra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbelix.smartbra.R;

public class ToastDialog extends Dialog
{
    private View view;
    private TextView content;

    public ToastDialog(Context context)
    {
        super(context, R.style.mydialog);
        view = View.inflate(context, R.layout.toast_layout, null);
        content = (TextView) view.findViewById(R.id.toast_content);
    }

    public void setMessage(String message)
    {
        content.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_FOCUSABLE keeps key focus with the window underneath and lets touches outside
        // the dialog reach it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

}
