/*
 * Push helpers. One checks that an alias or tag is non-empty and uses only the allowed characters,
 * and the other checks whether the device's active network is connected.
 */
package com.elbelix.smartbra.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 推送辅助：网络是否连接、别名/标签是否合法
 */
public class ExampleUtil {

    /**
     * 别名/标签只允许字母、数字、下划线、汉字和 @!#$&*+=.|
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    public static boolean isValidTagAndAlias(String s) {
        // Null and empty input return false before the pattern is tried.
        return !TextUtils.isEmpty(s) && TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the result is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
