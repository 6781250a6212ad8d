/*
 * Callback response whose bodys field carries a UserInfo payload, like LoginResult.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.UserInfo;

public class UserInfoResult extends Callback{

	public UserInfo bodys;
	
}
