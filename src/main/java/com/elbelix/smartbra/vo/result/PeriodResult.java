/*
 * Callback response whose bodys field carries a PeriodBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.PeriodBodys;

public class PeriodResult extends Callback{

	public PeriodBodys bodys;
	
}
