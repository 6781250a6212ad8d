/*
 * Shows a centred, non-cancellable information dialog with a title, a message and one button whose
 * only action is to dismiss it. Texts go straight into views inflated in the constructor, so the
 * setters work before show; there is no listener, so callers learn nothing of the button press.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class SingleConfirmDialog extends BaseDarkBlurDialog
{

    private Context context;
    private View content;
    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_confirm;

    public void setTitle(String title)
    {
        tv_title.setText(title);
    }

    public void setMessage(String message)
    {
        tv_message.setText(message);
    }

    public void setConfirm(String confirm)
    {
        tv_confirm.setText(confirm);
    }

    public SingleConfirmDialog(Context context)
    {
        super(context, R.style.bo_mi_dialog);
        this.context = context;
        content = View.inflate(context, R.layout.dialog_show_device_info, null);
        tv_title = (TextView) content.findViewById(R.id.tv_title);
        tv_message = (TextView) content.findViewById(R.id.tv_message);
        tv_confirm = (TextView) content.findViewById(R.id.tv_confirm);

        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);

        // The cast requires an Activity context; any other Context fails with ClassCastException
        // on first show.
        Utils.setDialogAttributes((Activity) context, this, 0.8f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With cancelling off, the confirm button or a caller's dismiss is the only way to close
        // it.
        setCancelable(false);

    }

}
