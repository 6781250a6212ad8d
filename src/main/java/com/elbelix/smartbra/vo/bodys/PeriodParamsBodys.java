/*
 * Response pairing the Callback status fields with one PeriodParamsInfo payload in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;

public class PeriodParamsBodys extends Callback {

	public PeriodParamsInfo bodys;
}
