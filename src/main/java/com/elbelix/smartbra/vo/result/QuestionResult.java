/*
 * Callback response whose bodys field carries a QuestionBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.QuestionBodys;

public class QuestionResult extends Callback{

	public QuestionBodys bodys;
	
}
