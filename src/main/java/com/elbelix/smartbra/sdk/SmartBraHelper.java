/*
 * Entry helpers for the SDK. They look up a mipmap resource id by name, read the app key from the
 * manifest meta-data, and start SDKInstallService with the asset apk name and two URLs as intent
 * extras.
 */
package com.elbelix.smartbra.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.elbelix.smartbra.utils.DebugLog;

/**
 * SDK 入口：资源 id 查找、应用 key、启动 SDKInstallService
 */
public class SmartBraHelper {

    /**
     * 应用 key 所在的 manifest meta-data 名称
     */
    public static final String META_APP_KEY = "SMART_BRA_APPKEY";

    public static int getMipmapIdByName(Context context, String name) {
        // getIdentifier returns 0 when this package has no mipmap with that name.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * @return manifest 中 SMART_BRA_APPKEY 的值，没有时返回 ""
     */
    public static String getSmartBraAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // get is used instead of getString because a manifest meta-data value can be stored as
            // a number or a boolean. String.valueOf turns any of these into text.
            if (meta != null && meta.get(META_APP_KEY) != null) {
                return String.valueOf(meta.get(META_APP_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e("getSmartBraAppKey: " + e);
        }
        // Returned both when the key is absent and when the package lookup fails.
        return "";
    }

    /**
     * 启动 SDKInstallService：拷贝 assets 中的 apk 并保存帮助/协议地址
     */
    public static void launchSDK(Context context, String assetsApkName, String helpFeedbackUrl,
                                 String userAgreementUrl) {
        Intent intent = new Intent(context, SDKInstallService.class);
        intent.putExtra(SDKInstallService.EXTAR_ASSETS_APK_NAME, assetsApkName);
        intent.putExtra(SDKInstallService.EXTRA_SDK_URL_HELP_FEEDBACK, helpFeedbackUrl);
        intent.putExtra(SDKInstallService.EXTRA_SDK_URL_USER_AGREEMENT, userAgreementUrl);
        // From Android O, a service started this way has to call startForeground within a short
        // time, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
