/*
 * Water-intake summary held as three Strings; toString quotes time but prints drinked and
 * needDrink unquoted, for example drinked=500.
 */
package com.elbelix.smartbra.vo.bean;

/**
 * 最后喝水实体
 *
 */
public class LastDrinkWater {
	
	public String drinked;//今日已喝水量
	public String time;//最后喝水时间
	public String needDrink ;//今日需喝水量

	@Override
	public String toString() {
		return "LastDrinkWater{" +
				"drinked=" + drinked +
				", time='" + time + '\'' +
				", needDrink=" + needDrink +
				'}';
	}
}
