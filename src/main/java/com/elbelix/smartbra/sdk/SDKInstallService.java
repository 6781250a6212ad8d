/*
 * Foreground service that places an APK from the app's assets at the SDK resource path and then
 * starts the activity for KBRA_LAUNCH_ACTION. Each start command saves two URLs from its extras;
 * below Android M it goes straight to startInstall, otherwise it opens RequestPermissionActivity
 * for storage permissions and waits for the matching result broadcast, which then calls
 * startInstall on the main thread. startInstall copies the asset on a worker thread when
 * isNeedToInstall says so and posts launchKbra afterwards, or calls launchKbra at once. launchKbra
 * checks the archive's signing certificate digest, starts the activity only on a match, and stops
 * the service either way.
 */
package com.elbelix.smartbra.sdk;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.RequestPermissionActivity;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PreferUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 延迟安装
 */
public class SDKInstallService extends Service {

  public static final String KBRA_LAUNCH_ACTION = "android.intent.action.smart_bra_launch_action";
  public static final String EXTRA_SDK_URL_HELP_FEEDBACK = "extra_sdk_url_help_feedback";
  public static final String EXTRA_SDK_URL_USER_AGREEMENT = "extra_sdk_url_user_agreement";
  public static final String TAG = "SDKInstallService";
  public static final String EXTAR_ASSETS_APK_NAME = "extra_assets_apk_name";
  public static final int REQUEST_PERMISSION_FLAG = 100;
  /**
   * Set before the copy thread starts and cleared when it finishes or the service is destroyed;
   * the copy loop checks it per chunk, and the pre-M path skips startInstall while it is true.
   */
  private boolean isThreadRunning = false;
  private Thread copyThread;

  /**
   * Expected hex digest of the archive's first signing certificate, compared in checkSignatrues.
   */
  public static final String MD5 = "19E33F76773110B107F3427DB0164588";

  private String assetApkName;
  private Handler handler = new Handler();

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    registerBroadcast();
    CreateNotificationForground(this);
  }

  public void CreateNotificationForground(Context context) {
    String id = "kBra";
    String name = context.getString(R.string.app_name);
    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // From Android O a notification must name an existing channel, so the "kBra" channel is
    // created before the notification that uses it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
      mChannel.setLightColor(ContextCompat.getColor(context, R.color.week_white4));
      mChannel.setDescription(context.getString(R.string.server_name));
      mNotificationManager.createNotificationChannel(mChannel);
    }
    Bitmap largeBitmap = BitmapFactory.decodeResource(SmartBraApp.getApp().getResources(), R.mipmap.kbralogo200);
    Notification notification = new NotificationCompat.Builder(context)
        .setTicker(context.getString(R.string.app_name))
        .setContentTitle(context.getString(R.string.app_name))
        .setContentText(context.getString(R.string.server_name))
        .setSmallIcon(R.mipmap.kbralogo200)
        .setLargeIcon(largeBitmap)
        .setAutoCancel(true).setChannelId(id).build();
    // startForeground needs a nonzero id; the service then stays in the foreground until it stops.
    startForeground(0x123456, notification);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    assetApkName = intent.getStringExtra(EXTAR_ASSETS_APK_NAME);
    PreferUtils.setSDKUrlForHelpAndFeedback(this, intent.getStringExtra(EXTRA_SDK_URL_HELP_FEEDBACK));
    PreferUtils.setSDKUrlForUserAgreement(this, intent.getStringExtra(EXTRA_SDK_URL_USER_AGREEMENT));

    // Below M the isThreadRunning check keeps a second start command from launching a second copy
    // thread; on M and above every start command opens the permission screen again and waits for
    // the result broadcast.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      if (!isThreadRunning) {
        startInstall();
      }
    } else {
      requestPermission();
    }

    // A restart after the system killed the service brings this intent again, not null: the work needs its extras.
    return START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isThreadRunning = false;
    // Unregister only where registerBroadcast registered, since unregistering a receiver that was
    // never registered throws IllegalArgumentException.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      unregisterReceiver(receiver);
    }
  }

  private void registerBroadcast() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    IntentFilter intentFilter = new IntentFilter("action_permission_request_done");
    // Only broadcasters holding the app's BROADCAST permission can deliver the permission result
    // here.
    registerReceiver(receiver, intentFilter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("action_permission_request_done".equals(intent.getAction())) {
        int requestFlag = intent.getIntExtra("extra_permission_request_flag", -1);
        // The flag ties the result to the request made in requestPermission; other results are
        // ignored.
        if (REQUEST_PERMISSION_FLAG == requestFlag) {
          DirUtils.makeDirs();

          Log.e(TAG, "get Permission in 6.0");
          // Posting through handler runs startInstall after onReceive returns, on the thread that
          // created the service.
          handler.post(new Runnable() {
            @Override
            public void run() {
              startInstall();
            }
          });
        }
      }
    }
  };

  private void requestPermission() {
    Intent intent = new Intent(this, RequestPermissionActivity.class);
    intent.putExtra("extra_permission_request_flag", REQUEST_PERMISSION_FLAG);
    intent.putExtra("extra_permission",
        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    // NEW_TASK is required to start an activity from a Service context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void startInstall() {
    if (isNeedToInstall()) {
      copyThread = new Thread(new Runnable() {
        @Override
        public void run() {
          copyApkToSDCardFromAssets(SDKInstallService.this,
              assetApkName,
              SmartBraApp.getApp().getBraResManager().getSDKResPath());
          isThreadRunning = false;
        }
      });
      // Set before start so the copy loop's first flag check sees true; the worker clears it when
      // the copy ends.
      isThreadRunning = true;
      copyThread.start();
    } else {
      launchKbra();
    }
  }

  private boolean checkResFileIsExist() {
    File file = new File(SmartBraApp.getApp().getBraResManager().getSDKResPath());
    return file.exists();
  }

  /**
   * Only the first signature is checked. A digest mismatch throws SecurityException inside the
   * try, which the catch turns into false just like any certificate or digest error, so the method
   * returns true only on a match.
   */
  private boolean checkSignatrues() {
    PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
        SmartBraApp.getApp().getBraResManager().getSDKResPath(),
        PackageManager.GET_SIGNATURES);
    if (null == packageInfo) {
      Log.e(TAG, "packageInfo == null");
      return false;
    }
    if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
      Log.e(TAG, "signatures == null");
      return false;
    }
    Signature signs = packageInfo.signatures[0];
    try {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signs
          .toByteArray()));
      String publicKey = cert.getPublicKey().toString();
      String signNumber = cert.getSerialNumber().toString();
      MessageDigest md5 = MessageDigest.getInstance("md5");
      // The match is an exact String.equals, case included, between the constant and the hex text
      // of the MD5 of the encoded certificate.
      String signMD5 = DataConverter.bytesToHexString(md5.digest(cert.getEncoded()));
      if (!MD5.equals(signMD5)) {
        Log.e(TAG, "apk have been repackage");
        throw new SecurityException("apk have been repackage");
      } else {
        Log.e(TAG, "same md5");
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Returns true when the file is absent, cannot be read as a package, or has a versionCode other
   * than 271; e.g. an archive at version 270 is copied over again.
   */
  private boolean isNeedToInstall() {
    if (!checkResFileIsExist()) {
      return true;
    }
    PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(
        SmartBraApp.getApp().getBraResManager().getSDKResPath(),
        PackageManager.GET_ACTIVITIES);
    if (null == packageInfo) {
      Log.e(TAG, "packageInfo == null");
      return true;
    }
    if (271 != packageInfo.versionCode) {
      return true;
    }
    Log.e(TAG, "apk version: " + packageInfo.versionCode);

    return false;
  }

  private void launchKbra() {
    // A failed check stops the service without launching anything.
    if (!checkSignatrues()) {
      this.stopSelf();
      return;
    }
    Intent intent = null;
    try {
      Log.e(TAG, "start launchKbra SDK---->");
      intent = new Intent(KBRA_LAUNCH_ACTION);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // An implicit activity intent; if nothing handles the action, the exception is printed and
      // the service still stops.
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
    this.stopSelf();
  }

  private void copyApkToSDCardFromAssets(final Context context, String assetApkName, String targetApkPath) {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      Log.e(TAG, "installing sdk");
      DirUtils.makeDirs();
      File file = new File(targetApkPath);
      // Any earlier file at the target path is removed before the new copy is written.
      file.delete();
      inputStream = context.getAssets().open(assetApkName);
      outputStream = new FileOutputStream(targetApkPath);
      int byteCount = 0;
      byte[] buffer = new byte[1024];
      // Copies in 1024-byte chunks; the read happens before the flag test, so clearing
      // isThreadRunning ends the loop after the current read without writing that chunk.
      while ((byteCount = inputStream.read(buffer)) != -1 && isThreadRunning) {
        outputStream.write(buffer, 0, byteCount);
      }
      outputStream.flush();
      inputStream.close();
      outputStream.close();

      // launchKbra is posted to the main thread once the streams are closed; on any exception
      // above, the trace is only printed and nothing is posted.
      handler.post(new Runnable() {
        @Override
        public void run() {
          launchKbra();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
