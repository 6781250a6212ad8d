package com.elbelix.smartbra.vo.bean;

/**
 * 经期回复数据返回对象
 */
public class PeriodParamsInfo {

	/**
	 * Dates are Strings; cycle and durationTime are ints, 0 when absent.
	 */
	public String lastMenses;//最后经期日期
	public int uId;
	public int id;
	public int cycle; //经期周期
	public int durationTime; //经期持续时间
	public int before;//提醒时间
	public String createTime;//创建时间

}
