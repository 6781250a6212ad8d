/*
 * Request parameters that always start with the stored user id under uId.
 */
package com.elbelix.smartbra.net;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.utils.PreferUtils;
import com.loopj.android.http.RequestParams;

public class NetParams extends RequestParams {

    public NetParams() {
        put("uId", PreferUtils.getUid(SmartBraApp.getApp()));
    }
}
