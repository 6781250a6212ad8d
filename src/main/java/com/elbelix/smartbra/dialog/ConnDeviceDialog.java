/*
 * Popup about the currently connected device, with a single disconnect button. The text is set
 * through setMessage, and the optional OnDisconnectListener hears the button press. It uses the
 * platform's default dialog theme rather than bo_mi_dialog, and leaves cancelability at its
 * default.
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

public class ConnDeviceDialog extends Dialog {

    private TextView message;

    private Context context;
    private View content;
    private View disconnect;
    private OnDisconnectListener mListner;

    public void setListner(OnDisconnectListener listner) {
        this.mListner = listner;
    }
    public void setMessage(String message) {
        this.message.setText(message);
    }

    public ConnDeviceDialog(Context context) {
        super(context);
        this.context = context;
        content = View.inflate(context, R.layout.dialog_current_conect_device, null);
        disconnect = content.findViewById(R.id.disconnect);
        message = (TextView) content.findViewById(R.id.message);

        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and then the listener is told. With no listener set, the
                // press only dismisses the dialog.
                dismiss();
                if (mListner != null) {
                    mListner.disconnect();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // Window attributes are applied through Utils.setDialogAttributes, which needs the context
        // cast to Activity.
        Utils.setDialogAttributes((Activity) context, this, 0.8f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    public interface OnDisconnectListener {
        void disconnect();
    }
}
