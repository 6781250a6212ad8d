/*
 * Process-wide singleton that groups loopj RequestHandles by the activity class that started them,
 * so an activity's requests can be cancelled together. push files a handle under its class, and
 * cancelHandles cancels that class's handles and drops its entry. flush cancels every request on
 * the shared ApiUtils client without touching the map. Only getInstance is synchronized.
 */
package com.elbelix.smartbra.net;

import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HandleManager {
    private static HandleManager handleManager;

    /**
     * Lazily creates the single instance; synchronized so that two threads cannot each create one.
     */
    public static synchronized HandleManager getInstance() {
        if (handleManager == null) {
            handleManager = new HandleManager();
        }
        return handleManager;
    }

    private HandleManager() {
        handleMap = new HashMap<Class<? extends BaseTintActivity>, ArrayList<RequestHandle>>();
    }

    private HashMap<Class<? extends BaseTintActivity>, ArrayList<RequestHandle>> handleMap;

    /**
     * Appends to the class's list or starts a new one; the same handle may be added twice, and
     * every key is logged afterwards.
     */
    public void push(RequestHandle requestHandle, Class<? extends BaseTintActivity> token) {
        if (handleMap.containsKey(token)) {
            handleMap.get(token).add(requestHandle);
            DebugLog.e("add to exist list: " + token.getSimpleName());
        } else {
            DebugLog.e("push-->" + token.getSimpleName());
            ArrayList<RequestHandle> list = new ArrayList<RequestHandle>();
            list.add(requestHandle);
            handleMap.put(token, list);
        }
        Iterator<Class<? extends BaseTintActivity>> iterator = handleMap.keySet().iterator();
        while (iterator.hasNext()) {
            DebugLog.e("push:" + iterator.next().toString());
        }
    }

    /**
     * Stale handles stay in handleMap until cancelHandles runs for their class.
     */
    public void flush() {
        ApiUtils.getClient().cancelAllRequests(true);
    }

    /**
     * An unknown class does nothing; null or already cancelled handles are skipped, and the key is
     * removed so the next push starts a fresh list.
     */
    public void cancelHandles(Class<? extends BaseTintActivity> token) {
        ArrayList<RequestHandle> requestHandles = handleMap.get(token);
        if (requestHandles != null) {
            for (RequestHandle h : requestHandles) {
                if (h != null && !h.isCancelled()) {
                    h.cancel(true);
                }
            }
            handleMap.remove(token);
        }
    }
}
