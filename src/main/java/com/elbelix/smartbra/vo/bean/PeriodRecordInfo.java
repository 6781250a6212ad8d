/*
 * One period record whose forecast, menses and pregnancy values come as Stime and Etime String
 * pairs, with ovulation also a String; id, before and uId are ints.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * 恢复经期对象
 */
public class PeriodRecordInfo {

    public int id;
    public int before;
    public int uId;
    public String forecastEtime;
    public String forecastStime;
    public String mensesEtime;
    public String mensesStime;
    public String ovulation;
    public String pregnancyEtime;
    public String pregnancyStime;
    public String createTime;
    public String remindTime;// 提醒时间
    public String updateTime;
}
