/*
 * Base for switchers that move a period forward or back and return the new one as text, with day,
 * week and month codes.
 */
package com.elbelix.smartbra.activity.date;

/**
 * 时间切换器
 */

public abstract class DateSwitcher {
    /**
     * 点击按钮，切换到下一个时间
     *
     * @return
     */
    public abstract String switchToNext();


    /**
     * 点击按钮,切换到上一个时间
     *
     * @return
     */
    public abstract String switchToLast();


    public interface Type {
        int DAY = 0;
        int WEEK = 1;
        int MONTH = 2;
    }
}
