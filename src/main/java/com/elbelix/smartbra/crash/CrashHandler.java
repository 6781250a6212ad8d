/*
 * Process-wide handler for uncaught exceptions. init installs the single instance as the default
 * handler. On a crash it collects the time, app version, device and thread details and the stack
 * trace into one text, logs it and writes it to a new file under DirUtils.LOG_DIR. It then
 * forwards the exception to the handler that was installed before init. A failure while saving is
 * only logged, so the forwarding still happens.
 */
package com.elbelix.smartbra.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.DirUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把异常堆栈和应用/设备信息写入 DirUtils.LOG_DIR，然后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a second init call from chaining this instance to itself, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            DebugLog.e("CrashHandler save failed: " + e);
        }
        // When no handler existed before init, nothing more is done after the report is saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        pw.println("time=" + time);
        // mContext is null only when init was never called, and the version lines are then left
        // out of the report.
        if (mContext != null) {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pw.println("versionName=" + pi.versionName);
            pw.println("versionCode=" + pi.versionCode);
        }
        pw.println("model=" + Build.MODEL);
        pw.println("brand=" + Build.BRAND);
        pw.println("sdk=" + Build.VERSION.SDK_INT);
        pw.println("thread=" + thread.getName());
        ex.printStackTrace(pw);
        pw.close();
        String trace = sw.toString();
        DebugLog.e(trace);

        DirUtils.makeLogDir();
        // The millisecond timestamp in the name gives each crash its own file rather than
        // overwriting an earlier one.
        String name = "crash-" + System.currentTimeMillis() + ".log";
        FileWriter writer = new FileWriter(new File(DirUtils.LOG_DIR, name));
        try {
            writer.write(trace);
        } finally {
            writer.close();
        }
    }
}
