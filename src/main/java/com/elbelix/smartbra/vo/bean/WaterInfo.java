package com.elbelix.smartbra.vo.bean;

/**
 * 饮水每天统计
 */
public class WaterInfo {
    /**
     * Items of AverageWaterBodys.bodys for the week, month and year statistics.
     */
    public int id;
    public int uId;
    public String date;
    public double val;//周,月,年统计中 的值,周统计的值为 0-6 代表 周i ,月统计和年统计的值为 从0 开始加

}
