/*
 * Shows a centred, non-cancellable confirmation prompt whose title, message and button labels are
 * set through setters that write straight into the views inflated by the constructor, so they can
 * be called before or after show. The confirm button only notifies the listener and leaves the
 * dialog open, so the caller must dismiss it; the cancel button dismisses first and then notifies.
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

public class PromptConfirmDialog extends Dialog {

    private Context context;
    private View content;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private OnConfirmListener mListener;

    public void setListener(OnConfirmListener mListener) {
        this.mListener = mListener;
    }

    /**
     * With a String argument this overload writes to the layout's title view, not the window
     * title, which onCreate removes.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setConfirm(String confirm) {
        tv_confirm.setText(confirm);
    }

    public void setCancel(String cancel) {
        tv_cancel.setText(cancel);
    }

    public interface OnConfirmListener {
        void confirm();

        void cancel();
    }

    public PromptConfirmDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        this.context = context;
        content = View.inflate(context, R.layout.dialog_prompt, null);
        tv_title = (TextView) content.findViewById(R.id.tv_title);
        tv_message = (TextView) content.findViewById(R.id.tv_message);
        tv_confirm = (TextView) content.findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) content.findViewById(R.id.tv_cancel);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.confirm();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.cancel();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);

        Utils.setDialogAttributes((Activity) context, this, 0.7f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside touches no longer close the dialog, so only the two buttons or
        // a caller's dismiss end it.
        setCancelable(false);

    }

}
