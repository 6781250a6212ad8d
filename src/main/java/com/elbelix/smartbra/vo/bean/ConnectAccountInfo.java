/*
 * Plain record for one related account; ConnectAccountBodys keeps a list of these in relates.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * 关联帐号
 */
public class ConnectAccountInfo {


    public int uId;
    public int loveCount;
    public int loginStatus;
    public String nickName;//昵称
    public String headerurl;//头像地址
    public String phone;
    public int sex;
}
