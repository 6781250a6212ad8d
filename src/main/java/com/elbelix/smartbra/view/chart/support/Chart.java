/*
 * Contract for a chart whose X and Y axes are read and replaced through paired getters and
 * setters.
 */
package com.elbelix.smartbra.view.chart.support;

import com.elbelix.smartbra.view.chart.bean.Axis;

public interface Chart {

	Axis getAxisX();

	void setAxisX(Axis axis);

	Axis getAxisY();

	void setAxisY(Axis axis);

}
