/*
 * Chooses which of two bottom bars the home screen shows, based on the gender value saved in
 * preferences.
 */
package com.elbelix.smartbra.controller;

import android.view.View;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.utils.PreferUtils;

/**
 * 为妻子和为丈夫的主界面控制器
 */

public class HomeUICtrl {

    private HomeActivity homeActivity;

    public HomeUICtrl(HomeActivity context) {
        this.homeActivity = context;
    }

    public void enable() {
        // A stored value of 2 shows bottom_bar and hides husband_bottom_bar; any other value does
        // the reverse, so exactly one bar stays visible.
        if (PreferUtils.getGender(homeActivity) == 2) {
            homeActivity.findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            homeActivity.findViewById(R.id.husband_bottom_bar).setVisibility(View.GONE);

        } else {
            homeActivity.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            homeActivity.findViewById(R.id.husband_bottom_bar).setVisibility(View.VISIBLE);
        }

    }
}
