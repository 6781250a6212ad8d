/*
 * Payload of CodeInfo holding one verification code string.
 */
package com.elbelix.smartbra.vo.bodys;

/**
 * 验证码对象
 */
public class CodeBody {
    public String code;//验证码

}
