package com.elbelix.smartbra.camera;

/**
 * 头像来源选择回调：160 相册，161 拍照
 */
public interface UserInfoCallBack {

    void refreshUserPortrait(int type);
}
