/*
 * Response pairing the Callback status fields with an AboutInfo payload in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.AboutInfo;

/**
 * AboutBodys
 */
public class AboutBodys extends Callback {

    public AboutInfo bodys;//返回数值
}
