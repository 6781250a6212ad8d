/*
 * Callback response whose bodys field carries a PeriodMonthBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.PeriodMonthBodys;

public class PeriodMonthResult extends Callback{

	public PeriodMonthBodys bodys;
	
}
