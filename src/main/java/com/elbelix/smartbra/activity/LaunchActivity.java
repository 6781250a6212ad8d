/*
 * Splash screen that plays a background animation while it tries to fetch today's advertisement,
 * then routes on when the animation ends. The fetch and the animation run side by side. The
 * routing reads isLoadAdvDone at that moment, so the advertisement screen is chosen only if its
 * image finished loading first. Stored preferences decide between the guide, login, advertisement
 * and home screens, and back presses are ignored meanwhile.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.AdvInfo;
import com.elbelix.smartbra.vo.bodys.AdvResult;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * 启动界面
 */

public class LaunchActivity extends BaseTintActivity {

    private View bg;
    private Animation animation;
    /**
     * Advertisement from a successful fetch, passed on to AdvActivity; null until the response
     * arrives.
     */
    private AdvInfo advInfo;
    /**
     * Set only when the advertisement image loads into a non-null bitmap; a failed request or
     * image load leaves it false, which leads to the home screen instead.
     */
    private boolean isLoadAdvDone = false;
    private boolean isPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        bg = findViewById(R.id.black_bg);
        animation = AnimationUtils.loadAnimation(this, R.anim.launch_bg_animate);
        // Both calls return at once; the request completes asynchronously while the animation
        // plays.
        getTodayAdv();
        jumpToSpecify();
    }

    private void getTodayAdv() {
        // Without a network no request is made, and the launch continues without an advertisement.
        if (!Utils.isNetworkAvailable(this)) {
            return;
        }

        Log.e("444", "did:" + PreferUtils.getString(mContext, "bind_device_code"));

        RequestHandle requestHandle = ApiUtils.getTodayAdv(PreferUtils.getString(mContext, "bind_device_code"), new ResponseHandler<AdvResult>(this, AdvResult.class, false) {
            @Override
            public void onSuccess(AdvResult response) {
                advInfo = response.bodys;
                DisplayImageOptions option = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();
                Log.e("444", "img:" + advInfo.advImg);
                // Loads at the app's stored screen size with memory and disk caching; only the
                // success flag is kept, not the bitmap.
                ImageSize targetSize = new ImageSize(SmartBraApp.getApp().WIDTH, SmartBraApp.getApp().HEIGHT);
                ImageLoader.getInstance().loadImage(advInfo.advImg, targetSize, option, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            isLoadAdvDone = true;
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }

            @Override
            public void onFailure(int error) {
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, LaunchActivity.class);
    }

    // 跳转到指定的界面
    private void jumpToSpecify() {
        bg.startAnimation(animation);
        // All routing happens in onAnimationEnd, so the animation's length sets how long the
        // splash shows.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the first-time flag is set, the guide follows. Otherwise a uid of -1 or a
                // gender other than 1 or 2 goes to login. Gender 1 or 2 goes to the advertisement
                // if its image loaded, else home. Every branch finishes this screen.
                if (!PreferUtils.getIsOpenFirstTime(mContext)) {
                    if (PreferUtils.getUid(mContext) != -1) {
                        if (PreferUtils.getGender(mContext) == 1
                                || PreferUtils.getGender(mContext) == 2) {
                            if (isLoadAdvDone) {
                                Intent intent = new Intent(mContext, AdvActivity.class);
                                intent.putExtra("extra_adv_info", advInfo);
                                startActivity(intent);
                                finish();
                            } else {
                                startActivity(new Intent(mContext, HomeActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                        finish();
                    }
                } else {
                    startActivity(new Intent(LaunchActivity.this, GuideActivity.class));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (bg != null) {
            bg.clearAnimation();
        }
        super.onDestroy();
    }

    /**
     * Left empty, so back is ignored; the splash leaves only through the animation-end routing.
     */
    @Override
    public void onBackPressed() {

    }
}
