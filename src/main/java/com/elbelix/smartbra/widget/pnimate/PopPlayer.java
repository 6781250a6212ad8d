/*
 * Plays pop-heart animations over a RelativeLayout and syncs tap counts with the server. A view
 * whose info has loveCount 0 gets one PopAnimView per tap. Otherwise the stored count is zeroed
 * locally and on the server and replayed as up to 20 animations 200 ms apart. Every animation
 * increments loveCount, and the first one after a send schedules a report 2 s later, so burst
 * animations are counted and sent as well.
 */
package com.elbelix.smartbra.widget.pnimate;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.widget.care.CareImgView;
import com.loopj.android.http.RequestHandle;

/**
 * 上心关心处理工具类
 */
public class PopPlayer {

    public static final String TAG = "PopPlayer";

    /**
     * Animations still to play in the current burst.
     */
    private int boomCount = 0;
    /**
     * True while a send is scheduled, so later animations add to the pending count.
     */
    private boolean isPosted = false;
    private RelativeLayout root;
    private View v;

    /**
     * Bound to the constructing thread's Looper; the send task and the burst runnable run there.
     */
    private Handler handler;

    public PopPlayer(RelativeLayout root) {
        this.root = root;
        handler = new Handler();
    }

    public void startAnim(View v) {
        this.v = v;
        CareImgView careImgView = (CareImgView) v;

        if (careImgView.getInfo().loveCount == 0) {
            playOneBoom();
        } else {
            boomCount = careImgView.getInfo().loveCount;
            // Capped at 20: a stored count of 35 replays 20 animations.
            boomCount = boomCount < 20 ? boomCount : 20;

            /** 临时置零 **/
            careImgView.getInfo().loveCount = 0;
            careImgView.cleanMarker();
            /** 后台服务器同步清零 */
            cleanLove(careImgView);

            playAnimate();
        }
    }

    public void playOneBoom() {
        int[] location = new int[2];
        // The start is the view's centre in window coordinates.
        v.getLocationInWindow(location);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        PopAnimView animationView = new PopAnimView(root.getContext());
        animationView.setLayoutParams(params);
        //设置动画起点
        animationView.setStartPosition(new Point(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
        //设置动画终点
        animationView.setEndPosition(new Point(SmartBraApp.getApp().WIDTH / 2, 0));
        //启动动画
        animationView.startLoveAnimation();
        //将动画View添加到父布局root
        root.addView(animationView);

        /** 上心次数统计 */
        loveCount++;
        // Example: three animations within 2 s give loveCount 3, reported in a single request.
        if (!isPosted) {
            postSendTask(v);
        }
    }

    /**
     * 重置后台关心次数
     */
    private void cleanLove(CareImgView v) {
        if (v.getInfo() == null) return;

        RequestHandle rh = ApiUtils.cleanLove(PreferUtils.getUid(root.getContext()), v.getInfo().uId,
                new ResponseHandler<Callback>(root.getContext(), Callback.class, false) {
                    @Override
                    public void onSuccess(Callback callback) {

                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });

        SmartBraApp.getApp().pushNetHandle(rh, root.getContext());
    }

    /**
     * Animations counted since the last send.
     */
    private int loveCount;

    public void postSendTask(final View v) {
        isPosted = true;
        // After 2 s the count is reported and reset, and the next animation can schedule again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLove((CareImgView) v);
                loveCount = 0;
                isPosted = false;
            }
        }, 2000);
    }


    /**
     * 服务器传输上心次数
     */
    private void sendLove(CareImgView v) {
        if (v.getInfo() == null) return;
        // Nothing is sent when no animations were counted.
        if (loveCount == 0) return;

        RequestHandle rh = ApiUtils.sendLove(
                PreferUtils.getUid(root.getContext()),
                v.getInfo().uId, loveCount,
                new ResponseHandler<Callback>(root.getContext(), Callback.class, false) {

                    @Override
                    public void onSuccess(Callback callback) {

                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });

        SmartBraApp.getApp().pushNetHandle(rh, root.getContext());
    }


    /**
     * Each run plays one animation and reposts itself 200 ms later while boomCount stays positive.
     * Example: boomCount 3 plays at about 200, 400 and 600 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            boomCount--;
            playOneBoom();
            if (boomCount > 0)
                handler.postDelayed(runnable, 200);
        }
    };

    public void playAnimate() {
        // The first animation of a burst is also delayed by 200 ms.
        handler.postDelayed(runnable, 200);
    }
}
