/*
 * User profile record whose toString prints all thirteen fields in an order that differs from
 * their declaration, quoting Strings and printing ints bare. Some values that other types keep as
 * booleans are ints here.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * 用户信息对象
 */
public class UserInfo {
    /**
     * userName: 用户名称
     * sex : 0未设置 1女 2男
     * age:年龄
     * phone：用户手机
     * email：用户邮箱
     * address：地址
     * headerUrl : 用户头像（存自己服务器的图片id）
     */
    public String birthday;//生日
    public String email;//邮箱
    /**
     * Held as an int, so test it against a number here, whereas LoginBody's boolean isComplete is
     * tested directly.
     */
    public int isComplete;
    public String headerUrl;//头像
    public String address;//地址
    public int sex;
    public String phone;//手机号
    public String userName;//用户名
    public String nickName;//昵称
    public int uId;
    public int age;//年龄
    public int updateSex;
    public String signature;//签名

    @Override
    public String toString() {
        return "UserInfo{" +
                "birthday='" + birthday + '\'' +
                ", isComplete=" + isComplete +
                ", headerUrl='" + headerUrl + '\'' +
                ", sex=" + sex +
                ", phone='" + phone + '\'' +
                ", address='" + address + '\'' +
                ", nickName='" + nickName + '\'' +
                ", email='" + email + '\'' +
                ", age=" + age +
                ", userName='" + userName + '\'' +
                ", uId=" + uId +
                ", signature='" + signature + '\'' +
                ", updateSex=" + updateSex +
                '}';
    }
}
