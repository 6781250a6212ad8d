/*
 * Result popup for device binding. The layout is inflated in the constructor, so setBindResult can
 * fill in the icon and message before the dialog is shown. onCreate then attaches that layout and
 * styles the window.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class BindResultDialog extends BaseDarkBlurDialog {
    private Context mContext;
    private View content;
    private ImageView resultIcon;
    private TextView resultMsg;

    public BindResultDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        mContext = context;
        content = View.inflate(context, R.layout.dialog_bind_result, null);
        resultIcon = (ImageView) content.findViewById(R.id.result_icon);
        resultMsg = (TextView) content.findViewById(R.id.result_msg);

        content.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setBindResult(boolean isSuccess, String msg) {
        // Success shows the success icon and failure the warning icon; the message text is used as
        // given.
        resultIcon.setImageResource(isSuccess ? R.mipmap.bind_succes_iocn : R.mipmap.bind_warning_icon);
        resultMsg.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);

        // This cast requires the dialog to be created with an Activity.
        Utils.setDialogAttributes((Activity) mContext, this, 0.6f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The Back key does not close this dialog; only the OK button does.
        setCancelable(false);
    }
}
