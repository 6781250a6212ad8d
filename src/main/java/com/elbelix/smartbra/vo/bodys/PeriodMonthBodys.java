/*
 * Holds a single PeriodInfo under menses, without the Callback status fields.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.bean.PeriodInfo;

/**
 * PeriodMonthBodys
 */
public class PeriodMonthBodys {

	public PeriodInfo menses;
}
