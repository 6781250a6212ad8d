/*
 * Holds period parameters in menses and a list of PeriodRecordInfo entries in mensesRecord,
 * without the Callback status fields.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.bean.PeriodParamsInfo;
import com.elbelix.smartbra.vo.bean.PeriodRecordInfo;

import java.util.ArrayList;

public class PeriodRecordBodys {

	public PeriodParamsInfo menses;// bodys后会在成功回调
	public ArrayList<PeriodRecordInfo> mensesRecord;
}
