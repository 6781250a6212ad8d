/*
 * Callback response whose bodys field carries an UploadBodys payload.
 */
package com.elbelix.smartbra.vo.result;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bodys.UploadBodys;

public class UploadResult extends Callback{

	public UploadBodys bodys;
	
}
