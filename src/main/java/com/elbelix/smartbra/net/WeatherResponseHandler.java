/*
 * Parses a weather response body with Gson into a WeatherCallBack subclass and hands the whole
 * object to onSuccess without checking any status field. HTTP errors pass their status code to
 * onFailure only while the weakly held context is alive. Malformed JSON reports the code 11111.
 */
package com.elbelix.smartbra.net;

import android.content.Context;
import android.text.TextUtils;

import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.weather.WeatherCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public abstract class WeatherResponseHandler<T extends WeatherCallBack> extends AsyncHttpResponseHandler {
    private WeakReference<Context> reference;
    private Class<T> mClass;

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code);

    public WeatherResponseHandler(Context context, Class<T> tClass) {
        reference = new WeakReference<Context>(context);
        mClass = tClass;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        // The status code is forwarded as is; once the context is collected nothing is called.
        if (reference.get() != null) {
            onFailure(statusCode);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        if (bytes != null) {
            String responseBody = new String(bytes);
            DebugLog.e("t: " + responseBody);
            // A null, empty or whitespace-only body is ignored and neither callback runs.
            if (!TextUtils.isEmpty(responseBody) && !responseBody.trim().equals("")) {
                try {
                    T entityData = new Gson().fromJson(responseBody, mClass);
                    onSuccess(entityData);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Parse errors are reported as 11111, whether or not the context still exists.
                    onFailure(11111);
                }
            }
        }
    }
}
