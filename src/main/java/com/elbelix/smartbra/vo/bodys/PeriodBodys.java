/*
 * Response that stores its PeriodInfo list under menses rather than in a bodys field.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.PeriodInfo;

import java.util.ArrayList;

/**
 * PeriodBodys
 */
public class PeriodBodys extends Callback {
    public ArrayList<PeriodInfo> menses;
}
