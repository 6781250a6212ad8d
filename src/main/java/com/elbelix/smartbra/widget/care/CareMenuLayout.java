/*
 * Lays out a center avatar and seven satellite children on a circle around it, animates them
 * outward, and lets the user swap avatars by dragging one onto another. initial adds nine children
 * in a fixed order, and onLayout places each child by its child index, so reordering children is
 * how avatars change position. playRate drives a ValueAnimator whose listener updates mValue and
 * arg and requests layout, so each frame re-runs onLayout. Touches go through a GestureDetector
 * that starts a system drag on scroll or fling. The drag listener then swaps the source and target
 * children and reports the new center to OnMenuListener.
 */
package com.elbelix.smartbra.widget.care;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.GDebug;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;

import java.lang.ref.WeakReference;

public class CareMenuLayout extends RelativeLayout {
    public static final String TAG = "CareMenuLayout";
    private Context context;
    private CareImgView centerIcon;
    private ImageView bg;
    private View periodLayout;
    private View bithLayout;
    private CareImgView careOne;
    private CareImgView careTwo;
    private CareImgView careThree;
    private CareImgView careFour;
    private CareImgView careFive;

    private int menuSzie;
    private Animation enter;
    private Animation drop;

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // isDraged is set on ACTION_DRAG_STARTED and cleared on ACTION_DRAG_ENDED. While it is
            // set, touches bypass the gesture detector, so no second drag is started.
            if (!isDraged) {
                // The gesture callbacks carry no view, so the touched view is kept here for
                // onScroll and onFling to start the drag from.
                mDrapView = v;
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        break;
                }
            }
            return false;
        }

    };
    private GestureDetector mGestureDetector;//手势监听
    private View mDrapView;//拖拽view
    private boolean isDraged = false;//拖拽状态

    /**
     * 拖拽监听
     */
    private View.OnDragListener mOnDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The local state is the view passed to startDrag, that is, the avatar being dragged.
            // v is the view receiving this event, which is the drop target on ACTION_DROP.
            View imgView = (View) event.getLocalState();
            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                    isDraged = true;
                    GDebug.e(TAG, "ACTION_DRAG_STARTED");
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    GDebug.e(TAG, "ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    GDebug.e(TAG, "ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DROP://释放
                    // The dragged view replays the enter animation 100 ms after any drop,
                    // including a drop back onto itself.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgView.startAnimation(enter);
                        }
                    }, 100);
                    if (imgView == v) {
                        break;
                    }
                    // Tags hold the child index assigned in onLayout, so a swap relies on at least
                    // one layout pass having tagged both views.
                    int targetIndex = (int) v.getTag();
                    int sourceIndex = (int) imgView.getTag();
                    // Both views are removed before either is re-added, and the lower index is
                    // filled first so the higher index is still in range. Example: source 1 and
                    // target 5 leave seven children; v goes in at 1, then imgView at 5, so the two
                    // views have traded slots.
                    removeView(v);
                    removeView(imgView);
                    if (targetIndex > sourceIndex) {
                        addView(v, sourceIndex);
                        addView(imgView, targetIndex);
                    } else {
                        addView(imgView, targetIndex);
                        addView(v, sourceIndex);
                    }
                    // The next onLayout repositions both views by their new indexes and re-tags
                    // them.
                    requestLayout();
                    if (onMenuListener != null) {
                        // Index 1 is the center slot. The listener is called after every swap,
                        // even one between two outer slots where the center view is unchanged. The
                        // cast holds because only the six CareImgView children carry drag
                        // listeners, so index 1 only ever holds one of them.
                        onMenuListener.onNewCenter(((CareImgView) getChildAt(1)).getInfo());
                    }
                    GDebug.e(TAG, "ACTION_DROP --->" + " :" + getChildCount());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    isDraged = false;
                    break;

            }
            // Returning true on ACTION_DRAG_STARTED keeps each view receiving the later events of
            // the drag, ACTION_DROP included.
            return true;
        }
    };

    /**
     * Rotation in degrees that the satellites start from on the next run. playRate sets it before
     * starting the animator, and the update listener resets it to 0 when progress reaches 1.
     */
    private float tmpArg = 360;
    /**
     * 动画
     */

    private ValueAnimator animator;
    /**
     * arg is the current rotation offset in degrees and mValue the interpolated progress from 0 to
     * 1; onLayout reads both. mValue starts at 0, so until playRate runs, children 2 to 8 are laid
     * out with zero size at the center.
     */
    private float arg;
    float mValue;
    private int centerSize;//中心图标的大小
    private int periodSize;
    private int birthSize;
    private int midleSize;
    private int bigSize;
    private int smallSize;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame sets arg = tmpArg * (1 - mValue). With tmpArg 90 and mValue 0.5, the
            // satellites are 45 degrees short of their home angles, and at mValue 1 arg is 0.
            mValue = (float) animator.getAnimatedValue();
            arg = tmpArg - tmpArg * mValue;
            if (mValue == 1) {
                tmpArg = 0;
            }
            // Layout rather than only a redraw is requested because positions are computed in
            // onLayout.
            requestLayout();
        }
    };
    private OnMenuListener onMenuListener;

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    /**
     * The fields follow the view, not the slot, so after drag swaps setOne updates careOne
     * wherever it now sits. A null account or loginStatus 0 gives 60% alpha, and a null account
     * also gives no badge and an empty URL.
     */
    public void setOne(ConnectAccountInfo mConnectAccount) {
        careOne.setInfo(mConnectAccount);
        careOne.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        careOne.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(careOne, R.mipmap.she, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    public void setTwo(ConnectAccountInfo mConnectAccount) {
        careTwo.setInfo(mConnectAccount);
        careTwo.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        careTwo.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(careTwo, R.mipmap.she, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    public void setThree(ConnectAccountInfo mConnectAccount) {
        careThree.setInfo(mConnectAccount);
        careThree.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        careThree.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(careThree, R.mipmap.she, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    /**
     * Same steps as the satellite setters, but with R.mipmap.he as the image resource, matching
     * the center's initial image.
     */
    public void setCenter(ConnectAccountInfo mConnectAccount) {
        centerIcon.setInfo(mConnectAccount);
        centerIcon.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        centerIcon.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(centerIcon, R.mipmap.he, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    public void setFour(ConnectAccountInfo mConnectAccount) {
        careFour.setInfo(mConnectAccount);
        careFour.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        careFour.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(careFour, R.mipmap.she, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    public void setFive(ConnectAccountInfo mConnectAccount) {
        careFive.setInfo(mConnectAccount);
        careFive.showRedMarker(mConnectAccount != null ? mConnectAccount.loveCount : 0);
        careFive.setAlpha(mConnectAccount == null || mConnectAccount.loginStatus == 0 ? 0.6f : 1);
        ImageUtils.displayImage(careFive, R.mipmap.she, mConnectAccount == null ? "" : mConnectAccount.headerurl);
    }

    /**
     * Returns all six avatars to the null-account state: no badge, 60% alpha and an empty URL.
     */
    public void flushImg() {
        setCenter(null);
        setOne(null);
        setTwo(null);
        setThree(null);
        setFour(null);
        setFive(null);
    }

    /**
     * Called after each drag swap with the account of the view now at child index 1.
     */
    public interface OnMenuListener {
        void onNewCenter(ConnectAccountInfo mConnectAccount);
    }

    /**
     * 拖拽阴影，大小与被拖拽的view相同，触点位于中心。
     */
    private class MyDragShadowBuilder extends DragShadowBuilder {

        /**
         * If the view has been collected, onProvideShadowMetrics leaves size and touch unset.
         */
        private final WeakReference<View> mView;

        /**
         * Constructs a shadow image builder based on a View. By default, the
         * resulting drag shadow will have the same appearance and dimensions
         * as the View, with the touch point over the center of the View.
         *
         */
        public MyDragShadowBuilder(View view) {
            super(view);
            mView = new WeakReference<View>(view);
        }

        // Defines a callback that draws the drag shadow in a Canvas that the
        // system constructs
        // from the dimensions passed to onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas) {
            super.onDrawShadow(canvas);
        }

        // Defines a callback that sends the drag shadow dimensions and touch
        // point back to the system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            View v = mView.get();
            if (v != null) {
                // Example: a 150 x 150 px view gives a 150 x 150 shadow with the touch point at
                // (75, 75).
                size.set((int) (v.getWidth() * 1.0f), (int) (v.getHeight() * 1.0f));
                touch.set(size.x / 2, size.y / 2);
            }
        }
    }

    private class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here makes GestureDetector.onTouchEvent report ACTION_DOWN as
            // unhandled, so onTouch returns false for it.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The touched view is the local state that onDrag reads back; the isDraged check stops
            // a second drag from starting while one is active.
            if (!isDraged) {
                ClipData data = ClipData.newPlainText("", "");
                MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
                mDrapView.startDrag(data, shadowBuilder, mDrapView, 0);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Same drag start as onScroll, so a quick fling also begins a drag.
            if (!isDraged) {
                ClipData data = ClipData.newPlainText("", "");
                MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(mDrapView);
                GDebug.e(TAG, "onTouch mDrapView: " + mDrapView);
                mDrapView.startDrag(data, shadowBuilder, mDrapView, 0);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

    }

    public CareMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    public CareMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public CareMenuLayout(Context context) {
        super(context);
        initial(context);
    }

    private void initial(Context context) {
        this.context = context;
        // This animation is replayed on the dragged view after each drop.
        enter = AnimationUtils.loadAnimation(getContext(), R.anim.normal_to_small);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size into options without allocating pixels;
        // only outWidth is used.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeResource(getResources(), R.mipmap.shade, options);
        menuSzie = (int) (options.outWidth * getResources().getDisplayMetrics().density);

        // Inflated with no parent, so each view gets default layout params when added below;
        // onLayout sets its bounds anyway.
        periodLayout = View.inflate(context, R.layout.care_menu_period, null);
        bithLayout = View.inflate(context, R.layout.care_menu_birthday_notify, null);
        bg = new ImageView(context);
        centerIcon = (CareImgView) View.inflate(context, R.layout.care_center, null);
        careOne = (CareImgView) View.inflate(context, R.layout.one_img, null);
        careTwo = (CareImgView) View.inflate(context, R.layout.two_img, null);
        careThree = (CareImgView) View.inflate(context, R.layout.three_img, null);
        careFour = (CareImgView) View.inflate(context, R.layout.four_img, null);
        careFive = (CareImgView) View.inflate(context, R.layout.five_img, null);
        centerIcon.setImageResource(R.mipmap.he);
        bg.setImageResource(R.mipmap.shade);
        careOne.setImageResource(R.mipmap.she);
        careTwo.setImageResource(R.mipmap.she);
        careThree.setImageResource(R.mipmap.she);
        careFour.setImageResource(R.mipmap.she);
        careFive.setImageResource(R.mipmap.she);
        // 90 dp: density 2.75 gives 247 px.
        centerSize = (int) (Utils.getDensity(context) * 90);
        // Satellite sizes in pixels; onLayout uses half of each as the extent around the child's
        // center, scaled by mValue.
        periodSize = Utils.dip2px(context, 55f);
        birthSize = Utils.dip2px(context, 55f);
        midleSize = Utils.dip2px(context, 41f);
        bigSize = Utils.dip2px(context, 57f);
        smallSize = Utils.dip2px(context, 31f);

        // Progress runs from 0 to 1 over 1000 ms with acceleration, so the satellites start slowly
        // and speed up as they move out.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animatorUpdateListener);
        mGestureDetector = new GestureDetector(context, new DrapGestureListener());

        // The add order fixes the indexes onLayout relies on: 0 bg, 1 center, 2 period, 3
        // birthday, and 4 to 8 for careOne to careFive. Only the six avatars get drag listeners,
        // so bg, period and birthday keep their indexes.
        addView(bg);
        addView(centerIcon);
        addView(periodLayout);
        addView(bithLayout);
        addView(careOne);
        addView(careTwo);
        addView(careThree);
        addView(careFour);
        addView(careFive);
        bindDrapListener(centerIcon);
        bindDrapListener(careOne);
        bindDrapListener(careTwo);
        bindDrapListener(careThree);
        bindDrapListener(careFour);
        bindDrapListener(careFive);
    }

    private void bindDrapListener(View view) {
        view.setOnTouchListener(mOnTouchListener);
        view.setOnDragListener(mOnDragListener);
    }

    /**
     * Calls made while the animation runs are ignored. arg is the rotation in degrees that the
     * satellites start from before sweeping to their home angles.
     */
    public void playRate(int arg) {
        if (animator.isRunning()) {
            return;
        }
        tmpArg = arg;
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout places every child first; bg at index 0 keeps that placement, while
        // indexes 1 to 8 are overridden below.
        super.onLayout(changed, l, t, r, b);
        // circleSize is half the measured width, and satellites sit at 0.75 or 0.72 of it from the
        // center once mValue is 1.
        int circleSize = getMeasuredWidth() / 2;
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Each slot is tagged with its index here, which the drag listener reads to swap
            // slots.
            if (i == 1) {
                child.setTag(1);
                child.layout(centerX - centerSize / 2,
                        centerY - centerSize / 2,
                        centerX + centerSize / 2,
                        centerY + centerSize / 2);
            }
            if (i == 2) {
                // Angles are in degrees in screen coordinates where y grows downward, so 90 is
                // straight below the center and larger angles turn clockwise. Subtracting arg
                // starts the child arg degrees counter-clockwise of home. Example: width 1000,
                // mValue 1 and arg 0 give radius 375 at 245 degrees, about (-158, -340) from the
                // center, up and to the left.
                int cX = (int) (centerX + (mValue * 0.75 * circleSize) * Math.cos((245 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.75 * circleSize) * Math.sin((245 - arg) * Math.PI / 180));
                child.setTag(2);
                // The half-size is halved as an integer, then scaled. periodSize 151 at mValue 0.5
                // gives 75 * 0.5 = 37.5, truncated to 37, so the box is 74 px wide.
                child.layout(cX - (int) (periodSize / 2 * mValue),
                        cY - (int) (periodSize / 2 * mValue),
                        cX + (int) (periodSize / 2 * mValue),
                        cY + (int) (periodSize / 2 * mValue));

            } else if (i == 3) {
                int cX = (int) (centerX + (mValue * 0.75 * circleSize) * Math.cos((295 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.75 * circleSize) * Math.sin((295 - arg) * Math.PI / 180));
                child.setTag(3);
                child.layout(cX - (int) (birthSize / 2 * mValue),
                        cY - (int) (birthSize / 2 * mValue),
                        cX + (int) (birthSize / 2 * mValue),
                        cY + (int) (birthSize / 2 * mValue));
            } else if (i == 4) {
                int cX = (int) (centerX + (mValue * 0.72 * circleSize) * Math.cos((155 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.72 * circleSize) * Math.sin((155 - arg) * Math.PI / 180));
                child.setTag(4);
                child.layout(cX - (int) (smallSize / 2 * mValue),
                        cY - (int) (smallSize / 2 * mValue),
                        cX + (int) (smallSize / 2 * mValue),
                        cY + (int) (smallSize / 2 * mValue));
            } else if (i == 5) {
                int cX = (int) (centerX + (mValue * 0.72 * circleSize) * Math.cos((125 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.72 * circleSize) * Math.sin((125 - arg) * Math.PI / 180));
                child.setTag(5);
                child.layout(cX - (int) (midleSize / 2 * mValue),
                        cY - (int) (midleSize / 2 * mValue),
                        cX + (int) (midleSize / 2 * mValue),
                        cY + (int) (midleSize / 2 * mValue));
            } else if (i == 6) {
                // Example: width 1000, mValue 1 and arg 0 give radius 360 at 90 degrees, so this
                // child sits 360 px straight below the center.
                int cX = (int) (centerX + (mValue * 0.72 * circleSize) * Math.cos((90 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.72 * circleSize) * Math.sin((90 - arg) * Math.PI / 180));
                child.setTag(6);
                child.layout(cX - (int) (bigSize / 2 * mValue),
                        cY - (int) (bigSize / 2 * mValue),
                        cX + (int) (bigSize / 2 * mValue),
                        cY + (int) (bigSize / 2 * mValue));
            } else if (i == 7) {
                int cX = (int) (centerX + (mValue * 0.72 * circleSize) * Math.cos((55 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.72 * circleSize) * Math.sin((55 - arg) * Math.PI / 180));
                child.setTag(7);
                child.layout(cX - (int) (midleSize / 2 * mValue),
                        cY - (int) (midleSize / 2 * mValue),
                        cX + (int) (midleSize / 2 * mValue),
                        cY + (int) (midleSize / 2 * mValue));
            } else if (i == 8) {
                int cX = (int) (centerX + (mValue * 0.72 * circleSize) * Math.cos((25 - arg) * Math.PI / 180));
                int cY = (int) (centerY + (mValue * 0.72 * circleSize) * Math.sin((25 - arg) * Math.PI / 180));
                child.setTag(8);
                child.layout(cX - (int) (smallSize / 2 * mValue),
                        cY - (int) (smallSize / 2 * mValue),
                        cX + (int) (smallSize / 2 * mValue),
                        cY + (int) (smallSize / 2 * mValue));
            }
        }
    }
}
