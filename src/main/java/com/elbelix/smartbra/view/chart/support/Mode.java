/*
 * Integer codes that name chart layout modes. Interface fields are implicitly static and final, so
 * each one acts as a constant.
 */
package com.elbelix.smartbra.view.chart.support;

public interface Mode {

	// X、Y轴交叉的模式
	public final int INTERSECT = 0x02;
	// 带有坐标轴的模式
	public final int ACROSS = 0x01;

	// X轴居中模式
	public final int X_ACROSS = 0x03;
	// Y轴居中模式
	public final int Y_ACROSS = 0x04;

}
