/*
 * Loading popup whose text can be set from a string or a string resource id, either before or
 * after showing, because the layout is inflated in the constructor.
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

public class CheckLoadDialog extends BaseDarkBlurDialog {

    private Context mContext;
    private View content;
    private TextView mText;

    public CheckLoadDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        mContext = context;
        content = View.inflate(context, R.layout.dialog_check_loading, null);
        mText = (TextView) content.findViewById(R.id.text);
    }

    public void setContent(String content) {
        mText.setText(content);
    }

    public void setContent(int sid) {
        // This overload takes a string resource id, not a number to display.
        mText.setText(sid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // mContext must be an Activity for this cast.
        Utils.setDialogAttributes((Activity) mContext, this, 0.5f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside do not close the dialog, but Back still can, because cancelable is left
        // unchanged.
        setCanceledOnTouchOutside(false);
    }
}
