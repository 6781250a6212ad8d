/*
 * Callback response whose bodys field carries a RemindBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.RemindBodys;

public class RemindResult extends Callback{

	public RemindBodys bodys;
	
}
