/*
 * Two-button confirmation popup. The constructor inflates the layout and wires both buttons, the
 * setters change the message and button labels, and an optional OnConfirmListner learns which
 * button was pressed. Each button dismisses the dialog before calling back. onCreate makes the
 * dialog non-cancelable, so it closes only through the buttons or a dismiss call from code.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class ConfirmDialog extends Dialog {

    private Context context;
    private View content;
    private TextView confirm;

    private TextView cancel;
    private TextView message;
    private OnConfirmListner mListner;

    public void setListner(OnConfirmListner listner) {
        this.mListner = listner;
    }

    public void setMessage(String message) {
        // Works before show, because the views exist from the constructor on.
        this.message.setText(message);
    }

    public void setConfirm(String confirm) {
        this.confirm.setText(confirm);
    }

    public void setCancel(String cancel) {
        this.cancel.setText(cancel);
    }


    public ConfirmDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        this.context = context;
        content = View.inflate(context, R.layout.dialog_confirm, null);
        confirm = (TextView) content.findViewById(R.id.confirm);
        cancel = (TextView) content.findViewById(R.id.cancel);
        message = (TextView) content.findViewById(R.id.message);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With no listener set, the
                // button only closes the dialog.
                dismiss();
                if (mListner != null) {
                    mListner.cancel();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListner != null) {
                    mListner.confirm();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // The stored context is cast to Activity, so it must be one.
        Utils.setDialogAttributes((Activity) context, this, 0.8f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setCancelable(false);
    }

    public interface OnConfirmListner {
        void cancel();

        void confirm();
    }
}
