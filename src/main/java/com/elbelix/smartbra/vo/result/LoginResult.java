/*
 * Callback response whose bodys field carries a UserInfo payload, like UserInfoResult.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.UserInfo;

public class LoginResult extends Callback{

	public UserInfo bodys;
	
}
