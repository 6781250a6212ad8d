/*
 * Callback response whose bodys field carries an InteractBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.InteractBodys;

public class InteractResult extends Callback{

	public InteractBodys bodys;
	
}
