/*
 * Stand-in for the afinal library (net.tsz.afinal), which no registry serves: a running download
 * that FinalHttp starts on a background thread; stop() ends it without further callbacks and
 * removes the partial file.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final String url;
    private final File target;
    private final AjaxCallBack<File> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public HttpHandler(String url, File target, AjaxCallBack<File> callBack) {
        this.url = url;
        this.target = target;
        this.callBack = callBack;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * No onStart callback comes before the request in this stub, whereas afinal's handler calls
     * AjaxCallBack.onStart when a download begins.
     */
    @Override
    public void run() {
        HttpURLConnection connection = null;
        int code = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                failure(new IOException("HTTP " + code), code, connection.getResponseMessage());
                return;
            }
            long count = -1;
            String length = connection.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    count = Long.parseLong(length.trim());
                } catch (NumberFormatException ignored) {
                    // unknown length
                }
            }
            long current = 0;
            long lastProgress = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while (!stopped && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    // Progress goes out at a fixed 500 ms here whatever the callback asks, whereas
                    // afinal's AjaxCallBack sets its own rate, 1000 ms by default, and can turn
                    // progress reports off.
                    if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        loading(count, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                target.delete();
                return;
            }
            loading(count < 0 ? current : count, current);
            final File file = target;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(file);
                }
            });
        } catch (IOException e) {
            target.delete();
            failure(e, code, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void loading(final long count, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    callBack.onLoading(count, current);
                }
            }
        });
    }

    private void failure(final Throwable t, final int errorNo, final String strMsg) {
        if (stopped) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
