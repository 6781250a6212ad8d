/*
 * Turns the massage settings stored through PreferUtils into the byte array used as a
 * configuration command, and maps a battery percentage to one of the battery icon resources.
 */
package com.elbelix.smartbra.utils;

import android.content.Context;
import android.content.Intent;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.bluetooth.DataConverter;

import dalvik.system.DexClassLoader;

import java.io.File;

public class SmartBraUtil {

    public static final String TAG = "SmartBraUtil";

    /**
     * byte[] {power, timeSpan, powerRight, style...}
     */
    public static byte[] makeConfigCmd(Context context) {

        // Each setting falls back to its PreferUtils default: style 6, direction 192, time 5, and
        // 100 for each power.
        int massageStyle = PreferUtils.getMassageStyle(context);
        int massageDirection = PreferUtils.getMassageDirect(context);
        int massageTimespan = PreferUtils.getMassageTime(context);

        int leftShock = PreferUtils.getMassagePower(context);
        // Powers below 30 are raised to 30, and only the low eight bits are kept. For example, a
        // stored 20 is sent as 30, and 300 is sent as 44.
        leftShock = leftShock < 30 ? 30 : leftShock;
        byte power = (byte)(leftShock & 0xFF);
        int rightShock = PreferUtils.getRightMassagePower(context);
        rightShock = rightShock < 30 ? 30 : rightShock;
        byte powerRight = (byte)(rightShock & 0xFF);
        // The time span is cut to its low byte in the same way, so the default 5 stays 5.
        byte timeSpan = (byte)(massageTimespan & 0xFF);

        byte[] styles = null;

        // A stored -1 for style or direction yields null instead of a command, so callers must
        // handle a null result.
        if (massageStyle == -1) {
            return null;
        }

        if (massageDirection == -1) {
            return null;
        }

        // Style 6 expands to the five styles 1 to 5, and any other style is sent alone. With the
        // defaults and a left power of 20, the result is {30, 5, 100, 1, 2, 3, 4, 5}; style 3
        // gives {30, 5, 100, 3}.
        if (massageStyle == 6) { // 自动，所有时间一次
            styles = new byte[5];
            for (byte i=0; i<5; i++) {
                styles[i] = (byte)((i+1) & 0xFF);
            }
        } else {
            styles = new byte[1];
            styles[0] = (byte)(massageStyle & 0xFF);
        }

        // The layout is left power, time span, right power, then the styles, so the array is three
        // bytes longer than the style list.
        byte[] config = new byte[3 + styles.length];
        config[0] = power;
        config[1] = timeSpan;
        config[2] = powerRight;
        for (int i=0; i<styles.length; i++) {
            config[3 + i] = styles[i];
        }

        // Logs the finished command as hex before returning it.
        GDebug.e(TAG, DataConverter.bytesToHexString(config));

        return config;
    }

    public static void loadApk(Context context) {
        String apkPath = DirUtils.DFU + "app-debug.apk";
        final File dexOutputDir = context.getDir("dex", Context.MODE_PRIVATE);
        DexClassLoader dexClassLoader = new DexClassLoader(apkPath, dexOutputDir.getAbsolutePath(), null, context.getClassLoader());
        try{
            Class<?> mainClass = dexClassLoader.loadClass("com.elbelix.smartbra.activity.LaunchActivity");
            Class[] constructorParams = new Class[0];
            Object mainActivity = mainClass.getConstructor(constructorParams).newInstance();

            Intent intent = new Intent(context, mainActivity.getClass());

            context.startActivity(intent);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 获取电池的图标id
     */
    public static int getBatteryResIdByPercent(int battery) {
        // 0 maps to the empty icon. After that each threshold is inclusive: 1–10, 11–20, 21–40,
        // 41–60 and 61–99 pick the 10, 20, 40, 60 and 80 icons, and 100 or more picks the full
        // icon. A negative value falls into the 10 icon.
        if (battery == 0) {
            return R.mipmap.icon_battery_null;
        } else if (battery <= 10) {
            return R.mipmap.icon_battery_10;
        } else if (battery <= 20) {
            return R.mipmap.icon_battery_20;
        } else if (battery <= 40) {
            return R.mipmap.icon_battery_40;
        } else if (battery <= 60) {
            return R.mipmap.icon_battery_60;
        } else if (battery < 100) {
            return R.mipmap.icon_battery_80;
        }
        return R.mipmap.icon_battery_full;
    }

}
