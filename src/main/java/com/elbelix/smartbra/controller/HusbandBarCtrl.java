/*
 * Drives a three-tab bottom bar the same way HomeBottomBarCtrl drives its four tabs, but with blue
 * text for the selected tab. The constructor registers itself as the click listener for each tab.
 * onClick, unless the HomeActivity is refreshing, calls selectedItem and then sets the bar
 * background. selectedItem restyles the new and old tabs, records the index in priSelectedPos and
 * notifies the optional OnHusbandTabClickListener.
 */
package com.elbelix.smartbra.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.base.BaseTintActivity;

import java.util.ArrayList;
import java.util.List;

public class HusbandBarCtrl implements View.OnClickListener {

    private BaseTintActivity mContext;
    private List<View> mItems;
    /**
     * Stays -1 until the first selection, so the first call has no previous tab to restore.
     */
    private int priSelectedPos = -1;
    private OnHusbandTabClickListener mTabClickListener;
    private int[] selectedDrawable;
    private int[] normalDrawable;
    private View bottomBar;

    public HusbandBarCtrl(BaseTintActivity context) {
        mContext = context;

        // Runs parallel to mItems: index 0 is the massage tab, 1 health and 2 mine.
        selectedDrawable = new int[]{R.mipmap.icon_husband_intelligent_checked,
                R.mipmap.icon_husband_health_checked, R.mipmap.icon_husband_mine_checked};
        normalDrawable = new int[]{R.mipmap.icon_intelligent_normal,
                R.mipmap.icon_health_normal, R.mipmap.icon_mine_normal};
        mItems = new ArrayList<>();

        bottomBar = context.findViewById(R.id.husband_bottom_bar);
        mItems.add(context.findViewById(R.id.tab_husband_massage));
        mItems.add(context.findViewById(R.id.tab_husband_health));
        mItems.add(context.findViewById(R.id.tab_husband_mine));
        for (View view : mItems) {
            view.setOnClickListener(this);
        }
    }


    public void setTabClickListener(OnHusbandTabClickListener clickListener) {
        this.mTabClickListener = clickListener;
    }

    public interface OnHusbandTabClickListener {
        void onClickTab(int pos);
    }

    public void selectedItem(int pos) {
        // Selecting the same index again returns before any restyling or callback.
        if (pos == priSelectedPos) return;
        configSelectedItem(pos);
        // Example: selectedItem(1) after 0 highlights health, resets massage to white text and its
        // normal icon, then reports 1 to the listener.
        configNormalItem(priSelectedPos);
        priSelectedPos = pos;
        if (mTabClickListener != null) {
            mTabClickListener.onClickTab(pos);
        }
    }

    public void configSelectedItem(int pos) {
        View view = mItems.get(pos);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.blue_color));
            Drawable drawable = mContext.getResources().getDrawable(selectedDrawable[pos]);
            // setCompoundDrawables needs these bounds to draw the icon at its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(null, drawable, null, null);
        }
    }

    public void configNormalItem(int pos) {
        if (pos == -1) return;
        View view = mItems.get(pos);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(mContext.getResources().getColor(R.color.white));
            Drawable drawable = mContext.getResources().getDrawable(normalDrawable[pos]);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            ((TextView) view).setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public void onClick(View view) {
        // The context must be a HomeActivity for this cast, and taps are ignored while it is
        // refreshing.
        if (((HomeActivity) mContext).isRefreshing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tab_husband_massage:
                selectedItem(0);
                bottomBar.setBackgroundResource(R.color.half_transparent);
                break;
            case R.id.tab_husband_health:
                selectedItem(1);
                // Health gets a distinct background color; the other two tabs share the
                // half-transparent one.
                bottomBar.setBackgroundResource(R.color.heath_bg_start_color);
                break;
            case R.id.tab_husband_mine:
                selectedItem(2);
                bottomBar.setBackgroundResource(R.color.half_transparent);
                break;
        }
    }

}
