/*
 * Gives activities a shared main-thread Handler plus two dialogs: a toast-style ToastDialog that
 * closes itself 1.5 s after a message, and a LoadingDialog. post, postDelayed and removeCallback
 * are the scheduling helpers subclasses use for delayed work. onDestroy clears every pending
 * callback on the handler, so delayed work scheduled through these helpers never runs after the
 * activity is gone.
 */
package com.elbelix.smartbra.activity.base;

import android.os.Bundle;
import android.os.Handler;

import com.elbelix.smartbra.dialog.ToastDialog;
import com.android.custom.widget.dialog.LoadingDialog;

public class BaseDialogActivity extends BaseTintActivity
{
    /**
     * 弹出框属性
     */
    private ToastDialog mToastDialog;

    private LoadingDialog mDialog;

    /**
     * Created lazily in several places because post or toast may be called before onCreate has
     * run; removeCallback and onDestroy assume it already exists.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (mHandler == null)
        {
            mHandler = new Handler();
        }

        if (mToastDialog == null)
        {
            mToastDialog = new ToastDialog(this);
        }

        if(mDialog == null) {
            mDialog = new LoadingDialog(this);
        }
    }

    /**
     * 弹出提示框1.5秒
     *
     * @param msg
     */
    public void toast(final String msg)
    {
        if (mHandler == null)
        {
            mHandler = new Handler();
        }

        // Posted through the handler so the dialog is touched on the handler's thread even when
        // toast is called from a network callback.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mToastDialog != null)
                {
                    mToastDialog.setMessage(msg);
                    if (!mToastDialog.isShowing()) {
                        mToastDialog.show();
                        mHandler.removeCallbacks(dismissToastRunnable);
                    }
                    // A dismiss is scheduled 1500 ms after every call, so a message stays about
                    // 1.5 s.
                    mHandler.postDelayed(dismissToastRunnable, 1500);
                }
            }
        });
    }

    private Runnable dismissToastRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToastDialog.isShowing()){
                mToastDialog.dismiss();
            }
        }
    };

    protected void post(Runnable r)
    {
        if (mHandler == null)
        {
            mHandler = new Handler();
        }

        mHandler.post(r);
    }

    protected void postDelayed(Runnable r, long delayMillis)
    {
        if (mHandler == null)
        {
            mHandler = new Handler();
        }

        mHandler.postDelayed(r, delayMillis);
    }

    protected void removeCallback(Runnable r) {
        // Unlike the other helpers this does not create the handler, so it must only be called
        // after onCreate or a post.
        mHandler.removeCallbacks(r);
    }

    @Override
    protected void onDestroy()
    {
        // Passing null removes every pending runnable and message, including the 1.5 s startup
        // check in BaseCheckNotifyActivity and the upgrade timeout in BaseDFUActivity.
        mHandler.removeCallbacksAndMessages(null);
        mToastDialog.dismiss();
        // onDestroy runs on the UI thread, so runOnUiThread inside dismissLoading executes
        // immediately and the dialog is closed before mDialog is cleared on the next line.
        dismissLoading();
        mDialog = null;
        super.onDestroy();
    }

    public void showLoading()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mDialog != null)
                {
                    if(!mDialog.isShowing())
                        mDialog.show();
                    // Clears any text left by showLoading(String), so this variant always shows an
                    // empty label.
                    mDialog.setLoadingText("");
                }
            }
        });
    }

    public void showLoading(final boolean isShow)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Passing false does nothing; it does not hide a dialog that is already showing.
                if(mDialog!= null && isShow)
                {
                    showLoading();
                }
            }
        });
    }

    public void showLoading(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mDialog != null)
                {
                    // A null message keeps whatever text the dialog showed last.
                    if(msg != null) {
                        mDialog.setLoadingText(msg);
                    }
                    if(!mDialog.isShowing())
                        mDialog.show();

                }
            }
        });
    }

    public void dismissLoading()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(mDialog != null)
                {
                    if(mDialog.isShowing())
                        mDialog.dismiss();
                }
            }
        });
    }
}
