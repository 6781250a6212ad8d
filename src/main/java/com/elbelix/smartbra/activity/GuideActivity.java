/*
 * Shows four full-screen guide images in a swipeable pager, then hands off to the next screen. The
 * page listener shows the enter button only on the last page. It also tracks the scroll state, so
 * dragging past the last page triggers the same hand-off. Both paths go through login(), which a
 * one-shot flag keeps from starting more than one screen, and which picks login, registration
 * completion or home from stored preferences.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.register.CompleteRegisterInfoActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.adapter.ViewpagerAdapter;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.widget.pageIndicator.CirclePageIndicator;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;

import java.util.ArrayList;

public class GuideActivity extends BaseTintActivity {
    private ViewPager viewPager; //viewPager的布局文件
    private CirclePageIndicator indicator; //ViewPager的 导航小黑点 布局文件
    private Button button;          //进入app按钮

    public static final String TAG = "GuideActivity";
    /**
     * Set by the first login() call; later calls from the button or an overscroll return at once,
     * so only one target screen is started.
     */
    private boolean isIntent = false;

    /**
     * Last state reported by onPageScrollStateChanged, read in onPageScrolled to tell a user drag
     * from other scrolling.
     */
    private int currentPageScrollStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores true for the open-first-time preference, the flag LaunchActivity reads before
        // routing here.
        PreferUtils.saveIsOpenFirstTime(this, true); //saveIsOpenFirstTime
        setContentView(R.layout.activity_guide);
        viewPager = (ViewPager) findViewById(R.id.view_pager);//ViewPager的 背景视图
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);//ViewPager的 导航小黑点布局文件
        button = (Button) findViewById(R.id.button);

        final ViewpagerAdapter pager = new ViewpagerAdapter<ImageView>(getImgViews());
        viewPager.setAdapter(pager);
        // With four pages, a limit of 4 on each side keeps every page view alive while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(true, new AccordionTransformer());
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A zero pixel offset on the last page (position 3 of 4) while still dragging
                // means the user is pulling past the end, which enters the app just like the
                // button.
                if (position == pager.getCount() - 1 && !isIntent && positionOffsetPixels == 0 &&
                        currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                    login();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last page shows the enter button; every other page hides it with GONE,
                // freeing its space.
                if (position + 1 == pager.getCount()) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                currentPageScrollStatus = state;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    //向ViewPager中添加视图
    private ArrayList<ImageView> getImgViews() {
        ArrayList<ImageView> views = new ArrayList<ImageView>();

        ImageView img1 = new ImageView(this);
        img1.setImageResource(R.mipmap.guide1);
        img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(img1);

        ImageView img2 = new ImageView(this);
        img2.setImageResource(R.mipmap.guide2);
        img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(img2);

        ImageView img3 = new ImageView(this);
        img3.setImageResource(R.mipmap.guide3);
        img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(img3);

        ImageView img4 = new ImageView(this);
        img4.setImageResource(R.mipmap.guide4);
        img4.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(img4);
        return views;
    }

    public void login() {
        if (isIntent) {
            return;
        }
        isIntent = true;

        // A uid of -1 leads to the login screen. Otherwise the gender check picks between home and
        // completing registration, and this screen finishes either way.
        if (PreferUtils.getUid(mContext) != -1) {
            // gender 1 or 2 means the registration info is complete
            if (PreferUtils.getGender(mContext) == 1 || PreferUtils.getGender(mContext) == 2) {
                startActivity(new Intent(mContext, HomeActivity.class));
            } else {
                startActivity(new Intent(mContext, CompleteRegisterInfoActivity.class));
            }
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

}
