/*
 * Login payload with profile fields; isComplete is a boolean here but an int in UserInfo.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * 登录对象
 */
public class LoginBody {

    public String phone;

    public String nickName;
    public String headerurl;
    public int sex;
    public boolean isComplete;
    public int uId;//用户id
}
