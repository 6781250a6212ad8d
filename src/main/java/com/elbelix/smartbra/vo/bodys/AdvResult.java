/*
 * Response pairing the Callback status fields with one AdvInfo record in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.AdvInfo;

/**
 * 广告页
 */
public class AdvResult extends Callback{
    public AdvInfo bodys;//返回数值
}
