/*
 * Listens for "action_push" broadcasts while the fragment exists and turns each one into a
 * subclass callback, chosen by the integer extra "extra_bra_push_type". Types 1, 3 and 4 carry a
 * JSON payload whose "data" field is parsed into an Interact. Types 5 and 6 switch acceptCare on
 * or off. Type 11 is re-sent as an unbind broadcast, and type 9 calls onAcceptLove. Any other
 * type, including a missing extra, is ignored. Every callback except onAcceptLove is posted to
 * this class's handler, so it runs after onReceive returns.
 */
package com.elbelix.smartbra.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.vo.push.InteractInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePushMsgFragment extends BaseDialogFragment {

    /**
     * Updated in onReceive before onAccepted is posted, so isAcceptCare already shows the new
     * value when the callback runs. It stays false until a type 5 push arrives.
     */
    protected boolean acceptCare = false;


    public boolean isAcceptCare() {
        return acceptCare;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter is built once per instance and reused if the view is created again.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("action_push");
        }
        // Only senders holding the app's BROADCAST permission reach the receiver. With a null
        // scheduler, onReceive runs on the main thread.
        getActivity().registerReceiver(receiver, intentFilter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);

    }

    /**
     * Created when the instance is constructed, so it uses the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes callbacks that were posted but have not yet run.
        handler.removeCallbacksAndMessages(null);

        getActivity().unregisterReceiver(receiver);
    }

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();

            DebugLog.e("action:" + action);
            if ("action_push".equals(action)) {
                // The default of -1 matches no branch, so a push without a type is only logged.
                int type = intent.getIntExtra("extra_bra_push_type", -1);
                if (type == 11) {
                    DebugLog.e("收到解绑推送");

                    // The unbind push is not handled here. Its message and data extras are copied
                    // under the keys push_msg and push_data into a new broadcast.
                    Intent unbindIntent = new Intent("com.smrtbr.broadcast.ACTION_PUSH_UNBIND");
                    unbindIntent.putExtra("push_msg", intent.getStringExtra("extra_bra_push_msg"));
                    unbindIntent.putExtra("push_data", intent.getStringExtra("extra_bra_push_data"));
                    context.sendBroadcast(unbindIntent);

                } else if (type == 3 || type == 4) {

                    try {
                        // Malformed JSON throws JSONException, which is caught and logged, and no
                        // callback runs.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extra_bra_push_json"));
                        // isNull is true both for a missing "data" key and for a JSON null.
                        if (!jsonObject.isNull("data")) {

                            String ins = jsonObject.getString("data");

                            final Interact interact = new Interact();
                            interact.type = type;
                            interact.data = InteractInfo.parse(ins);
                            // If InteractInfo.parse returns null, the push is dropped without a
                            // callback.
                            if (interact.data != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // sourceData is the raw "extra_bra_push_msg" string, read
                                        // when the runnable runs.
                                        onBoMiMsgCome(interact, intent.getStringExtra("extra_bra_push_msg"));
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 5) {
                    acceptCare = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAccepted(true);
                        }
                    });
                } else if (type == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extra_bra_push_json"));
                        if (!jsonObject.isNull("data")) {
                            String ins = jsonObject.getString("data");
                            final Interact interact = new Interact();
                            interact.type = type;
                            interact.data = InteractInfo.parse(ins);
                            if (interact.data != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Type 1 passes on only the content field of the parsed
                                        // info.
                                        onMassageCmd(interact.data.content);
                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (type == 6) {
                    acceptCare = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAccepted(false);
                        }
                    });
                } else if (type == 9) {
                    // Called directly in onReceive, not posted, so it runs before any earlier
                    // posted callbacks that are still waiting.
                    onAcceptLove();
                }
            }
        }
    };

    public abstract void onMassageCmd(String data);

    public abstract void onAccepted(boolean isAccept);

    public abstract void onBoMiMsgCome(Interact interact, String sourceData);

    public abstract void onAcceptLove();

}
