/*
 * Callback response whose bodys field carries a PeriodRecordBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.PeriodRecordBodys;

public class PeriodRecordResult extends Callback{

	public PeriodRecordBodys bodys;
	
}
