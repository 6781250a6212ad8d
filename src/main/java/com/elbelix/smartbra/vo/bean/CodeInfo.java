/*
 * Response carrying the Callback status fields plus a CodeBody payload in bodys.
 */
package com.elbelix.smartbra.vo.bean;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.CodeBody;

/**
 * 验证码返回结果对象
 */
public class CodeInfo extends Callback {
    public CodeBody bodys;//返回数值
}
