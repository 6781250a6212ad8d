/*
 * Gives fragments one Handler, a toast dialog and a loading dialog, all created in onViewCreated,
 * and routes every dialog change through that handler so callers on any thread act on the
 * handler's thread. toast shows a message and schedules its dismissal 1500 ms later, and the
 * showLoading variants and dismissLoading post their dialog work the same way. onPause hides the
 * loading dialog, and onDestroy drops pending callbacks and closes both dialogs. post, postDelayed
 * and the loading methods need onViewCreated to have run first, because mHandler is only assigned
 * there.
 */
package com.elbelix.smartbra.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.elbelix.smartbra.dialog.ToastDialog;
import com.android.custom.widget.dialog.LoadingDialog;

public class BaseDialogFragment extends BaseTitleFragment {

    private LoadingDialog mDialog;
    /**
     * Created in onViewCreated on the thread that runs fragment callbacks, so everything posted
     * through it runs on that thread's looper.
     */
    private Handler mHandler;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHandler = new Handler();
        mToastDialog = new ToastDialog(getContext());
        mDialog = new LoadingDialog(getContext());
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    private ToastDialog mToastDialog;
    /**
     * One shared instance, so the toast can cancel a pending dismissal before scheduling a new
     * one.
     */
    private Runnable dismissToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToastDialog.isShowing()) {
                mToastDialog.dismiss();
            }
        }
    };

    public void toast(final String msg) {
        // Creates the handler if it is missing, so the post itself does not depend on
        // onViewCreated having run.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mToastDialog.setMessage(msg);
                // Pending dismissals are cleared only when the dialog was hidden. While it is
                // showing, each call adds one more dismissal 1500 ms out, and the earliest of
                // these closes it.
                if (!mToastDialog.isShowing()) {
                    mToastDialog.show();
                    mHandler.removeCallbacks(dismissToastRunnable);
                }
                mHandler.postDelayed(dismissToastRunnable, 1500);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dismissal is posted, so it runs after onPause returns.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        // Drops the pending toast dismissal and any posted loading runnables so none of them run
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mToastDialog.dismiss();
        // Dismissed at once: a posted dismiss would run after mDialog is nulled below.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        this.mDialog = null;
        super.onDestroy();
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {

                    if (!mDialog.isShowing()) {
                        mDialog.setLoadingText("");
                        mDialog.show();
                    }

                }
            }
        });
    }

    /**
     * Always posts, even when already on the handler's thread, so the action runs later rather
     * than inline.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * true leads to three hops: this runnable posts showLoading(), which posts the actual show.
     * false does nothing.
     */
    public void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    if (isShow) {
                        showLoading();
                    }
                }
            }
        });
    }

    public void showLoading(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {

                    // A dialog that is already showing keeps its current text, because new text is
                    // applied only when it is shown.
                    if (!mDialog.isShowing()) {
                        mDialog.setLoadingText(text);
                        mDialog.show();
                    }

                }
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

}
