/*
 * Asks for location, phone-state and storage permissions when the view is created, then takes a
 * single high-accuracy location fix with the AMap client. The fix is handled on the fragment's
 * handler: the city plus address is stored in SmartBraApp.location, and the city name is sent to
 * BaiduWeatherUtils. A successful weather reply reaches the abstract onNewWeather only while the
 * fragment is still attached. On API levels below M, or when every permission is already granted,
 * location starts at once. Otherwise it starts from the permission result.
 */
package com.elbelix.smartbra.fragment.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.net.WeatherResponseHandler;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.weather.BaiduWeatherUtils;
import com.elbelix.smartbra.weather.CityWeatherBody;
import com.elbelix.smartbra.weather.WeatherInfo;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public abstract class BaseGaodeMapFragment extends BaseDialogFragment implements AMapLocationListener {
    private AMapLocationClient locationClient = null;
    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult; the value only has
     * to agree between the two.
     */
    private static final int REQUEST_FINE_LOCATION = 0xE8;
    private AMapLocationClientOption locationOption = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e("onRequestPermissionsResult");
        switch (requestCode) {
            // Only grantResults[0] is checked. That entry is ACCESS_COARSE_LOCATION, the first
            // permission in the request array, so denying the other four does not stop location. A
            // cancelled request gives an empty array and shows the toast.
            case REQUEST_FINE_LOCATION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DebugLog.e("onRequestPermissionsResult scan");

                    startLocation();

                } else {
                    toast(getResources().getString(R.string.text_Location_information_cannot));
                }
                return;
            }
        }
    }


    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Posted to the handler from BaseDialogFragment, so city handling and the weather
            // request start on the handler's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    String city = aMapLocation.getCity();
                    String location = aMapLocation.getAddress();
                    SmartBraApp.location = city + location;
                    DebugLog.e("city: " + city + " \n location: " + location);
                    // Every 市 character is removed from the city name before the weather lookup.
                    requestWeather(city.replace("市", ""));
                }
            });
        }
    }


    /**
     * Builds a new option and client on each call and keeps them in fields so onDestroy can stop
     * the client.
     */
    private void startLocation() {
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要地址信息
        locationOption.setNeedAddress(true);
        // 只定位一次
        locationOption.setOnceLocation(true);
        // 设置定位间隔
        locationOption.setInterval(30 * 60 * 1000);

        // Uses the application context of mContext, so the client is not tied to this fragment's
        // context.
        locationClient = new AMapLocationClient(mContext.getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();

        DebugLog.e("startLocation------------>");

    }

    @Override
    public void onDestroy() {
        // Null when location never started, for example when the first permission was denied.
        if (null != locationClient) {
            // Stopped before super.onDestroy, which clears the handler and dialogs.
            locationClient.stopLocation();
        }
        super.onDestroy();
    }


    private void requestWeather(String city) {

        BaiduWeatherUtils.getWeatherByCityName(city, new WeatherResponseHandler<CityWeatherBody>(mContext, CityWeatherBody.class) {
            @Override
            public void onSuccess(CityWeatherBody body) {
                if (body != null && body.retData != null) {
                    // getContext() returns null once the fragment is detached, so a late reply is
                    // dropped instead of updating a detached fragment.
                    if (getContext() != null) {
                        onNewWeather(body.retData);
                    }
                }
            }

            @Override
            public void onFailure(int what) {

            }
        });
    }


    private void requestPermission() {

        // Before M, permissions are granted at install, so location starts without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int coarseLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            int phoneState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
            int fineLocation = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            int readStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (coarseLocation != PackageManager.PERMISSION_GRANTED
                    || phoneState != PackageManager.PERMISSION_GRANTED
                    || fineLocation != PackageManager.PERMISSION_GRANTED
                    || readStorage != PackageManager.PERMISSION_GRANTED
                    || writeStorage != PackageManager.PERMISSION_GRANTED) {

                // These return values are not used; the request below is made either way.
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);


                // If any one of the five is missing, all five are asked for together under one
                // request code, and the answer comes back in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_FINE_LOCATION);


                DebugLog.e("need to request ACCESS_COARSE_LOCATION permission");
            } else {
                // Permission has already been granted

                DebugLog.e("already have ACCESS_COARSE_LOCATION permission");
                startLocation();
            }

        } else {

            startLocation();
        }
    }

    /**
     * Receives the non-null retData of a successful reply, and only while the fragment has a
     * context.
     */
    protected abstract void onNewWeather(WeatherInfo weatherInfo);

}
