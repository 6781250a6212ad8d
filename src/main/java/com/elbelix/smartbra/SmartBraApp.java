/*
 * Serves as the process-wide application object, and getApp() hands this instance to the rest of
 * the code. onCreate wires up crash handling, network request tracking, screen size, storage
 * folders, Bluetooth scanning, preferences, image loading, push notifications, crash reporting,
 * the SDK resource manager and the database helper. The object also holds session state shared
 * between screens, such as the connected device, firmware info, linked-account info and several
 * flags. Live activities are tracked in a map keyed by class name, which push and pop maintain and
 * which finishActivity and flush use to close screens; logout chains these pieces to tear a
 * session down.
 */
package com.elbelix.smartbra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.crash.CrashHandler;
import com.elbelix.smartbra.database.OrmSqliteHelper;
import com.elbelix.smartbra.net.HandleManager;
import com.elbelix.smartbra.push.JPushNotifyManager;
import com.elbelix.smartbra.sdk.SDKResManager;
import com.elbelix.smartbra.utils.BleScanTool;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SharePref;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.AppConfig;
import com.elbelix.smartbra.vo.bean.BoundDeviceInfo;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SmartBraApp extends BaseSDKApp {
    public static String location = "";

    /**
     * Maps an activity class name to a weak reference to one instance, so the map never keeps an
     * activity in memory by itself.
     */
    private HashMap<String, WeakReference<Activity>> mActivityStack;

    /**
     * Screen size in pixels, filled in by onCreate from the display metrics at startup.
     */
    public int HEIGHT;
    public int WIDTH;

    /**
     * Assigned in onCreate; getApp() returns null before that.
     */
    private static SmartBraApp mApp;
    private SDKResManager braResManager;

    public boolean isShutdownMode = false;
    public boolean isBatchUpgradeMode = false;
    public boolean bleConnectState = false;
    public boolean isCaring = false;
    private ConnectAccountInfo connectAccountInfo;
    public int interactId = 0;

    private ScanResult connectedDevice;

    private FirmwareInfo firmwareInfo;

    public static SmartBraApp getApp() {
        return mApp;
    }


    public void setConnectedDevice(ScanResult device) {
        connectedDevice = device;
    }

    public ScanResult getConnectedDevice() {
        return connectedDevice;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    public ConnectAccountInfo getConnectAccountInfo() {
        return connectAccountInfo;
    }

    public void setConnectAccountInfo(ConnectAccountInfo connectAccountInfo) {
        this.connectAccountInfo = connectAccountInfo;
    }

    public SharedPreferences getPreferences() {
        return pf;
    }

    private SharedPreferences pf;

    private HandleManager netHandleManager;

    private JPushNotifyManager jPushNotifyManager;

    public HandleManager getNetHandleManager() {
        return netHandleManager;
    }

    public JPushNotifyManager getJPushNotifyManager() {
        return jPushNotifyManager;
    }

    public SDKResManager getBraResManager() {
        return braResManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        netHandleManager = HandleManager.getInstance();
        mActivityStack = new HashMap<>();
        // This getResources call goes through BaseSDKApp. SDK resources must stay disabled here,
        // because makeAssetmanager needs mApp, which is set only below, and braResManager, which
        // is set near the end.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WIDTH = dm.widthPixels;
        HEIGHT = dm.heightPixels;
        mApp = this;
        DirUtils.makeDirs();
        BleScanTool.getInstance().init(this);
        // Private preferences file named by PreConstant.SHARE_PREFERENCE_NAME; getPreferences
        // returns null until this line runs.
        pf = getSharedPreferences(PreConstant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // 图片加载器初始化
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(WIDTH, HEIGHT)
                .threadPoolSize(3)
                .threadPriority(3).discCacheSize(50 * 1024 * 1024).build();
        // The configuration above limits decoded images to the screen size and uses 3 loader
        // threads at priority 3, with a disc cache of 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoader.getInstance().init(config);

        /* JPUSH 推送初始化 */
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Keeps at most the 3 latest push notifications on display.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
        // Bugly crash reporting starts with its debug flag off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        jPushNotifyManager = new JPushNotifyManager(this);

        // From this point on, enableSDKRes can resolve its asset path.
        braResManager = new SDKResManager(this);

        OrmSqliteHelper.init(this);
    }


    public void pushNetHandle(RequestHandle handle, Context activity) {
        // The context must be a BaseTintActivity or the cast throws ClassCastException; the handle
        // is filed under that activity's class.
        netHandleManager.push(handle, ((BaseTintActivity) activity).getClass());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void enabledStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog().penaltyDeath().build());

        }
    }

    /**
     * activity生命周期检测方法，需要添加持有所有生命周期的基类用
     */

    public void push(Activity activity) {
        // One entry per class: while an entry exists for this class name, another instance is not
        // recorded, so the first registered instance wins.
        String key = activity.getClass().getName();
        if (!mActivityStack.containsKey(key)) {
            mActivityStack.put(key, new WeakReference<>(activity));
        }
    }

    /**
     * 出栈
     */
    public void pop(Activity activity) {
        String key = activity.getClass().getName();

        // only this instance's entry: another instance of the class may hold it
        if (mActivityStack.containsKey(key) && mActivityStack.get(key).get() == activity) {
            mActivityStack.remove(key);
        }

    }

    public void finishActivity(Class<? extends BaseTintActivity> activityClass) {
        // 栈以类名为键
        WeakReference<Activity> act = activityClass != null ? mActivityStack.remove(activityClass.getName()) : null;
        if (act != null) {
            Activity activity = act.get();

            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.finish();

                }
            }
        }
    }


    /**
     * 关闭所有activity
     */
    public void flush() {
        // Entries are dropped only by clear() after the loop, because removing keys while
        // iterating keySet would throw ConcurrentModificationException.
        for (String key : mActivityStack.keySet()) {
            WeakReference<Activity> act = mActivityStack.get(key);
            if (act != null) {
                Activity activity = act.get();

                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
        mActivityStack.clear();

    }


    // 退出登录处理
    public void logout() {
        // Pending network requests are flushed first, then open screens are closed, then stored
        // preferences, bound-device rows and files are cleared.
        netHandleManager.flush();
        flush();
        clearCorePreCache();
        clearMyDevicesCache();
        clearWebViewCache();

    }

    /**
     * 清除webview 缓存
     */
    public void clearWebViewCache() {
        File dir = getFilesDir();
        // Only entries directly inside the files folder are deleted. File.delete fails on a
        // non-empty subdirectory, and the folder itself then stays too; a null listing is treated
        // as empty.
        if (dir != null && dir.exists()
                && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files != null ? files : new File[0]
                    ) {
                file.delete();
            }
            dir.delete();
        }

        try {
            // Each call returns false rather than failing when that database does not exist.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 清楚我的设备 绑定过的 存储记录
     */
    public void clearMyDevicesCache() {
        // Removes every BoundDeviceInfo row from the local database.
        OrmSqliteHelper.getInstance().deleteAll(BoundDeviceInfo.class);
    }

    // 登出时清除核心share 缓存
    public void clearCorePreCache() {

        PreferUtils.remove(PreConstant.User.LAST_CONNECTED_DEVICE, SmartBraApp.getApp());
        PreferUtils.remove(PreConstant.User.LAST_DFU_DEVICE, SmartBraApp.getApp());
        PreferUtils.remove(PreConstant.User.BIND_DEVICE_CODE, SmartBraApp.getApp());

        // The stored account is read and saved back unchanged, unlike the keys removed around it.
        PreferUtils.saveAccount(PreferUtils.getAccount(SmartBraApp.getApp()), SmartBraApp.getApp());

        PreferUtils.remove(PreConstant.User.UID, SmartBraApp.getApp());
        PreferUtils.remove(PreConstant.User.PWD, SmartBraApp.getApp());
        PreferUtils.remove(PreConstant.User.SEX, SmartBraApp.getApp());
        // The head image path is set to an empty string rather than removed.
        SharePref.put(SmartBraApp.getApp(), "head_path", "");
    }

    public void setAppConfig(AppConfig appConfig) {
        // Replaces the in-memory config only; getAppConfig then returns it without reading
        // preferences.
        this.mAppConfig = appConfig;
    }

    public AppConfig getAppConfig(Context context) {
        // Loaded once: cached JSON from preferences is parsed with Gson, or else Utils supplies a
        // default. After that, the context argument goes unused.
        if (mAppConfig == null) {
            String restoreAppConfig = PreferUtils.getAppConfig(context);
            if (!TextUtils.isEmpty(restoreAppConfig)) {
                mAppConfig = new Gson().fromJson(restoreAppConfig, AppConfig.class);
            } else {
                mAppConfig = Utils.getDefaultAppConfig();
            }
        }
        return mAppConfig;
    }

    private AppConfig mAppConfig;


}
