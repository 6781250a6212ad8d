/*
 * Posts push messages as status-bar notifications and cancels them by message id. notifyClient
 * builds the notification into the shared mNotification field through setNotification, adds LED
 * settings with setLEDNotification, then maps the message id to a notification id and posts it;
 * the order matters because each step works on that same field. The map mNotificationId holds no
 * more than two entries after a call, and clearNotification removes an entry together with its
 * notification.
 */
package com.elbelix.smartbra.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.sdk.SmartBraHelper;
import com.elbelix.smartbra.utils.DebugLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JPushNotifyManager {
  /**
   * Last id handed out; each new message id gets this plus one, so ids run 3, 4, 5 and so on and
   * are not reused within this instance.
   */
  private int mLastNotificationId = 2;
  private Map<String, Integer> mNotificationId = new HashMap<String, Integer>();
  private NotificationManager mNotificationManager;
  private Notification mNotification;
  private Intent mNotificationIntent;
  private Context context;

  public JPushNotifyManager(Context context) {
    this.context = context;

    mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationIntent = new Intent(this.context, HomeActivity.class);
  }

  // 通知栏发送通知
  public void notifyClient(String msgId, String title, String content) {
    setNotification(msgId, title, content);
    if (mNotification == null) return;
    setLEDNotification();

    // With two ids tracked, whichever key the HashMap iterator yields first is cancelled, with no
    // age order; e.g. ids 3 and 4 tracked, a new message drops one of them and is given 5.
    if (mNotificationId.keySet().size() >= 2) {
      clearNotification(mNotificationId.keySet().iterator().next());
    }

    int notificationId = 0;
    // A repeated message id reuses its notification id, so notify replaces the earlier
    // notification instead of adding a second one.
    if (mNotificationId.containsKey(msgId)) {
      notificationId = mNotificationId.get(msgId);
    } else {
      mLastNotificationId++;
      notificationId = mLastNotificationId;
      mNotificationId.put(msgId, notificationId);
    }

    mNotificationManager.notify(notificationId, mNotification);
    DebugLog.e("notifyClient: " + notificationId);
  }

  // 设置通知消息
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setNotification(String msgId, String title, String content) {
    int iconId = SmartBraHelper.getMipmapIdByName(context, "icon200");
    DebugLog.e("iconId: " + iconId);
    // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
    // PendingIntent, updated in place, and all of them open HomeActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mNotificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      mNotification = new Notification.Builder(context)
          .setWhen(System.currentTimeMillis())
          .setContentIntent(contentIntent)
          .setAutoCancel(true)
          .setContentTitle(title)
          .setContentText(content).setSmallIcon(iconId)
          .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId)).build();
    } else {
      mNotification = new Notification(iconId, content, System.currentTimeMillis());
      // 消息将在何时被显示
      mNotification.when = System.currentTimeMillis();

      // 点取消息时，消息消失
      mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

      try {
        // Looked up by reflection, so no compile-time reference to the method is needed; any
        // lookup or call failure becomes a RuntimeException that propagates out of notifyClient.
        Method setLatestEventInfo = Notification.class.getMethod("setLatestEventInfo", new Class[]{Context.class,
            CharSequence.class, CharSequence.class, PendingIntent.class});
        setLatestEventInfo.invoke(mNotification, context, title, content, contentIntent);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  // 设置通知灯光
  private void setLEDNotification() {
    mNotification.ledARGB = Color.MAGENTA;
    mNotification.ledOnMS = 300;
    mNotification.ledOffMS = 1000;
    // Without FLAG_SHOW_LIGHTS the LED colour and the 300 ms on / 1000 ms off timing set above are
    // not applied.
    mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
  }

  // 清除通知消息
  public void clearNotification(String msgId) {
    // Unknown ids are ignored; removing the entry means the same message id later gets a fresh
    // notification id.
    if (mNotificationId.containsKey(msgId)) {
      int notificationId = mNotificationId.get(msgId);
      mNotificationManager.cancel(notificationId);
      DebugLog.e("cancel: " + notificationId);
      mNotificationId.remove(msgId);
    }
  }
}
