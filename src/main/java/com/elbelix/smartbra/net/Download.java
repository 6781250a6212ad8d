/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the APK while
 * showing progress and then opens the system installer on it. checkUpdate sends the installed
 * versionCode through ApiUtils.versionUpdate. A found version goes to onFoundedNewVersion, whose
 * confirm button calls dowload, which starts the private download helper. Download callbacks and
 * the short toast are posted to mHandler, so all dialog and view updates run on the thread that
 * built this object. The cancel button sends message 2 to that same handler, which stops the
 * HttpHandler stored in httpHandler.
 */
package com.elbelix.smartbra.net;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.dialog.NewDeviceInfoDialog;
import com.elbelix.smartbra.dialog.ToastDialog;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.ErrorCode;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.update.ServerVersionBodys;
import com.elbelix.smartbra.vo.update.ServerVersionInfo;
import com.android.custom.widget.dialog.LoadingDialog;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class Download {
    private Context mContext;
    /**
     * Handle of the download in progress, set by dowload and stopped by mHandler when the cancel
     * button sends message 2.
     */
    HttpHandler<File> httpHandler;
    private LoadingDialog loadingDialog;
    private NewDeviceInfoDialog dialog;
    private ToastDialog mToastDialog;
    private OnUpdateListener onUpdateListener;
    private PackageInfo mPackageInfo;
    /**
     * When true (the default), checkUpdate shows no loading dialog and passes false for
     * isShowError, so server error toasts stay hidden; setAutoCheck(false) makes the check
     * visible.
     */
    private boolean isAutoCheck = true;

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * onNewVersion runs after the update dialog is shown; onNoNewVersion runs only for the failure
     * code ErrorCode.NO_NEW_VERSION, and other failures reach no listener.
     */
    public interface OnUpdateListener {
        void onNewVersion(ServerVersionInfo serverVersionInfo);

        void onNoNewVersion();
    }

    public void setAutoCheck(boolean isAutoCheck) {
        this.isAutoCheck = isAutoCheck;
    }

    /**
     * Dialogs are bound to the given context; the package info is read from the application
     * context and supplies the versionCode sent by checkUpdate.
     */
    public Download(Context context) {
        mContext = context;
        loadingDialog = new LoadingDialog(context);
        mToastDialog = new ToastDialog(context);
        mPackageInfo = Utils.getAppInfo(context.getApplicationContext());
    }

    /**
     * Saves into a folder on external storage when it is mounted, otherwise under the app cache
     * dir, creating the folder first; the file name is the current time in milliseconds plus .apk,
     * so repeated downloads get distinct names.
     */
    private HttpHandler<File> download(String url, Context context, AjaxCallBack<File> ajaxCallBack) {
        String target;

        FinalHttp fh = new FinalHttp();

        String sdCard = Environment.getExternalStorageState();
        if (sdCard.equals(Environment.MEDIA_MOUNTED)) {
            target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart_bra/";
        } else {
            target = context.getCacheDir().getAbsolutePath() + "/smart_bra/";
        }

        File file = new File(target);
        if (!file.exists()) {
            file.mkdirs();
        }
        return fh.download(url, target + System.currentTimeMillis() + ".apk", ajaxCallBack);
    }

    /**
     * Closes all three dialogs; the update dialog exists only after onFoundedNewVersion has run,
     * hence the null check.
     */
    public void dismiss() {
        mToastDialog.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
        loadingDialog.dismiss();
    }

    /**
     * Hides the toast dialog; scheduled by toast 1500 ms after a message is posted.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mToastDialog.isShowing()) {
                mToastDialog.dismiss();
            }
        }
    };

    /**
     * Posts the work to mHandler so it may be called from any thread; each call replaces the
     * message, and pending hides are cleared only when the dialog was not already showing.
     */
    public void toast(final String msg) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mToastDialog.setMessage(msg);
                if (!mToastDialog.isShowing()) {
                    mToastDialog.show();
                    mHandler.removeCallbacks(runnable);
                }
                mHandler.postDelayed(runnable, 1500);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object;
     * message 2 comes from the download dialog's cancel button.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 && httpHandler != null) {
                httpHandler.stop();
            }
        }
    };

    /**
     * The loading dialog and the error toast appear only for a manual check, when isAutoCheck is
     * false.
     */
    public void checkUpdate() {
        if (!isAutoCheck) {
            loadingDialog.show();
            loadingDialog.setLoadingText("正在获取新版本...");
        }
        ApiUtils.versionUpdate(mPackageInfo.versionCode, new ResponseHandler<ServerVersionBodys>(mContext, ServerVersionBodys.class, !isAutoCheck) {
            @Override
            public void onSuccess(ServerVersionBodys t) {
                // The loading dialog is closed before the update dialog opens, and the listener is
                // notified after it.
                loadingDialog.dismiss();
                onFoundedNewVersion(t.bodys);
                if (onUpdateListener != null) {
                    onUpdateListener.onNewVersion(t.bodys);
                }
            }

            @Override
            public void onFailure(int code) {
                loadingDialog.dismiss();
                // Other failure codes only close the loading dialog.
                if (code == ErrorCode.NO_NEW_VERSION && onUpdateListener != null) {
                    onUpdateListener.onNoNewVersion();
                }
            }
        });
    }

    /**
     * A null info shows nothing; the dialog is created once and reused, and its listener is set
     * again on each call so the confirm button downloads the latest info.
     */
    public void onFoundedNewVersion(final ServerVersionInfo info) {
        if (info == null) {
            return;
        }
        if (dialog == null) {
            dialog = new NewDeviceInfoDialog(mContext);
        }
        dialog.setDialogTitle("检测到新版本");
        dialog.setMessage("更新日志：\n" + info.updateLog + "\n发布日期:" + info.createTime);
        dialog.show();
        // Stores a true flag through PreferUtils each time an update dialog is shown.
        PreferUtils.setCheckAppVersion(mContext, true);
        dialog.setOnNewDeviceInfoListener(new NewDeviceInfoDialog.OnNewDeviceInfoListener() {
            @Override
            public void onOther() {

            }

            @Override
            public void onGotoUpload(String msg) {
                dowload(info);
            }

            @Override
            public void onCancelUpload() {
            }
        });
    }


    /**
     * Builds a progress dialog from download_notification_layout with the name view hidden, shows
     * it, then starts the download of entity.url.
     */
    public void dowload(final ServerVersionInfo entity) {
        View view = View.inflate(mContext, R.layout.download_notification_layout, null);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        final TextView name = (TextView) view.findViewById(R.id.name);
        final TextView version = (TextView) view.findViewById(R.id.verson);
        name.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final Dialog dialogHandler =
                builder.setTitle("正在下载新版本")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Message message = Message.obtain();
                                message.what = 2;
                                mHandler.sendMessage(message);
                            }
                        }).setCancelable(false).create();
        dialogHandler.show();

        // FinalHttp reports through these callbacks; each one posts its UI work to mHandler
        // instead of touching views directly.
        httpHandler = download(entity.url, mContext, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast("下载失败");
                        dialogHandler.dismiss();
                    }
                });
            }

            @Override
            public void onLoading(final long count, final long current) {
                super.onLoading(count, current);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Computed in double so current*100 is not done in long arithmetic; for
                        // example 512 of 2048 bytes gives 25.
                        int percent = (int) ((double) current * 100 / count);
                        DebugLog.e("percent:" + percent);
                        // Fills the app_download_progress string with the version number entity.no
                        // and the percentage.
                        version.setText(String.format(mContext.getResources().getString(R.string.app_download_progress),
                                entity.no, percent));
                        progressBar.setProgress(percent);
                    }
                });
            }

            @Override
            public void onSuccess(final File t) {
                super.onSuccess(t);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.fromFile(t);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上通过FileProvider进行Uri的转换
                                uri = FileProvider.getUriForFile(mContext, "com.elbelix.smartbra.fileprovider", t);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setDataAndType(uri,
                                    "application/vnd.android.package-archive");
                            // If no activity handles the APK, the exception is caught and the
                            // progress dialog stays open.
                            mContext.startActivity(intent);
                            dialogHandler.dismiss();
                            DebugLog.e("t.getAbsolutePath():" + t.getAbsolutePath());
                        } catch (ActivityNotFoundException exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
