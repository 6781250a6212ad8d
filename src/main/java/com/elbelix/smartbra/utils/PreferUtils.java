/*
 * Keeps the app's settings and cached values in the one SharedPreferences store that SmartBraApp
 * hands out, with a typed getter and setter for each key. Reads fall back to a default chosen per
 * key, such as an empty string, -1, false, 100 or 6, so callers get a usable value before anything
 * is saved. Most writes go through saveString, saveInteger or saveBoolean and are committed
 * synchronously, while the drink time uses apply. Some keys are built at call time from a mode
 * number, today's date or the app's versionCode. Several keys are written by more than one method,
 * such as saveUserInfo and the single-value setters.
 */
package com.elbelix.smartbra.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.vo.bodys.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each method reaches the store by casting the application context to SmartBraApp. Any Context
 * from this app works, but a context whose application object is another class fails with
 * ClassCastException.
 */
public class PreferUtils {

    public static void saveAccount(String account, Context context){
        PreferUtils.saveString(context, "account", account);
    }

    public static void savePwd(String pwd, Context context){
        PreferUtils.saveString(context, "passsword", pwd);
    }

    /**
     * Gives an empty string until an account is saved; saveUserInfo also fills this key with the
     * user's phone field.
     */
    public static String getAccount(Context context) {
        return PreferUtils.getString(context, "account");
    }

    /**
     * Reads the same key savePwd writes, spelled as it stands, so both must change together if the
     * key is renamed.
     */
    public static String getPwd(Context context) {
        return PreferUtils.getString(context, "passsword");
    }

    /**
     * Only save and saveUserInfo write headurl here, so this returns an empty string until one of
     * them runs.
     */
    public static String getHeadUrl(Context context) {
        return PreferUtils.getString(context, "headurl");
    }

    /**
     * Returns -1 until saveUid or saveUserInfo stores an id, because getInteger's default is -1.
     */
    public static int getUid(Context context) {
        return PreferUtils.getInteger(context, "userId");
    }

    public static void saveUid(int uid, Context context) {
        PreferUtils.saveInteger(context, "userId", uid);
    }

    /**
     * All four values go into one editor and are committed together, so a reader sees either none
     * of them or all of them.
     */
    public static void save(Context context, String nickName, String age, String sex, String headUrl) {
        ((SmartBraApp)context.getApplicationContext()).getPreferences().edit().putString("nickname", nickName).putString("signature", age).putString("headurl", headUrl).putString("account", sex).commit();
    }

    /**
     * Returns an empty string, not null, for a missing key, so callers need no null check on the
     * result.
     */
    public static String getString(Context context, String key) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getString(key, "");
    }

    /**
     * Missing keys read as -1, and the boxed Integer unboxes silently in the int-returning getters
     * that call this. A key that holds a non-int value makes getInt throw ClassCastException.
     */
    public static Integer getInteger(Context context, String key) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt(key, -1);
    }

    /**
     * Works like the two-argument form but takes the caller's default, which lets getters such as
     * getMassageStyle default to 6 instead of -1.
     */
    public static Integer getInteger(Context context, String key, int defValue) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().
                getInt(key, defValue);
    }

    /**
     * Missing flags read as false, so every flag read through here starts off until a true is
     * saved.
     */
    public static boolean getBoolean(Context context, String key) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getBoolean(key, false);
    }

    /**
     * commit writes to disk before it returns, so the value is persisted once this call ends;
     * saveInteger and saveBoolean follow the same pattern.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveInteger(Context context, String key, int value) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.putInt(key , value);
        editor.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.putBoolean(key , value);
        editor.commit();
    }

    /**
     * After removal, every getter for that key returns its default again. For example,
     * getMassageTime goes back to 5 once massage_time is removed.
     */
    public static void remove(String key, Context context) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Puts the mode number in front of the key, so mode 2 is stored under 2massage_style. This
     * keeps it apart from the plain massage_style key that the single-style overloads use.
     */
    public static void saveMassageStyle(Context context, int mode, int style) {
        PreferUtils.saveInteger(context, mode + "massage_style", style);
    }


    /**
     * Reads the per-mode key and returns -1 when that mode has no saved style, unlike the
     * single-style getter, which defaults to 6.
     */
    public static int getMassageStyle(Context context, int mode) {
        return PreferUtils.getInteger(context, mode + "massage_style");
    }

    public static void saveMassageStyle(Context context, int massageStyle) {
        PreferUtils.saveInteger(context, "massage_style", massageStyle);
    }

    /**
     * Defaults to 6, which makeConfigCmd in SmartBraUtil treats as the automatic case and expands
     * to styles 1 through 5.
     */
    public static int getMassageStyle(Context context) {
        return PreferUtils.getInteger(context, "massage_style", 6);
    }

    public static void saveMassageDirect(Context context, int massageDirect) {
        PreferUtils.saveInteger(context, "massage_direct", massageDirect);
    }

    /**
     * Defaults to 192 when nothing is stored; makeConfigCmd only rejects a stored -1.
     */
    public static int getMassageDirect(Context context) {
        return PreferUtils.getInteger(context, "massage_direct", 192);
    }

    public static void saveMassagePower(Context context, int massagePower) {
        PreferUtils.saveInteger(context, "massage_power", massagePower);
    }

    public static void saveHeatingTemperature(Context context, int value) {
        PreferUtils.saveInteger(context, "massage_heating_temperature", value);
    }

    /**
     * Defaults to 60 when the value was never saved.
     */
    public static int getHeatingTemperature(Context context) {
        return PreferUtils.getInteger(context, "massage_heating_temperature", 60);
    }

    public static void saveHeatingTime(Context context, int value) {
        PreferUtils.saveInteger(context, "massage_heating_time", value);
    }

    /**
     * Defaults to 0 when the value was never saved.
     */
    public static int getHeatingTime(Context context) {
        return PreferUtils.getInteger(context, "massage_heating_time", 0);
    }

    public static boolean getMassagePowerSwitch(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getBoolean("massage_power_switch", false);
    }

    public static void saveMassagePowerSwitch(Context context, boolean value) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.putBoolean("massage_power_switch" , value);
        editor.commit();
    }

    /**
     * Left power defaults to 100; makeConfigCmd raises anything below 30 to 30 before sending.
     */
    public static int getMassagePower(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("massage_power", 100);
    }

    /**
     * The right side keeps its own key and its own default of 100, so saving the left power does
     * not change it.
     */
    public static int getRightMassagePower(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("right_massage_power", 100);
    }

    public static void saveRightMassagePower(Context context, int massagePower) {
        PreferUtils.saveInteger(context, "right_massage_power", massagePower);
    }

    public static void saveMassageTime(Context context, int time) {
        PreferUtils.saveInteger(context, "massage_time", time);
    }

    /**
     * Defaults to 5; makeConfigCmd puts the low byte of this value into the command as the time
     * span.
     */
    public static int getMassageTime(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("massage_time", 5);
    }

    /**
     * Only saveUserInfo writes sex, so this stays -1 until user info is saved.
     */
    public static int getGender(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("sex", -1);
    }

    /**
     * Returns the stored address string, or an empty string if none was saved; hasBindDevice
     * checks this same value.
     */
    public static String getConnectedDevice(Context context) {
        return PreferUtils.getString(context, "last_connected_device");
    }

    public static void saveConnectedDevice(Context context, String connectedDevice) {
        PreferUtils.saveString(context, "last_connected_device", connectedDevice);
    }

    public static String getConnectedDeviceName(Context context) {
        return PreferUtils.getString(context, "last_connected_device_name");
    }

    public static void saveConnectedDeviceName(Context context, String connectedDeviceName) {
        PreferUtils.saveString(context, "last_connected_device_name", connectedDeviceName);
    }

    public static String getBindedDeviceCode(Context context) {
        return PreferUtils.getString(context, "bind_device_code");
    }

    public static void saveBindedDeviceCode(Context context, String value) {
        PreferUtils.saveString(context, "bind_device_code", value);
    }

    public static String getHardwareVersion(Context context) {
        return PreferUtils.getString(context, "device_hardware_version");
    }

    public static void saveHardwareVersion(Context context, String value) {
        PreferUtils.saveString(context, "device_hardware_version", value);
    }

    public static String getRecentDfuAddress(Context context) {
        return PreferUtils.getString(context, "last_upload_dfu_device");
    }

    public static void saveRecentDfuAddress(Context context, String value) {
        PreferUtils.saveString(context, "last_upload_dfu_device", value);
    }

    public static String getAverageWaterContents(Context context) {
        return PreferUtils.getString(context, "average_water_contents");
    }

    public static void saveAverageWaterContents(Context context, String value) {
        PreferUtils.saveString(context, "average_water_contents", value);
    }

    /**
     * Returns 0 when no drink time was saved.
     */
    public static long getLastDrinkWaterTime(Context context) {
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getLong("last_drink_time", 0);
    }

    /**
     * Uses apply instead of commit: readers see the new time at once, while the disk write happens
     * in the background.
     */
    public static void saveLastDrinkWaterTime(Context context, long value) {
        ((SmartBraApp)context.getApplicationContext()).getPreferences().edit().
                putLong("last_drink_time", value).apply();
    }

    /**
     * Writes all eleven fields in one commit, overwriting the keys that getAccount, getHeadUrl,
     * getUid and getGender read. A null string field removes its key, as putString with null does,
     * so its getter then returns the empty default.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        SharedPreferences.Editor editor = ((SmartBraApp)context.getApplicationContext()).getPreferences().edit();
        editor.putString("account", userInfo.phone);
        editor.putString("nickname", userInfo.nickName);
        editor.putString("signature", userInfo.signature);
        editor.putString("email", userInfo.email);
        editor.putInt("sex", userInfo.sex);
        editor.putString("address", userInfo.address);
        editor.putInt("userId", userInfo.uId);
        editor.putInt("age", userInfo.age);
        editor.putString("birthday", userInfo.birthday);
        editor.putString("headurl", userInfo.headerUrl);
        editor.putInt("is_complete_info", userInfo.isComplete);
        editor.commit();
    }

    /**
     * Counts are kept per calendar day under step_count followed by the yyyy-MM-dd date from the
     * device clock. Each call reads today's count, which is 0 on a new day, and stores it plus
     * one. Earlier days' keys stay in the store.
     */
    public static void addStepCount(Context context) {
        SharedPreferences pre = ((SmartBraApp)context.getApplicationContext()).getPreferences();
        SharedPreferences.Editor editor = pre.edit();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date((System.currentTimeMillis())));
        editor.putInt("step_count" + date, pre.getInt("step_count" + date, 0) + 1);
        editor.commit();
    }

    /**
     * Builds the same date key as addStepCount, so this returns 0 until the first step is added
     * today and resets when the date changes.
     */
    public static int getStepCount(Context context) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date((System.currentTimeMillis())));
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("step_count" + date, 0);
    }

    public static void saveGoalDistance(Context context, int goal) {
        PreferUtils.saveInteger(context, "goal_diatance", goal);
    }

    public static int getGoalDiatance(Context context) {
        // Reads the key that saveGoalDistance writes, spelled as it stands, with 3 as the default.
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getInt("goal_diatance", 3);
    }

    public static void saveAveragePeriod(Context context, String value) {
        PreferUtils.saveString(context, "average_peroid", value);
    }

    public static String getAveragePeriod(Context context) {
        return PreferUtils.getString(context, "average_peroid");
    }

    public static void savePeriodDate(Context context, String value) {
        PreferUtils.saveString(context, "last_period_date", value);
    }

    public static String getPeriodDate(Context context) {
        return PreferUtils.getString(context, "last_period_date");
    }

    public static void savePeroidNotify(Context context, String value) {
        PreferUtils.saveString(context, "period_notify", value);
    }

    public static String getPeriodNotify(Context context) {
        return PreferUtils.getString(context, "period_notify");
    }

    /**
     * 获取是不是第一次打开
     */
    public static boolean getIsOpenFirstTime(Context context) {
        // The flag key carries the current versionCode, e.g. is_open_first_time12 for versionCode
        // 12, and the stored value is negated. The method returns true until
        // saveIsOpenFirstTime(true) runs for this version, and returns true again after an update
        // changes the versionCode.
        return !PreferUtils.getBoolean(context, "is_open_first_time" + Utils.getAppInfo(context.getApplicationContext()).versionCode);
    }

    /**
     * 设置是不是第一次打开
     */
    public static void saveIsOpenFirstTime(Context context, boolean value) {
        // Saving true marks this version as already opened; the keys for other versions are not
        // touched.
        PreferUtils.saveBoolean(context, "is_open_first_time" + Utils.getAppInfo(context.getApplicationContext()).versionCode, value);
    }

    /**
     * 获取app config配置信息
     */
    public static String getAppConfig(Context context) {
        return PreferUtils.getString(context, "app_config_cache");
    }

    /**
     * 设置app config配置信息
     */
    public static void setAppConfig(Context context, String value) {
        PreferUtils.saveString(context, "app_config_cache", value);
    }

    /**
     * 是否已绑定设备（已保存有效的设备地址）
     */
    public static boolean hasBindDevice(Context context) {
        // Passes only for an address in the uppercase, colon-separated six-byte form. A missing
        // key gives an empty string, which fails this check.
        return BluetoothAdapter.checkBluetoothAddress(PreferUtils.getConnectedDevice(context));
    }

    /**
     * 获取是否已经检测过app更新
     */
    public static boolean hasCheckAppVersion(Context context){
        // Stays false until setCheckAppVersion(true) is saved.
        return PreferUtils.getBoolean(context, "has_check_app_version");
    }

    /**
     * 设置是否已经检测过app更新
     */
    public static void setCheckAppVersion(Context context, boolean check){
        PreferUtils.saveBoolean(context, "has_check_app_version", check);
    }

    /**
     * 是否受到过解绑推送
     */
    public static boolean hasReceiveUnbindPush(Context context){
        return PreferUtils.getBoolean(context, "receive_push_unbind");
    }

    /**
     * 设置已经接收过解绑推送
     */
    public static void setReceiveUnbindPush(Context context, boolean push){
        PreferUtils.saveBoolean(context, "receive_push_unbind", push);
    }

    /**
     * 工厂用 - 获取最后一次DFU的固件版本
     */
    public static String getFactoryFirmwareVersion(Context context){
        return PreferUtils.getString(context, "last_firmware_version");
    }

    /**
     * 工厂用 - 设置最后一次DFU的固件版本
     */
    public static void setFactoryFirmwareVersion(Context context, String version){
        PreferUtils.saveString(context, "last_firmware_version", version);
    }

    /**
     * 工厂用 - 获取最后一次DFU的硬件版本
     */
    public static String getFactoryHardwareVersion(Context context){
        return PreferUtils.getString(context, "last_hardware_version");
    }

    /**
     * 工厂用 - 设置最后一次DFU的硬件版本
     */
    public static void setFactoryHardwareVersion(Context context, String version){
        PreferUtils.saveString(context, "last_hardware_version", version);
    }

    /**
     * 工厂用 - 获取最后一次DFU的升级目录
     */
    public static String getFactoryDfuPath(Context context){
        return PreferUtils.getString(context, "last_dfu_storage_location");
    }

    /**
     * 工厂用 - 设置最后一次DFU的升级目录
     */
    public static void setFactoryDfuPath(Context context, String path){
        PreferUtils.saveString(context, "last_dfu_storage_location", path);
    }

    /**
     * 工厂用 - 是否设置为工厂模式
     */
    public static boolean isFactoryReportMode(Context context){
        // Unlike the other flags, this defaults to true, so report mode is on until false is
        // saved.
        return ((SmartBraApp)context.getApplicationContext()).getPreferences().getBoolean("is_factory_report_mode", true);
    }

    /**
     * 工厂用 - 设置为工厂模式
     */
    public static void setFactoryReportMode(Context context, boolean open){
        PreferUtils.saveBoolean(context, "is_factory_report_mode", open);
    }

    /**
     * 工厂用 - 是否设置为工厂烧写Code模式
     */
    public static boolean isFactoryWriteCodeMode(Context context){
        return PreferUtils.getBoolean(context, "is_write_code_mode");
    }

    /**
     * 工厂用 - 设置为工厂烧写Code模式
     */
    public static void setFactoryWriteCodeMode(Context context, boolean open){
        PreferUtils.saveBoolean(context, "is_write_code_mode", open);
    }

    /**
     * 工厂用 - 是否需要删除设备当中的Device Code
     */
    public static boolean isDelDeviceCode(Context context){
        return PreferUtils.getBoolean(context, "need_delete_device_code");
    }

    /**
     * 工厂用 - 设置是否需要删除设备当中的Device Code
     */
    public static void setDelDeviceCode(Context context, boolean open){
        PreferUtils.saveBoolean(context, "need_delete_device_code", open);
    }

    /**
     * 工厂用 - 测试总次数
     */
    public static void setTestTotalCount(Context context, int count){
        PreferUtils.saveInteger(context, "test_total_count", count);
    }

    /**
     * 工厂用 - 测试总次数
     */
    public static int getTestTotalCount(Context context){
        // Defaults to 0, as does the bad count below.
        return PreferUtils.getInteger(context, "test_total_count", 0);
    }

    /**
     * 工厂用 - 不良品次数
     */
    public static void setTestTotalBadCount(Context context, int badCount){
        PreferUtils.saveInteger(context, "test_total_bad_count", badCount);
    }

    /**
     * 工厂用 - 不良品次数
     */
    public static int getTestTotalBadCount(Context context){
        return PreferUtils.getInteger(context, "test_total_bad_count", 0);
    }


    /**
     * 获取SDK用户反馈网址
     */
    public static String getSDKUrlForHelpAndFeedback(Context context){
        return PreferUtils.getString(context, "sdk_url_help_feedback");
    }

    /**
     * 保存SDK用户反馈网址
     */
    public static void setSDKUrlForHelpAndFeedback(Context context, String url){
        PreferUtils.saveString(context, "sdk_url_help_feedback", url);
    }

    /**
     * 获取SDK用户协议网址
     */
    public static String getSDKUrlForUserAgreement(Context context){
        return PreferUtils.getString(context, "sdk_url_user_agreement");
    }

    /**
     * 保存SDK用户协议网址
     */
    public static void setSDKUrlForUserAgreement(Context context, String url){
        PreferUtils.saveString(context, "sdk_url_user_agreement", url);
    }

}
