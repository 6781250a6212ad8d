/*
 * Holds one line's points and drawing options for LeafLineChart; each setter returns this so
 * options chain after the constructor, and nothing is checked, so any values are taken as given.
 */
package com.elbelix.smartbra.view.chart.bean;

import java.util.List;

/**
 * A line of the chart through its points, straight or smoothed, optionally filled below and with
 * point labels. Widths and radii are in dp. The setters chain.
 */
public class Line {

    /**
     * Kept as given, not copied: points added to this list later are drawn on the next redraw,
     * joined in list order.
     */
    private List<PointValue> values;
    private int lineColor = 0xff33b5e5;
    /**
     * Line width in dp; LeafLineChart multiplies it by the screen density.
     */
    private float lineWidth = 1;
    private int pointColor = 0xff33b5e5;
    /**
     * Point circle radius in dp, also the base for the label offset above each point.
     */
    private float pointRadius = 2;
    /**
     * True joins the points with smooth cubic curves instead of straight segments.
     */
    private boolean cubic;
    private boolean fill;
    /**
     * Used only when fill is true.
     */
    private int fillColor = 0x3333b5e5;
    private boolean hasLabels;
    /**
     * Used only when hasLabels is true, and only for points that have a label.
     */
    private int labelColor = 0xff33b5e5;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Line setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public Line setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public int getPointColor() {
        return pointColor;
    }

    public Line setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public Line setPointRadius(float pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isFill() {
        return fill;
    }

    public Line setFill(boolean fill) {
        this.fill = fill;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Line setFillColr(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public boolean isHasLabels() {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public Line setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }
}
