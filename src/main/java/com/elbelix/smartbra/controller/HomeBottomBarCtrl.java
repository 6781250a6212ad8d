/*
 * Drives a four-tab bottom bar. The constructor finds the bar, a marker view and four tab views,
 * and registers itself as the click listener for each tab. A tap goes to onClick, which drops it
 * while the HomeActivity is refreshing and otherwise calls selectedItem. selectedItem restyles the
 * new and previous tabs, remembers the choice in priSelectedPos and notifies the optional
 * OnHomeTabClickListener. Tab indexes 0 to 3 address mItems and both drawable arrays in the same
 * order.
 */
package com.elbelix.smartbra.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.base.BaseTintActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeBottomBarCtrl implements View.OnClickListener {

    private BaseTintActivity mContext;
    /**
     * Index of the highlighted tab. The value -1 means no tab is highlighted yet, and
     * configNormalItem treats it as nothing to reset.
     */
    private int priSelectedPos = -1;
    private int[] selectedDrawable;
    private int[] normalDrawable;
    private List<View> mItems;
    private View redLayout;
    private View bottomBar;

    public HomeBottomBarCtrl(BaseTintActivity context) {
        this.mContext = context;

        // Both arrays run parallel to mItems: entry i is the icon for tab i when it is selected or
        // not selected.
        selectedDrawable = new int[]{R.drawable.click_0, R.mipmap.icon_care_checked,
                R.mipmap.icon_health_checked, R.mipmap.icon_mine_checked};
        normalDrawable = new int[]{R.drawable.click_1, R.mipmap.icon_care_normal,
                R.mipmap.icon_health_normal, R.mipmap.icon_mine_normal};

        mItems = new ArrayList<>();
        bottomBar = context.findViewById(R.id.bottom_bar);
        redLayout = context.findViewById(R.id.red_marker_layout);
        // The order of these adds fixes the tab indexes used everywhere else: massage is 0, care
        // 1, health 2 and mine 3.
        mItems.add(context.findViewById(R.id.tab_massage));
        mItems.add(context.findViewById(R.id.tab_care));
        mItems.add(context.findViewById(R.id.tab_health));
        mItems.add(context.findViewById(R.id.tab_mine));
        for (View view : mItems) {
            view.setOnClickListener(this);
        }
    }

    private OnHomeTabClickListener mTabClickListener;

    public void setTabClickListener(OnHomeTabClickListener clickListener) {
        this.mTabClickListener = clickListener;
    }

    public interface OnHomeTabClickListener {
        void onClickTab(int pos);
    }

    public void selectedItem(int pos) {
        // Selecting the current tab again does nothing, so the listener only fires when the
        // selection changes.
        if (pos == priSelectedPos) {
            return;
        }
        // Example: with tab 2 highlighted, selectedItem(0) turns tab 0 red, turns tab 2 white,
        // stores 0 and then calls onClickTab(0). On the very first call the reset is skipped
        // because priSelectedPos is -1.
        configSelectedItem(pos);
        configNormalItem(priSelectedPos);
        priSelectedPos = pos;
        if (mTabClickListener != null) {
            mTabClickListener.onClickTab(pos);
        }
    }

    public void configSelectedItem(int pos) {
        View view = mItems.get(pos);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.red_color));
            Drawable drawable = mContext.getResources().getDrawable(selectedDrawable[pos]);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the icon's
            // minimum size is applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(null, drawable, null, null);
        }
    }

    public void configNormalItem(int pos) {
        if (pos == -1) {
            return;
        }
        View view = mItems.get(pos);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.white));
            Drawable drawable = mContext.getResources().getDrawable(normalDrawable[pos]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(null, drawable, null, null);
        }
    }

    public void showCareRedMarker() {
        redLayout.setVisibility(View.VISIBLE);
        // The marker is made visible and animated here; nothing in this class hides it again.
        redLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.tab_top_marker_anim));
    }

    @Override
    public void onClick(View view) {
        // The context is cast to HomeActivity, so this controller must be built on one. Taps are
        // ignored while that activity reports it is refreshing.
        if (((HomeActivity) mContext).isRefreshing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tab_massage:
                selectedItem(0);
                bottomBar.setBackgroundResource(R.color.half_transparent);
                break;
            case R.id.tab_care:
                selectedItem(1);
                bottomBar.setBackgroundResource(R.color.half_transparent);
                break;
            case R.id.tab_health:
                selectedItem(2);
                // The health tab gets its own bar background and the other tabs a half-transparent
                // one. The background is set even when the tapped tab was already selected.
                bottomBar.setBackgroundResource(R.color.heath_bg_start_color);
                break;
            case R.id.tab_mine:
                selectedItem(3);
                bottomBar.setBackgroundResource(R.color.half_transparent);
                break;
        }
    }
}
