/*
 * Plays heart animations over a RelativeLayout when a CareImgView is tapped and keeps the tap
 * counts in step with the server. If the view's info has loveCount 0, each tap plays one animation
 * and is counted; the first counted tap schedules a send 2 s later that reports the accumulated
 * count. Otherwise the stored count is played back as a burst of up to 20 animations 200 ms apart,
 * the local count and marker are cleared and the server is asked to clear it. The animation class
 * is instantiated reflectively through its (Context) constructor.
 */
package com.elbelix.smartbra.widget.pnimate;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.widget.care.CareImgView;
import com.loopj.android.http.RequestHandle;

import java.lang.reflect.Constructor;

/**
 * 动画创建器
 */
public class AnimateCreator {

    public static final String TAG = "AnimateCreator";

    /**
     * Must declare a constructor taking only a Context; one instance is created for each
     * animation.
     */
    private Class<? extends BaseAnimView> mClass;
    /**
     * Animations still to play in the current burst.
     */
    private int boomCount = 0;
    /**
     * True while a send is scheduled, so taps within the 2 s window add to one request instead of
     * scheduling more.
     */
    private boolean isPosted = false;
    private RelativeLayout root;
    private View v;

    /**
     * Chosen on each startAnim; only taps in this mode are counted and sent.
     */
    private boolean isSendMode = true;

    /**
     * Created on the constructing thread's Looper; the send task and the burst runnable both run
     * there.
     */
    private Handler handler;

    /**
     * Set while a burst plays, so startAnim ignores taps until the last animation has been
     * started.
     */
    private boolean isReleasingLove = false;


    public AnimateCreator(RelativeLayout root, Class<? extends BaseAnimView> mClass) {
        this.root = root;
        this.mClass = mClass;
        handler = new Handler();
    }

    public void startAnim(View v) {
        CareImgView careImgView = (CareImgView) v;

        if (careImgView.getInfo() == null || isReleasingLove) return;

        this.v = v;

        isSendMode = careImgView.getInfo().loveCount == 0;

        if (careImgView.getInfo().loveCount == 0) {
            playOneBoom();
        } else {
            boomCount = careImgView.getInfo().loveCount;
            // Capped at 20: a stored count of 35 plays 20 animations, the last about 4 s after the
            // tap.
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
        // The animation starts at the view's centre in window coordinates.
        v.getLocationInWindow(location);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        BaseAnimView animationView = null;
        try {
            // Any failure here, including a class without a (Context) constructor, is caught and
            // printed, and no view is added.
            Constructor<? extends BaseAnimView> constructor = mClass.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            animationView = constructor.newInstance(root.getContext());
            animationView.setLayoutParams(params);
            //设置动画起点
            animationView.setStartPosition(
                    new Point(location[0] + v.getWidth() / 2, location[1] + v.getHeight() / 2));
            //设置动画终点
            animationView.setEndPosition(new Point(SmartBraApp.getApp().WIDTH / 2, 0));
            //启动动画
            animationView.startLoveAnimation();
            //将动画View添加到父布局
            root.addView(animationView);

            /** 上心次数统计 */
            if (isSendMode) {
                loveCount++;
            }
            // Example: five taps within 2 s raise loveCount to 5, and a single request reports 5.
            if (!isPosted && isSendMode) {
                postSendTask(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int loveCount;

    public void postSendTask(final View v) {
        isPosted = true;
        // The view captured here is the one whose info supplies the target uId when the task runs.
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
        // Nothing is sent when no taps were counted.
        if (loveCount == 0) return;

        RequestHandle rh = ApiUtils.sendLove(
                PreferUtils.getUid(root.getContext()),
                v.getInfo().uId, loveCount,
                new ResponseHandler<com.elbelix.smartbra.vo.Callback>(root.getContext(), com.elbelix.smartbra.vo.Callback.class, false) {

                    @Override
                    public void onSuccess(com.elbelix.smartbra.vo.Callback callback) {

                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });

        SmartBraApp.getApp().pushNetHandle(rh, root.getContext());
    }

    /**
     * 重置后台关心次数
     */
    private void cleanLove(CareImgView v) {
        if (v.getInfo() == null) return;

        RequestHandle rh = ApiUtils.cleanLove(PreferUtils.getUid(root.getContext()), v.getInfo().uId,
                new ResponseHandler<com.elbelix.smartbra.vo.Callback>(root.getContext(), com.elbelix.smartbra.vo.Callback.class, false) {
                    @Override
                    public void onSuccess(com.elbelix.smartbra.vo.Callback callback) {

                    }

                    @Override
                    public void onFailure(int statusCode) {

                    }
                });

        SmartBraApp.getApp().pushNetHandle(rh, root.getContext());
    }


    /**
     * Each run plays one animation and reposts itself 200 ms later while boomCount stays positive;
     * after the last one it clears isReleasingLove. Example: boomCount 3 plays at about 200, 400
     * and 600 ms.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            boomCount--;
            playOneBoom();
            if (boomCount > 0) {
                handler.postDelayed(runnable, 200);
            } else {
                isReleasingLove = false;
            }
        }
    };

    public void playAnimate() {
        isReleasingLove = true;
        // The first animation of a burst is also delayed by 200 ms.
        handler.postDelayed(runnable, 200);
    }
}
