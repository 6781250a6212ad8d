/*
 * Callback response whose bodys field carries a ConnectAccountBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.ConnectAccountBodys;

public class ConnectAccountResult extends Callback{

	public ConnectAccountBodys bodys;
	
}
