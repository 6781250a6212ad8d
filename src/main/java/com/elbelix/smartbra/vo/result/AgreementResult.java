/*
 * Callback response whose bodys field carries a UserAgreementBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.UserAgreementBodys;

public class AgreementResult extends Callback{

	public UserAgreementBodys bodys;
	
}
