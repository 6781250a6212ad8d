package com.elbelix.smartbra.view.chart.bean;

import java.util.List;

/**
 * An axis: its tick labels, spread evenly from the origin to the far end, and how it is drawn.
 * The setters chain.
 */
public class Axis {

    private List<AxisValue> values;
    private int axisColor = 0xff888888;
    private int textColor = 0xff888888;
    private int axisLineColor = 0x33888888;
    private boolean hasLines;
    private boolean showText = true;

    public Axis(List<AxisValue> values) {
        this.values = values;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public int getAxisColor() {
        return axisColor;
    }

    /** Colour of the axis line itself. */
    public Axis setAxisColor(int axisColor) {
        this.axisColor = axisColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** Colour of the grid lines drawn across the chart at each tick. */
    public Axis setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
        return this;
    }

    public boolean isHasLines() {
        return hasLines;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean isShowText() {
        return showText;
    }

    public Axis setShowText(boolean showText) {
        this.showText = showText;
        return this;
    }
}
