package com.elbelix.smartbra.view.chart.bean;

/**
 * One labelled tick of an axis.
 */
public class AxisValue {

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
