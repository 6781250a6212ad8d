/*
 * Holds one suggested-intake band as three strings, the bounds and the amount text, with no
 * parsing or range checks; the fixed serialVersionUID keeps serialized instances readable while
 * the fields stay the same.
 */
package com.elbelix.smartbra.vo.bean;

import java.io.Serializable;

/**
 * 建议饮水量区间: a chest-water % band [min, max] and the ml to drink (text).
 */
public class DrinkWtater implements Serializable {

    private static final long serialVersionUID = 1L;

    private String min;
    private String max;
    private String text;

    public DrinkWtater() {
    }

    public DrinkWtater(String min, String max, String text) {
        this.min = min;
        this.max = max;
        this.text = text;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public String getText() {
        return text;
    }
}
