/*
 * Callback response whose bodys field carries a CheckCodeBody payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.CheckCodeBody;

public class CheckCodeResult extends Callback{

	public CheckCodeBody bodys;
	
}
