/*
 * Response whose bodys holds a list of WaterInfo statistics alongside the Callback status fields.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.WaterInfo;

import java.util.ArrayList;

/**
 * 平均饮水信息
 */
public class AverageWaterBodys extends Callback {
    public ArrayList<WaterInfo> bodys;
}
