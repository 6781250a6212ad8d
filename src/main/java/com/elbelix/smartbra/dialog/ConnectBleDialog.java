/*
 * Status popup for a BLE connection attempt, showing a line of text and a help button. The caller
 * can change the text and the help button's visibility at any time after construction.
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

public class ConnectBleDialog extends Dialog {

    private Context context;
    private View root;
    private TextView content;
    private TextView help;

    public ConnectBleDialog(Context context) {
        super(context);
        this.context = context;
        root = View.inflate(context, R.layout.dialog_connecting_ble, null);
        content = (TextView) root.findViewById(R.id.content);
        help = (TextView) root.findViewById(R.id.help_btn);
    }

    public void setHelpBtnVisible(int visible) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        help.setVisibility(visible);
    }

    public void setContentText(String content) {
        this.content.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);

        // The context must be an Activity for this cast. The window background is made transparent
        // next, so only the layout's own backgrounds show.
        Utils.setDialogAttributes((Activity) context, this, 1.0f, 0, Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }
}
