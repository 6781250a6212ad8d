/*
 * Requests a set of runtime permissions for its caller and reports success by broadcast. The
 * caller passes the permission names and an integer flag in the starting intent. The flag is
 * echoed back in ACTION_PERMISSION_REQUEST_DONE so the receiver can tell requests apart. The
 * broadcast goes out below API 23, when every permission is already held, or when the dialog
 * grants all of them; the activity finishes on every path.
 */
package com.elbelix.smartbra.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elbelix.smartbra.utils.GDebug;

/**
 * request permission 用于调用requestPermission，请求权限
 */
public class RequestPermissionActivity extends Activity {
    public static final String TAG = "RequestPermissionActivity";


    public static final String EXTRA_PERMISSION = "extra_permission";
    public static final String EXTRA_PERMISSION_REQUEST_FLAG = "extra_permission_request_flag";
    public static final String ACTION_PERMISSION_REQUEST_DONE = "action_permission_request_done";

    private static final int REQUEST_FINE_LOCATION = 0;

    /**
     * Flag from the starting intent, -1 when absent, returned unchanged in the done broadcast.
     */
    private int requestFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSION);
        requestFlag = getIntent().getIntExtra(EXTRA_PERMISSION_REQUEST_FLAG, -1);
        requestPermission(permissions);
    }


    private void requestPermission(final String[] permissions) {
        // Runtime permissions exist only from API 23 (M); the permission array is iterated only
        // there, so callers must supply it for those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needToRequest = false;
            // One missing permission is enough to request the whole array, including permissions
            // already held.
            for (String permission : permissions) {
                int hasPermission = ContextCompat.checkSelfPermission(this, permission);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    needToRequest = true;
                    break;
                }
            }
            if (needToRequest) {
                for (String permission : permissions) {
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission);
                }
                // Request code 0 is used for every permission set; the answer arrives in
                // onRequestPermissionsResult, which finishes the activity.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_FINE_LOCATION);
                GDebug.e(TAG, "need to request ACCESS_COARSE_LOCATION permission");
                return;
            } else {
                sendRequestDoneBroadcast();
                finish();
                GDebug.e(TAG, "already have ACCESS_COARSE_LOCATION permission");
            }
        } else {
            // bypass it directly
            sendRequestDoneBroadcast();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GDebug.e(TAG, "onRequestPermissionsResult");

        switch (requestCode) {
            case REQUEST_FINE_LOCATION: {
                // Every result is checked. Any denial, or an empty result from a cancelled
                // dialog, sends no broadcast, and the activity still finishes.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // permission was granted
                    GDebug.e(TAG, "onRequestPermissionsResult done");
                    sendRequestDoneBroadcast();
                }
            }
        }
        // Finishes for every request code and outcome, so the caller receives either the broadcast
        // or nothing.
        finish();
    }

    private void sendRequestDoneBroadcast() {
        Intent intent = new Intent(ACTION_PERMISSION_REQUEST_DONE);
        intent.putExtra(EXTRA_PERMISSION_REQUEST_FLAG, requestFlag);
        sendBroadcast(intent);
    }
}
