/*
 * Handles JPush broadcasts by their action string. A custom message is handled only when a uid
 * other than -1 is stored and the gender is 1 or 2: it may play a sound, shows a status-bar
 * notification through the app's JPushNotifyManager, and re-broadcasts the message's extra JSON as
 * ACTION_PUSH with its type, data, raw JSON and text. Opening a notification whose extra JSON has
 * a type starts HomeActivity or LoginActivity by the same login test; the other actions are only
 * logged.
 */
package com.elbelix.smartbra.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
  /**
   * Keys of the ACTION_PUSH broadcast built in onReceive; EXTRA_TYPE carries an int, the other
   * three carry strings.
   */
  public static final String EXTRA_TYPE = "extra_bra_push_type";
  public static final String EXTRA_DATA = "extra_bra_push_data";
  public static final String EXTRA_JSON = "extra_bra_push_json";
  public static final String EXTRA_MSG = "extra_bra_push_msg";
  public static final String ACTION_PUSH = "action_push";

  /**
   * Values expected in the "type" field of a message's extra JSON, forwarded as EXTRA_TYPE.
   */
  public interface PushType {
    int MASSAGE = 1;//按摩
    int CONNECT = 2;//连接
    int MI = 3;//蜜
    int BO = 4;//波
    int ACCEPT = 5;//已接受
    int CONFUSE = 6;//迷茫
    int PERIODS = 7;//经期提醒
    int BIRTHDAY = 8;//生日
    int LOVE = 9;//恋爱
    int ON_LINE = 10;//设备在线
    int UNBIND = 11;//已解绑
    int DRINK = 12;//喝水
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    DebugLog.e("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
    if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
      String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
      DebugLog.e("[MyReceiver] 接收Registration Id : " + regId);

    } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
      // 仅在已登录且已设置性别时处理
      if (PreferUtils.getUid(context) == -1) return;
      if (PreferUtils.getGender(context) != 2 && PreferUtils.getGender(context) != 1)
        return;
      DebugLog.e("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
      String msgId = bundle.getString("cn.jpush.android.MSG_ID");
      String title = bundle.getString("cn.jpush.android.TITLE");
      String message = bundle.getString("cn.jpush.android.MESSAGE");
      // The sound and the disableSDKRes call happen only while HomeActivity is not in the
      // foreground; the player releases itself when playback completes.
      if (!HomeActivity.isForground) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.office);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            mp.release();
          }
        });
        mediaPlayer.start();
        SmartBraApp.getApp().disableSDKRes();
      }

      // The notification is posted before the JSON is parsed, so it appears even when the extra
      // lacks a type or fails to parse.
      SmartBraApp.getApp().getJPushNotifyManager().notifyClient(msgId, title, message);

      String json = bundle.getString("cn.jpush.android.EXTRA");
      try {
        JSONObject jsonObject = new JSONObject(json);
        // A missing or JSON-null type ends handling here, with no broadcast.
        if (jsonObject.isNull("type")) return;

        int type = -1;
        // getInt also accepts numeric strings, so "type":"3" gives 3; a non-numeric string throws
        // JSONException and nothing is broadcast, while an empty string leaves type at -1 and the
        // broadcast still goes out.
        if (!TextUtils.isEmpty(jsonObject.optString("type")))
          type = jsonObject.getInt("type");
        String data = jsonObject.optString("data");
        DebugLog.e("type:" + type + ",data:" + data);

        Intent pushIntent = new Intent();
        pushIntent.setAction(ACTION_PUSH);
        pushIntent.putExtra(EXTRA_TYPE, type);
        pushIntent.putExtra(EXTRA_DATA, data);
        pushIntent.putExtra(EXTRA_JSON, json);
        pushIntent.putExtra(EXTRA_MSG, message);
        context.sendBroadcast(pushIntent);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
    } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())
             ) {
      String json = bundle.getString("cn.jpush.android.EXTRA");
      DebugLog.e("[MyReceiver] 用户点击打开了通知: " + json);
      try {
        JSONObject jsonObject = new JSONObject(json);
        // Only extras that carry a type lead to an activity start.
        if (jsonObject.isNull("type")) return;
        intentToMain(context);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
      DebugLog.e("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

    } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
      boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
      DebugLog.e("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
    } else {
      DebugLog.e("[MyReceiver] Unhandled intent - " + intent.getAction());
    }
  }

  private void intentToMain(Context context) {
    Intent mainIntent = new Intent();
    // Same login test as the message branch: a stored uid with gender 1 or 2 goes to HomeActivity,
    // anything else to LoginActivity.
    if (PreferUtils.getUid(context) != -1 &&
        (PreferUtils.getGender(context) == 2 || PreferUtils.getGender(context) == 1)) {
      mainIntent.setClass(context, HomeActivity.class);
    } else {
      mainIntent.setClass(context, LoginActivity.class);
    }
    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an Activity.
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    context.startActivity(mainIntent);
  }

  // 打印所有的 intent extra 数据
  private static String printBundle(Bundle bundle) {
    StringBuilder sb = new StringBuilder();
    // NOTIFICATION_ID is read as an int and CONNECTION_CHANGE as a boolean; other keys go through
    // getString, which gives null for values of any other type.
    for (String key : bundle.keySet()) {
      if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
      } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
      } else {
        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
      }
    }
    return sb.toString();
  }
}
