/*
 * Holds one static LiteOrm instance for the smartbra.db database and answers lookups on bound
 * devices. init must run before any query, because every lookup uses mLiteOrm directly.
 */
package com.elbelix.smartbra.database;

import android.content.Context;
import android.text.TextUtils;

import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.vo.bean.BoundDeviceInfo;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;

public class OrmSqliteHelper {

    public static LiteOrm mLiteOrm;

    public static void init(Context context) {
        DataBaseConfig config = new DataBaseConfig(context, "smartbra.db");
        config.debugged = false; // no debug log
        config.dbVersion = 1; // set database version
        config.onUpdateListener = null; // set database update listener
        mLiteOrm = LiteOrm.newSingleInstance(config); // single instance mode
    }

    public static LiteOrm getInstance() {
        return mLiteOrm;
    }

    public static boolean isMyDevice(String mac) {
        // A null or empty address counts as not bound, and no query is made.
        if (TextUtils.isEmpty(mac))
            return false;
        // Colons are removed before matching, so 12:34:56:78:9A:BC is looked up as 123456789ABC.
        // Stored mac values must therefore use the colon-free form.
        QueryBuilder builder = new QueryBuilder(BoundDeviceInfo.class).whereEquals("mac", mac.replace(":", ""));
        ArrayList<BoundDeviceInfo> list = mLiteOrm.query(builder);
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static BoundDeviceInfo getBondDeviceInfo(String mac) {
        if (TextUtils.isEmpty(mac))
            return null;
        QueryBuilder builder = new QueryBuilder(BoundDeviceInfo.class).whereEquals("mac", mac.replace(":", ""));
        ArrayList<BoundDeviceInfo> list = mLiteOrm.query(builder);
        if (list == null || list.size() == 0) {
            return null;
        } else {
            // When several rows share the address, the first row returned is used.
            return list.get(0);
        }

    }

    public static ArrayList<BoundDeviceInfo> getMyDeviceList(int uId) {
        // Returns every bound device whose uId matches and logs how many were found.
        QueryBuilder builder = new QueryBuilder(BoundDeviceInfo.class).whereEquals("uId", uId);
        ArrayList<BoundDeviceInfo> list = mLiteOrm.query(builder);
        DebugLog.e("BoundDevice size(): " + list.size());
        return list;
    }


}
