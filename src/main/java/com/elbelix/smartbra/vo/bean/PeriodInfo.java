/*
 * Period entry; PeriodBodys holds a list of these and PeriodMonthBodys holds a single one.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * 经期实体类
 *
 */
public class PeriodInfo {

	// 月份
	public String mon;
	// 时间
	public String time;
	public int id;
	public int uid;
	public int before;
}
