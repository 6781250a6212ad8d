/*
 * Response pairing the Callback status fields with one LastDrinkWater summary in bodys.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.LastDrinkWater;

/**
 * 饮水信息返回对象
 *
 */
public class LastDrinkWaterBody extends Callback{
	
	public LastDrinkWater bodys;// 返回值
}
