package com.elbelix.smartbra.activity.base;

import android.support.v4.app.FragmentActivity;

/**
 * Root of every activity: a support FragmentActivity, so screens get the support fragment manager
 * and the support permission/result callbacks.
 */
public class BaseSDKActivity extends FragmentActivity {
}
