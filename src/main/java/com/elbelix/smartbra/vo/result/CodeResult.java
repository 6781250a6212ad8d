/*
 * Callback response whose bodys field carries a RegisterBodys payload, the same body type as
 * RegisterResult.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.RegisterBodys;

public class CodeResult  extends Callback{

	public RegisterBodys bodys;
	
}
