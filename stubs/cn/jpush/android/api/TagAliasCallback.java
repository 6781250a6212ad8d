/*
 * Stand-in for the JPush Android SDK's TagAliasCallback (cn.jpush.android.api), which no registry
 * serves: the result of JPushInterface.setAliasAndTags (code 0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
