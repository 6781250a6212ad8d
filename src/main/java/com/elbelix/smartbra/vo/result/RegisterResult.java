/*
 * Callback response whose bodys field carries a RegisterBodys payload, like CodeResult.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.RegisterBodys;

public class RegisterResult extends Callback{

	public RegisterBodys bodys;
	
}
