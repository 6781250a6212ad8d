/*
 * Registration payload holding a user id and a code string.
 */
package com.elbelix.smartbra.vo.bodys;

public class RegisterBodys {
	
	public int uId;// 用户id
	public String code;//验证码，测试
}
