/*
 * Stand-in for the JPush Android SDK's JPushInterface (cn.jpush.android.api), which no registry
 * serves and whose push service cannot be reached. It keeps the alias the app sets (static state),
 * answers setAliasAndTags with code 0 on the main thread, and delivers messages handed to
 * pushMessage(alias, message, extras) by the backend stand-in as the SDK's MESSAGE_RECEIVED
 * broadcast to the app's push receiver (<package>.push.MyReceiver).
 */
package cn.jpush.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String RECEIVER = ".push.MyReceiver";

    private static volatile Context sContext;
    private static volatile String sAlias;
    private static int sMsgId;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        sAlias = alias;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    /**
     * Entry point for the backend stand-in: delivers a custom message to the app when alias is the
     * alias it set.
     *
     * @return true if the message was handed to the app's receiver
     */
    public static boolean pushMessage(String alias, String message, String extras) {
        Context context = sContext;
        if (context == null || alias == null || !alias.equals(sAlias)) {
            return false;
        }
        String msgId;
        synchronized (JPushInterface.class) {
            msgId = String.valueOf(++sMsgId);
        }
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + RECEIVER));
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_MSG_ID, msgId);
        intent.putExtra(EXTRA_TITLE, "");
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        context.sendBroadcast(intent);
        return true;
    }
}
