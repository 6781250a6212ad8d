/*
 * Supplies a shared title bar for activities: onCreate inflates activity_base_title and binds its
 * title, left and right image and text views, header icon and background image. Content goes
 * either into rootView or behind it in frame, and public setters change the bar's text, images,
 * visibility and click listeners. rootView gets top padding equal to the status bar height so it
 * clears the translucent status bar. A one-shot pre-draw listener reports the title bar's measured
 * height. The left image closes the activity with a slide-out animation.
 */
package com.elbelix.smartbra.activity.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.Utils;

public class BaseTitleActivity extends BaseDialogActivity implements View.OnClickListener{

    private LinearLayout rootView;
    public static final String TAG = "BaseTitleActivity";
    private ImageView leftImg;
    private TextView leftText;
    private TextView rightText;
    private ImageView rightImg;
    private TextView title;
    private ImageView headerIcon;
    private View titleLayout;
    /**
     * Measured height of the title bar; it stays 0 until the first pre-draw pass reports it.
     */
    private int titleLayoutHeight = 0;
    private ImageView bgImage;
    private FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because init reads tintManager, which a superclass
        // creates during onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        init();
    }
    public void setBgImage(@DrawableRes int res){
        bgImage.setImageResource(res);
    }
    public void setTitleBg(@ColorRes int res){
        titleLayout.setBackgroundResource(res);
    }

    private void init(){
        frame = (FrameLayout) findViewById(R.id.frame);
        rootView = (LinearLayout) findViewById(R.id.root_view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(lp);
        leftImg = (ImageView) findViewById(R.id.left_img);
        rightImg = (ImageView) findViewById(R.id.right_img);
        title = (TextView) findViewById(R.id.title);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        headerIcon = (ImageView) findViewById(R.id.left_circle_img);
        titleLayout = findViewById(R.id.title_layout);
        bgImage = (ImageView) findViewById(R.id.bg_img);
        // Only leftImg gets this activity as its listener here; the other views get theirs through
        // the setters.
        leftImg.setOnClickListener(this);

        int topBarPaddingTop = 0;
        // With no manager, or before KitKat, the status bar is not translucent, so no padding is
        // added.
        if(tintManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            topBarPaddingTop = tintManager.getConfig().getStatusBarHeight();
        }
        DebugLog.e("topBarPaddingTop: "+topBarPaddingTop);
        rootView.setPadding(0,topBarPaddingTop,0,0);

        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override public boolean onPreDraw() {
                // Removed on the first call so the height is reported only once; returning false
                // cancels this draw pass, and the next pass draws normally.
                titleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                onTitleLayoutDetected(titleLayout.getHeight());
                return false;
            }
        });
    }

    public void setTitleBarVisible(int visible){
        titleLayout.setVisibility(visible);
    }


    /**
     * Public so subclasses can override it to react to the title bar height.
     */
    public void onTitleLayoutDetected(final int layoutHeight){
        titleLayoutHeight = layoutHeight;
    }

    public void setTitleLayoutMarginTop(int top){
        // Sets padding to top only, and zero on the other three sides.
        titleLayout.setPadding(0,top,0,0);
    }


    public void setContentViewWithTop(int layoutId){
        // Inflated without a parent and appended after rootView's existing children.
        View contentView = View.inflate(this, layoutId, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView,lp);
    }

    public void setContentWithTransferTop(int layoutId){
        View contentView = View.inflate(this, layoutId, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the view the first child of frame, so it is drawn beneath later children
        // such as rootView.
        frame.addView(contentView,0,lp);
    }

    public void setRightImgClickListener(View.OnClickListener listener){
        rightImg.setOnClickListener(listener);
    }

    public void setRightText(String txt){
        rightText.setText(txt);
    }

    public void setRightTextClickListener(View.OnClickListener listener){
        rightText.setOnClickListener(listener);
    }

    public void setRightTextColor(@ColorRes int color){
        // color is a resource id, resolved to a color value before it is applied.
        rightText.setTextColor(getResources().getColor(color));
    }

    public void setLeftCircleImgEnable(int visible){
        headerIcon.setVisibility(visible);
    }

    public void setLeftTextEnable(int visible){
        leftText.setVisibility(visible);
    }
    public void setRightTextEnable(int visible){
        rightText.setVisibility(visible);
    }
    public void setRightImgEnable(int visible){
        rightImg.setVisibility(visible);
    }
    public void setLeftImgEnable(int visible){
        leftImg.setVisibility(visible);
    }
    public void setCicleImgClickListener(View.OnClickListener listener){
        headerIcon.setOnClickListener(listener);
    }

    public void setTitleText(String txt){
        title.setText(txt);
    }

    public void setTitleTextEnable(int visible){
        title.setVisibility(visible);
    }

    public void setRightImgRes(@DrawableRes int res){
        rightImg.setImageResource(res);
    }
    public void setLeftImgRes(@DrawableRes int res){
        leftImg.setImageResource(res);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img) {
            // Hides the keyboard before finishing; the slide-out animation set after finish
            // replaces the default exit transition.
            Utils.collapseSoftInputMethod(this);
            finish();
            overridePendingTransition(0, R.anim.base_slide_right_out);
        } else if (id == R.id.right_text) {
            // Reached only if this activity is set as the right text's listener; it just hides the
            // keyboard.
            Utils.collapseSoftInputMethod(this);
        }
    }
}
