/*
 * Progress popup for a firmware update, driven by the caller through setMsg, setProgress,
 * setFailed and setDone, each of which changes which parts are visible. The running states show
 * the spinner and hide the bottom buttons. The failed state hides the spinner, turns the text red
 * and shows the try-again and cancel buttons; the done state hides both the spinner and the
 * buttons. Try again only notifies the DfuListener, while cancel only dismisses the dialog.
 */
package com.elbelix.smartbra.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.Utils;

public class DfuDialog extends BaseDarkBlurDialog {
    public static final String TAG = "DfuDialog";
    private Context context;
    private View content;
    private TextView progress;
    private View progresslayout;

    private View cancel;
    private View tryAgain;
    private View bottomLayout;

    private DfuListener dfuListener;

    public void setDfuListener(DfuListener listener) {
        this.dfuListener = listener;
    }

    public DfuDialog(Context context) {
        super(context, R.style.bo_mi_dialog);
        this.context = context;
        content = View.inflate(context, R.layout.dialog_dfu, null);
        progress = (TextView) content.findViewById(R.id.progress_percent);
        progresslayout = content.findViewById(R.id.progress_layout);
        cancel = content.findViewById(R.id.cancel);
        tryAgain = content.findViewById(R.id.try_again);
        bottomLayout = content.findViewById(R.id.bottom_layout);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open on retry, and the listener decides what happens next.
                if (dfuListener != null) {
                    dfuListener.tryAgain();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DfuDialog.this.dismiss();
            }
        });

    }

    public void setFailed(String msg) {
        progress.setText(msg);
        // show resets this color, so setFailed must come after show for the red to remain.
        progress.setTextColor(context.getResources().getColor(R.color.red));
        bottomLayout.setVisibility(View.VISIBLE);
        View progressBar = progresslayout.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);

    }

    public void setDone(String msg) {
        progress.setText(msg);
        View progressBar = progresslayout.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

    }

    public void setMsg(String msg) {
        View progressBar = progresslayout.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        progress.setText(msg);
        bottomLayout.setVisibility(View.GONE);
    }

    public void setProgress(int percentProgress) {
        View progressBar = progresslayout.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        // Example: 45 gives the fixed label followed by 45%.
        progress.setText("升级进度：" + percentProgress + "%");
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // Clears any red left by an earlier failure each time the dialog is shown again.
        progress.setTextColor(context.getResources().getColor(R.color.week_black));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the window from taking input focus, so key events such as Back are not delivered
        // to it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // The context must be an Activity for this cast.
        Utils.setDialogAttributes((Activity) context, this, 0.6f, 0, Gravity.CENTER);

        getWindow().setWindowAnimations(R.style.dialog_out_in);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    public interface DfuListener {
        void tryAgain();
    }
}
