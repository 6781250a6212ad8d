package com.elbelix.smartbra.utils;

import android.util.Log;

/**
 * App-wide log helper. Logging must never break the caller, so any failure of the log call itself
 * is swallowed.
 */
public class DebugLog {

    private static final String TAG = "SmartBra";

    public static void e(String msg) {
        try {
            Log.e(TAG, String.valueOf(msg));
        } catch (RuntimeException | LinkageError ignored) {
            // no logging back end (e.g. a plain JVM): drop the message
        }
    }
}
