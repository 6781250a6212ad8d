/*
 * Links the signed-in user to the device's push registration and reports the app version, phone
 * brand and location to the server. onCreate records the version and brand, then starts AMap
 * location once the location, phone-state and storage permissions are held. The first onResume
 * queues the user id as a push alias on MyHandler. A successful alias result sets isJPushDone and
 * submits the info, and from then on each location update submits again with the latest city,
 * address and coordinates. A timeout result re-queues the alias for sixty seconds later while the
 * network is connected.
 */
package com.elbelix.smartbra.activity.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.push.ExampleUtil;
import com.elbelix.smartbra.sdk.SmartBraHelper;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.Utils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.RequestHandle;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * 极光用户关联设备ID
 */
public abstract class BaseJPushActivity extends BaseBleConnectActivity implements AMapLocationListener{

    private static final String TAG = "BaseTitleActivity";
    /**
     * Static, so shared by every instance of every subclass: onResume sets both true and onPause
     * sets both false, so they reflect whichever such activity changed lifecycle state last.
     */
    public static boolean isForground = false;
    public static boolean isActive = false;
    /**
     * Filled on the UI thread by onLocationChanged; they stay null until the first fix, so a
     * submit made before it passes null for them.
     */
    private String city;
    private String location;
    private String lat;
    private String lon;
    private String appVersion;
    private AMapLocationClientOption locationOption;
    private AMapLocationClient locationClient;
    private String phoneBrand;
    private static final int REQUEST_FINE_LOCATION = 123;

    /**
     * Becomes true only after the push service reports success for the alias; until then location
     * updates do not trigger sumitInfo.
     */
    private boolean isJPushDone = false;


    // for JPush
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Created in onCreate; onDestroy clears its pending messages, which also drops a queued
     * sixty-second alias retry.
     */
    private Handler mHandler;
    /**
     * Per instance: the alias is queued on the first onResume only, and the flag is set even when
     * setAlias rejects the alias, so later resumes do not queue it again.
     */
    private boolean isSetAlias = false;

    /**
     * Runs the push alias call on the thread that built the handler, which is the main thread
     * because it is created in onCreate with no looper argument. The weak reference is checked
     * before the call, so the call is skipped once the activity has been collected.
     */
    public class MyHandler extends Handler {

        WeakReference<BaseJPushActivity> wf;

        public MyHandler(BaseJPushActivity context) {
            wf = new WeakReference<BaseJPushActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    if (null != wf.get()) {
                        // Tags are passed as null, so only the alias is set; the callback writes
                        // isJPushDone and calls sumitInfo on the enclosing activity.
                        JPushInterface.setAliasAndTags(wf.get().getApplicationContext(), (String) msg.obj, null, new TagAliasCallback() {
                            public void gotResult(int responseCode, String alias, Set<String> tags) {
                                String logs;
                                switch (responseCode) {
                                    case 0:
                                        logs = "Set tag and alias success";
                                        Log.i(TAG, logs);
                                        isJPushDone = true;
                                        sumitInfo();
                                        break;
                                    // 6002 is handled as a timeout: the same alias is re-sent
                                    // after 1000 * 60 = 60000 ms, but only while the network is
                                    // connected and the activity reference is still held.
                                    case 6002:
                                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                                        Log.i(TAG, logs);
                                        if (ExampleUtil.isConnected(getApplicationContext()) && null != wf.get()) {
                                            MyHandler.this.sendMessageDelayed(MyHandler.this.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                                        } else {
                                            Log.i(TAG, "No network");
                                        }
                                        break;
                                    // Any other code is only logged; isJPushDone stays false, so
                                    // location updates never trigger a submit for this instance.
                                    default:
                                        logs = "Failed with errorCode = " + responseCode;
                                        Log.e(TAG, logs);
                                }
                            }
                        });
                    }
                    break;
                // Tag messages are accepted but do nothing.
                case MSG_SET_TAGS:
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive=true;
        // The handler must exist before onResume, which queues the alias on it.
        mHandler = new MyHandler(this);
        // The version code is kept as its decimal string, e.g. 42 becomes "42".
        appVersion = Utils.getAppInfo(this).versionCode+"";
        phoneBrand = Build.BRAND;
        // Either starts location at once or defers it until the permission result arrives.
        requestPermission();
    }

    private void startLocation() {
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The address is needed because city and address are read from each result and sent to the
        // server.
        locationOption.setNeedAddress(true);
        // 1000 * 60 * 30 = 1800000 ms, so fixes after the first come about every thirty minutes,
        // each delivered to onLocationChanged.
        locationOption.setInterval(1000*60*30);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void requestPermission() {
        // Below Android 6.0 permissions are granted at install, so location starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkAccessFinePermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkPhoneState = ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_PHONE_STATE);
            int checkCoarsePermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.ACCESS_FINE_LOCATION);
            int checkRead = ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWrite= ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Location starts only when all five permissions are already held; otherwise all five
            // are requested together and onRequestPermissionsResult decides.
            if(checkAccessFinePermission == PackageManager.PERMISSION_GRANTED
                    && checkPhoneState== PackageManager.PERMISSION_GRANTED
                    && checkCoarsePermission == PackageManager.PERMISSION_GRANTED
                    && checkRead == PackageManager.PERMISSION_GRANTED
                    && checkWrite== PackageManager.PERMISSION_GRANTED){
                GDebug.e(TAG, "already have ACCESS_COARSE_LOCATION permission");
                startLocation();
            }else{
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE);
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION);
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE);
                ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FINE_LOCATION);
                GDebug.e(TAG, "need to request ACCESS_COARSE_LOCATION permission");
            }
        } else {
            startLocation();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GDebug.e(TAG, "onRequestPermissionsResult");
        // Only the first entry is checked, which is ACCESS_COARSE_LOCATION in the order requested
        // above; the other four results do not affect whether location starts.
        if (requestCode == REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GDebug.e(TAG, "onRequestPermissionsResult scan");
                startLocation();
            } else {
                toast(getResources().getString(R.string.text_Location_information_cannot));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the push SDK the activity is in the foreground; paired with the call in onPause.
        JPushInterface.onResume(this);

        isForground = true;
        isActive=true;
        if (!isSetAlias) {
            setAlias(uId+"");
            isSetAlias = true;
        }

    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        // A null result skips the field update, but the isJPushDone check below still runs and may
        // submit the previous values.
        if (aMapLocation != null) {
            // 定位成功回调信息，设置相关消息
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    city = aMapLocation.getCity();
                    location = aMapLocation.getAddress();
                    lat = aMapLocation.getLatitude()+"";
                    lon = aMapLocation.getLongitude()+"";
                    DebugLog.e("city: "+city+" \n location: "+location+"\n lat: "+lat+" lon: "+lon);
                }
            });
        }
        // runOnUiThread runs at once on the UI thread or else posts to it, and both runnables go
        // to the same main queue in order, so the fields above are written before sumitInfo's
        // runnable reads them.
        if(isJPushDone){
            sumitInfo();
        }
    }

    /**
     * Sends uId twice, app version, brand, address, city, latitude, longitude and the SDK app key.
     * It is called after alias success and after every later location update, so the server can
     * receive the same data more than once.
     */
    private void sumitInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String smartBraAppKey = SmartBraHelper.getSmartBraAppKey(mContext);
                RequestHandle requestHandle = ApiUtils.loginTokenUpdate(uId,
                        uId, appVersion, phoneBrand,
                        location, city, lat,
                        lon, smartBraAppKey,
                        new ResponseHandler<com.elbelix.smartbra.vo.Callback>(mContext, com.elbelix.smartbra.vo.Callback.class) {
                            @Override
                            public void onSuccess(com.elbelix.smartbra.vo.Callback result) {
                                GDebug.e(TAG, "summit Alias to sever success: " + uId);
                            }

                            @Override
                            public void onFailure(int statusCode) {
                                GDebug.e(TAG, "summit Alias to sever failed errorCode: " + statusCode);
                            }
                        });
                // Hands the request handle to the app's network handle manager, filed under this
                // class.
                getApp().getNetHandleManager().push(requestHandle, BaseJPushActivity.class);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForground = false;
        isActive=false;
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued alias message, including a pending sixty-second retry, so the handler
        // does not call into the push service after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // The location client holds this activity as its listener and keeps polling until destroyed.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    private void setAlias(String alias) {
        // An invalid alias shows a toast and returns, so no message is queued and isJPushDone
        // stays false for this instance.
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(this, "别名错误", Toast.LENGTH_SHORT).show();
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
}
