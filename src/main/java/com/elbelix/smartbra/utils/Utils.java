/*
 * Static helpers for an Android app: density-based unit conversion, regex checks on user input,
 * keyboard and dialog window handling, date parsing, seven-day step charts, Bluetooth device
 * address and capability checks, and a default configuration. The chart helpers form a chain:
 * makeHealthPreferKey builds the preference keys for the last seven days, getRecent7DaysStep reads
 * a count for each key, getRecent7DaysDistance turns the counts into kilometres, and getGap and
 * makeHealthYLabel scale the Y axis from the largest of those. makeHealthXLabel walks the same
 * seven days, so its labels line up with the data, and both lists are ordered oldest day first.
 * The capability helpers read the firmware info held by the app object, while setFunctionInfo
 * writes the static flags on FunctionInfo.
 */
package com.elbelix.smartbra.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.FunctionInfo;
import com.elbelix.smartbra.bluetooth.dfu.DfuService;
import com.elbelix.smartbra.vo.bean.AppConfig;
import com.elbelix.smartbra.vo.bean.DrinkWtater;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.bean.Water;
import com.elbelix.smartbra.vo.period.DateInfo;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * 得到屏幕密度
     * @param context
     * @return
     */
    public static float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 单位转化，将dp转化为px
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = getDensity(context);
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp转换px
     * @return
     */
    public static float dip2FloatPx(Context context, float dpValue){
        // Keeps the fraction, but still adds the same 0.5 offset that dip2px uses for rounding, so
        // the result is half a pixel larger than the exact product.
        return dpValue * getDensity(context) + 0.5f;
    }

    public static double sp2px(Context context, double spValue) {
        // scaledDensity includes the user's font-size setting, so the result follows the text
        // scale as well as the screen density.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return spValue * scale + 0.5;
    }

    public static boolean isEmail(String email) {
        // The local part allows letters, digits, underscore, hyphen and dot; the domain is either
        // a bracketed three-group dotted numeric prefix or one or more dotted labels, followed by
        // 2–4 letters or 1–3 digits and an optional closing bracket.
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)[@]((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"); //匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证输入密码条件(字符与数字的组合)
     * @return true 代表格式正确
     * @return false 代表格式有误
     */
    public static boolean matchsNumbersAndLetters(String password) {
        // The two negative lookaheads reject strings made only of digits or only of letters, so
        // "abc123" matches but "abcdef" and "123456" fail; the length must be 6–16 and no other
        // characters are allowed.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$"); //匹配
        Matcher m = p.matcher(password);
        return m.matches();
    }

    public static boolean matchsNumbersOrLetters(String password) {
        // Unlike the method above, a password of only digits or only letters passes here, and the
        // limit is 6–20 characters.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,20}$"); //字母，数字
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * 关闭软键盘
     */
    public static void collapseSoftInputMethod(Context mContext) {
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // The cast means the Context passed in must be an Activity, because the window token
            // is taken from its decor view.
            im.hideSoftInputFromWindow(((Activity)mContext).getWindow()
                    .getDecorView().getWindowToken(),
                    0);
        }
    }

    /**
     * 打开软键盘
     */
    public static void popUpSoftInput(Context mContext) {
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // toggleSoftInput flips the current state, so calling this while the keyboard is
            // already showing can hide it.
            im.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /** 设置添加屏幕的背景透明度 */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window alpha runs from 0.0 (fully transparent) to 1.0 (opaque); the change shows only
        // after setAttributes below.
        lp.alpha = bgAlpha; // 0.0~1.0
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 根据屏幕百分比设置dialog
     */
    public static void setDialogAttributes(Activity activity, Dialog dialog,
                                           float widthPercent, float heightPercent, int gravity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // A percentage of 0 leaves that dimension as the dialog already had it; otherwise it is a
        // fraction of the display size, e.g. 0.8 of a 1080-pixel width gives 864.
        if (heightPercent != 0f) {
            params.height = (int) (point.y * heightPercent);
        }
        if (widthPercent != 0f) {
            params.width = (int) (point.x * widthPercent);
        }
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(gravity);
    }

    /**
     * 获取当前版本应用信息
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public static PackageInfo getAppInfo(Context context) {
        try {
            String pkName = context.getPackageName();
            PackageManager manager = context.getPackageManager();
            return manager
                    .getPackageInfo(pkName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Calendar getMonthAndDay(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return null;
        }
        // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over into
        // a later date instead of failing; only unparseable text reaches the catch and returns
        // null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 传入String 日期，返回包含读取数值的DateInfo 对象
     * @return
     */
    public static DateInfo getDateInfo(String birthday){
        DateInfo dateInfo = null;
        if(TextUtils.isEmpty(birthday)){
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateInfo = new DateInfo();
            dateInfo.setYear(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from zero, so 1 is added to store January as 1.
            dateInfo.setMonth(calendar.get(Calendar.MONTH)+1);
            dateInfo.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            return dateInfo;
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits on "-" and parses the first two parts, e.g. "3-15" gives {3, 15}; if parsing fails,
     * the slots not yet set stay 0.
     */
    public static int[] getMD(final String s){
        int[] arrays = new int[2];
        try{
            String[] ss = s.split("-");
            arrays[0] = Integer.parseInt(ss[0]);
            arrays[1] = Integer.parseInt(ss[1]);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return arrays;
    }

    /**
     * 获取最近七天的距离
     * @param context
     * @return
     */
    public static ArrayList<Float> getRecent7DaysDistance(Context context){
        ArrayList<Integer> stepCounters = getRecent7DaysStep(context);
        ArrayList<Float> distances = new ArrayList<>();
        int strideValue = 80;//步幅 ,cm
        float distance;
        for(int step : stepCounters){
            // The stride is held in centimetres: 0.01 converts to metres and /1000 to kilometres,
            // so 10000 steps × 80 cm = 800000 cm, which becomes 8000 m and then 8.0 km.
            distance = step * strideValue * 0.01F / 1000;
            GDebug.e("getRecent7DaysDistance","distance: "+distance);
            distances.add(distance);
        }
        return distances;
    }

    public static ArrayList<Integer> getRecent7DaysStep(Context context) {
        ArrayList<Integer> counts= new ArrayList<>();
        // The keys come oldest day first, so the counts and the distances built from them share
        // that order.
        ArrayList<String> keys = makeHealthPreferKey();
        int stepCounter = 0;
        for(String key : keys){
            // A day with no stored value counts as 0 steps.
            stepCounter = PreferUtils.getInteger(context, key, 0);
            GDebug.e("getRecent7DaysStep","key: "+key+" step: "+stepCounter);
            counts.add(stepCounter);
        }
        return counts;
    }

    /**
     * Builds keys of the form "step_count" plus a zero-padded year-month-day, for today and the
     * six days before, and returns them oldest first.
     */
    public static ArrayList<String> makeHealthPreferKey() {
        ArrayList<String> xLabel = new ArrayList<String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int lastDay = 0;
        // Counts back from today inside the current month and stops at day 0. For example, on day
        // 3 this loop adds days 3, 2 and 1 and then breaks.
        for (int i = 0; i < 7; i++) {
            lastDay = dayOfMonth - i;
            if (lastDay <= 0) {
                break;
            }
            xLabel.add("step_count" + (year + "-" + String.format("%02d", monthOfYear) + "-"
                    + String.format("%02d", lastDay)));
            GDebug.e("makeHealthXLabel",
                    "step_count" + (year + "-" + String.format("%02d", monthOfYear) + "-"
                            + String.format("%02d", lastDay)));
        }
        if (xLabel.size() == 7) {
            return sort(xLabel);
        }
        // January rolls back to December of the previous year, and every other month to the month
        // before it in the same year.
        int lastMonth = monthOfYear == 1 ? 12 : monthOfYear - 1;
        int day = 0;
        int lastYear = monthOfYear == 1 ? year - 1 : year;
        day = DateUtils.getDaysWithMonthAndYear(lastYear, lastMonth);
        int size = xLabel.size();
        // Fills the remaining slots from the last day of the previous month downward. With three
        // days already taken, it adds that month's last day and the three days before it, which
        // makes seven keys.
        for (int i = 0; i < 7 - size; i++) {
            xLabel.add("step_count" + (lastYear + "-" + String.format("%02d", lastMonth) + "-"
                    + String.format("%02d", day - i)));
            GDebug.e("makeHealthXLabel",
                    "step_count" + (lastYear + "-" + String.format("%02d", lastMonth) + "-"
                            + String.format("%02d", day - i)));

        }
        // The keys were collected newest first, so reversing them makes the list oldest first.
        return sort(xLabel);
    }


    private static float getMaxInArr(ArrayList<Float> scores) {
        float max = Float.MIN_VALUE;
        for(float score : scores){
            if(score>max){
                max = score;
            }
        }
        return max;
    }

    /**
     * Returns the Y-axis step: 1 when the week's largest distance is 5 km or less; otherwise the
     * largest distance is rounded up to a whole number, divided by 5 and rounded half-up to one
     * decimal, e.g. 12.3 km becomes 13 and then a gap of 2.6.
     */
    public static float getGap(Context context) {

        ArrayList<Float> arrays = new ArrayList<>();
        arrays = getRecent7DaysDistance(context);
        float max = getMaxInArr(arrays);
        if (max <= 5) {
            return 1f;
        }
        int max2 = (int)max;
        if (max2 < max) {
            max2 += 1;
        }
        float gap = max2 / 5.0f;
        BigDecimal big = new BigDecimal(gap);
        BigDecimal newGap = big.setScale(1, BigDecimal.ROUND_HALF_UP);
        return newGap.floatValue();
    }

    /**
     * Always returns five labels. For a maximum of 5 km or less they are 1km to 5km. Otherwise the
     * maximum is rounded up to a whole number and then to a multiple of 5, e.g. 12.3 becomes 13
     * and then 15, giving 3km, 6km, 9km, 12km and 15km.
     */
    public static ArrayList<String> makeHealthYLabel(Context context) {
        ArrayList<String> yLabel = new ArrayList<String>();
        ArrayList<Float> arrays = getRecent7DaysDistance(context);
        float max = getMaxInArr(arrays);
         // Y轴5条刻度
        int gap = 1;
        if (max <= 5) {
            for (int i = 0; i < 5; i++) {
                yLabel.add(String.valueOf(1 * (i + 1) + "km"));
            }
            return yLabel;
        }
        int max2 = (int) max;
        if (max2 < max) {
            max2 += 1;
        }
        int y = max2 % 5;
        if (y != 0) {
            max2 += 5 - y;
        }
        gap = max2 / 5;
        for (int i = 0; i < 5; i++) {
            if (i !=4) {
                yLabel.add(gap * (i + 1) + "km");
            } else {
                // Writes the rounded maximum itself for the top label, which after the rounding
                // above equals gap × 5.
                yLabel.add(max2 + "km");
            }
        }
        return yLabel;
    }

    /**
     * Builds seven day-of-month labels, oldest first, in the same day order as
     * makeHealthPreferKey. Only the oldest day gets the localized month name in front of it.
     */
    public static ArrayList<String> makeHealthXLabel(Context context) {
        String[] monthArray=new String[12];
        monthArray[0]=context.getResources().getString(R.string.text_Jan);
        monthArray[1]=context.getResources().getString(R.string.text_Feb);
        monthArray[2]=context.getResources().getString(R.string.text_Mar);
        monthArray[3]=context.getResources().getString(R.string.text_Apr);
        monthArray[4]=context.getResources().getString(R.string.text_May);
        monthArray[5]=context.getResources().getString(R.string.text_Jun);
        monthArray[6]=context.getResources().getString(R.string.text_Jul);
        monthArray[7]=context.getResources().getString(R.string.text_Aug);
        monthArray[8]=context.getResources().getString(R.string.text_Sept);
        monthArray[9]=context.getResources().getString(R.string.text_Oct);
        monthArray[10]=context.getResources().getString(R.string.text_Nov);
        monthArray[11]=context.getResources().getString(R.string.text_Dec);
        ArrayList<String> xLabel = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int lastDay = 0;
        for (int i = 0; i < 7; i++) {
            lastDay = dayOfMonth - i;
                 if (lastDay <= 0){
                        break;
                }
            if(i!=6){
                xLabel.add(lastDay+"");
            }else{
                // i == 6 is the seventh and oldest day, reached only when all seven days fall in
                // the current month, so the current month's name is used.
                xLabel.add(monthArray[calendar.get(Calendar.MONTH)]+lastDay);
            }

        }
        if (xLabel.size() == 7) {
            return sort(xLabel);
        }
        int lastMonth = monthOfYear == 1 ? 12 : monthOfYear - 1;
        int day = 0;
        int lastYear = monthOfYear == 1 ? year - 1 : year;
        day = DateUtils.getDaysWithMonthAndYear(lastYear, lastMonth);
        int size = xLabel.size();
        // On day 3, for example, the current month gives "3", "2" and "1". This loop then adds the
        // previous month's last day and the two days before it as plain numbers, and adds the
        // fourth day back with the previous month's name.
        for (int i = 0; i < 7 - size; i++) {
            if(i!=6-size){
                xLabel.add(day - i+"");
        }else{
                // the oldest day lies in the previous month
                xLabel.add(monthArray[lastMonth - 1]+(day - i+""));
        }
        }
        return sort(xLabel);

    }

    /**
     * Despite its name, this does not sort; it only reverses the list into a new one and leaves
     * the input unchanged.
     */
    private static ArrayList<String> sort(ArrayList<String> list) {
        ArrayList<String> newList = new ArrayList<String>();
        for (int i = list.size(); i >= 1; i--) {
            newList.add(list.get(i - 1));
        }
        return newList;
    }

    /**
     * 获取dfu 模式下Address
     * @param context
     * @return
     */
    public static String getConnectedDeviceDfuAddress(Context context){
        // Expects a colon-separated address with hex octets. The result is the same address with
        // its last octet increased by one.
        String deviceAddress= PreferUtils.getConnectedDevice(context);
        String[] ss = deviceAddress.split(":");
        // A last octet of FF wraps to 00 without carrying into the octet before it.
        if("FF".equalsIgnoreCase(ss[ss.length - 1])){
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<ss.length - 1; i++){
                sb.append(ss[i]);
                sb.append(":");
            }
            sb.append("00");
            DebugLog.e(sb.toString());
            return sb.toString();
        }else{
            // For example, a last octet of 09 becomes 10 in decimal, and its hex form is padded
            // below to two characters when it has only one.
            int lastInt = DataConverter.hexStringToInt(ss[ss.length - 1]);
            lastInt += 1;
            String lastHex = DataConverter.int10toHexString(lastInt);
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<ss.length - 1; i++){
                sb.append(ss[i]);
                sb.append(":");
            }
            if(lastHex.length() == 1){
                lastHex = "0"+lastHex;
            }
            sb.append(lastHex);
            return sb.toString();
        }
    }

    public static boolean isDfuServiceRunning(Context context){
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares running service class names with DfuService, so any running instance of that
        // service counts.
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DfuService.class.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Returns true only when there is an active network that reports itself connected;
                // a missing ConnectivityManager or no active network gives false.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;//连接OK
                }
            }
        }
        return false;
    }

    /**
     * 是否为有效的设备编码
     */
    public static boolean isValidDeviceCode(String deviceCode) {
        if (TextUtils.isEmpty(deviceCode)) {
            return false;
        }
        // Requires at least 8 ASCII letters or digits and nothing else, e.g. "AB12cd34" is valid
        // and "AB12-cd34" is not.
        return deviceCode.matches("[0-9a-zA-Z]{8,}");
    }

    public static boolean isNumber(String str){
        if(!TextUtils.isEmpty(str)) {
            // Accepts unsigned digits with an optional decimal part, so "12" and "12.5" pass while
            // "-1", ".5" and "12." fail.
            return str.matches("^[0-9]+(\\.[0-9]+)?$");
        }else{
            return false;
        }
    }

    public static double calcDistByRssi(int rssi) {
        int iRssi = Math.abs(rssi);
        // Uses the log-distance form with a reference of 59 at distance 1 and an exponent of 2: an
        // rssi of -79 gives (79 − 59) / 20 = 1, so 10^1 = 10; -59 gives 1. The absolute value
        // means +79 gives the same result as -79.
        double power = (iRssi - 59) / (10 * 2.0);
        return Math.pow(10, power);
    }

    public static String getCurrDeviceCode() {
        FirmwareInfo firmwareInfo = SmartBraApp.getApp().getFirmwareInfo();
        // Returns null when firmware info or its deviceId is missing, when the id ends in eight
        // zeros, or when it equals the literal checked here; otherwise it returns the id.
        if (firmwareInfo != null && firmwareInfo.deviceId != null
                && !firmwareInfo.deviceId.endsWith("00000000")
                && !firmwareInfo.deviceId.equals("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff")) {
            return firmwareInfo.deviceId;
        } else {
            return null;
        }
    }

    public static boolean isSupportWaterContent() {
        FirmwareInfo firmwareInfo = SmartBraApp.getApp().getFirmwareInfo();
        // Only hardware versions 2.5.1 and 2.5.2 count as supporting water content.
        return firmwareInfo != null && ("2.5.2".equals(firmwareInfo.hardwareV) || "2.5.1".equals(firmwareInfo.hardwareV));
    }

    public static boolean isSupportMassage() {
        FirmwareInfo firmwareInfo = SmartBraApp.getApp().getFirmwareInfo();
        // Massage counts as supported for any known hardware version except 2.5.2; with no
        // firmware info it returns false.
        return firmwareInfo != null &&  !"2.5.2".equals(firmwareInfo.hardwareV);
    }

    public static String getReportFileName() {
        return DirUtils.FACTORY_DATA + "00.txt";
    }

    /**
     * 删除缓存的检测报告文件
     * @return
     */
    public static boolean deleteCacheReportFile() {
        String filename = Utils.getReportFileName();
        File file = new File(filename);
        // Returns true only when the file existed and was deleted; a missing file gives false.
        if(file.exists() && file.delete()){
            return true;
        }
        return false;

    }

    public static AppConfig getDefaultAppConfig() {
        AppConfig appConfig = new AppConfig();
        // Default values stored as strings, including a 2000 total-water value and a 3600 drink
        // interval.
        appConfig.setStatus("1");
        appConfig.setIsBind("0");
        appConfig.setElectricityVal("10");
        appConfig.setElectricityColor("#870102");
        appConfig.setTotalWtater("2000");
        appConfig.setDrinkTime("3600");

        List<Water> waters = new ArrayList<>();
        Water water;
        // Three water bands with bounds 0–40, 40–50 and 50–100, each with a text label; each band
        // starts where the one before it ends.
        water = new Water("0", "40", "缺水");
        waters.add(water);
        water = new Water("40", "50", "正常");
        waters.add(water);
        water = new Water("50", "100", "饱和");
        waters.add(water);
        appConfig.setWater(waters);

        List<DrinkWtater> drinkWaters = new ArrayList<>();
        DrinkWtater drinkWtater;

        // Six bands that together cover 0–100, each mapping a range to a third value; that value
        // falls as the range rises, from 240 down to 50.
        drinkWtater = new DrinkWtater("0", "20", "240");
        drinkWaters.add(drinkWtater);
        drinkWtater = new DrinkWtater("20", "25", "180");
        drinkWaters.add(drinkWtater);
        drinkWtater = new DrinkWtater("25", "30", "150");
        drinkWaters.add(drinkWtater);
        drinkWtater = new DrinkWtater("30", "35", "120");
        drinkWaters.add(drinkWtater);
        drinkWtater = new DrinkWtater("35", "40", "70");
        drinkWaters.add(drinkWtater);
        drinkWtater = new DrinkWtater("40", "100", "50");
        drinkWaters.add(drinkWtater);
        appConfig.setDrinkWtater(drinkWaters);

        return appConfig;
    }

    /**
     *
     *根据BraWater Max值来设置坐标
     *@param maxX  最大刻度
     *@param baseLine Y轴最大值，不大于1时取1
     **/
    public static ArrayList<String> getYAxisCoordinatesByMaxBraWater(int maxX, double baseLine) {
        double ratio = 1.0;
        if (baseLine > 1.0) {
            ratio = baseLine;
        }

        ArrayList<String> coordinates = new ArrayList<>();
        for (int i = 0; i <= maxX; i++) {
            // With maxX of 0 the step is ratio/0, which is infinity, and 0 times that gives a
            // single "NaN" label.
            coordinates.add(String.format(Locale.US, "%.1f", i * (ratio / maxX)));
        }

        return coordinates;
    }

    /**
     * 设置FunctionInfo
     * @param ff
     */
    public static void setFunctionInfo(byte ff){
        // Each of bits 0–5 of the byte sets one static flag, and bits 6 and 7 are ignored. For
        // example, 0x05 turns on MASSAGE and ELECTRICITY and turns off the rest. Masking with 0x01
        // after each shift keeps the result correct even when sign extension fills the high bits
        // of a negative byte.
        FunctionInfo.MASSAGE = ((ff&0x01)==0x01)?true:false;
        FunctionInfo.WATER_CONTENT = (((ff >> 1)&0x01)==0x01)?true:false;
        FunctionInfo.ELECTRICITY = (((ff >> 2)&0x01)==0x01)?true:false;
        FunctionInfo.STEP_COUNTER = (((ff >> 3)&0x01)==0x01)?true:false;
        FunctionInfo.MASSAGE_KEY = (((ff >> 4)&0x01)==0x01)?true:false;
        FunctionInfo.HEART_RATE = (((ff >> 5)&0x01)==0x01)?true:false;
    }
}
