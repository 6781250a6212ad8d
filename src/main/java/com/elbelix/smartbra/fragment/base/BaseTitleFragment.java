package com.elbelix.smartbra.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.loopj.android.http.RequestHandle;

/**
 * Root of every fragment. mContext is the host activity, set as soon as the fragment is attached.
 */
public class BaseTitleFragment extends Fragment {

    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    /**
     * Registers the request under the host activity's class, so it is cancelled when that
     * activity is destroyed.
     */
    public void pushHandle(RequestHandle handle) {
        SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
    }
}
