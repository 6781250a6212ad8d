/*
 * Base for loopj callbacks whose JSON body is parsed with Gson into a Callback subclass and routed
 * by its status field to onSuccess(T) or onFailure(int). HTTP errors pass their status code to
 * onFailure, and parse errors pass 11111. Server-side errors may also be shown as a centered
 * toast, only while the context is still alive.
 */
package com.elbelix.smartbra.net;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.elbelix.smartbra.utils.DebugLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public abstract class ResponseHandler<T extends com.elbelix.smartbra.vo.Callback> extends AsyncHttpResponseHandler {
    /**
     * Held weakly so a pending request does not keep the context alive; HTTP failures are dropped
     * once it has been collected.
     */
    private WeakReference<Context> reference;
    private Class<T> mClass;
    private Toast toast;
    /**
     * Defaults to true; the three-argument constructor can turn off error toasts.
     */
    private boolean isShowError = true;

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code);

    public ResponseHandler(Context context, Class<T> tClass) {
        reference = new WeakReference<Context>(context);
        mClass = tClass;
    }

    public ResponseHandler(Context context, Class<T> tClass, boolean isShowError) {
        reference = new WeakReference<Context>(context);
        mClass = tClass;
        this.isShowError = isShowError;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        if (reference.get() != null) {
            onFailure(statusCode);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        // A null or empty body calls neither onSuccess nor onFailure.
        if (bytes != null) {
            String responseBody = new String(bytes);
            DebugLog.e("responseBody: " + responseBody);
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    T entityData = new Gson().fromJson(responseBody, mClass);
                    // Any status other than SUCCESS shows errorMsg when allowed, then reports
                    // errorCode to onFailure even if the context is gone.
                    if (entityData.status == com.elbelix.smartbra.vo.Callback.SUCCESS) {
                        onSuccess(entityData);
                    } else {
                        if (reference.get() != null && isShowError) {
                            showToast(reference.get(), entityData.errorMsg);
                        }
                        DebugLog.e("requestUri11:"+getRequestURI().toString());
                        onFailure(entityData.errorCode);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Malformed JSON is reported as the fixed code 11111.
                    onFailure(11111);
                }
            }
        }
    }

    /**
     * Reuses one Toast per handler and only swaps its text, so rapid errors replace each other.
     */
    public void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
