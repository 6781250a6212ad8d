/*
 * Holds a list of RemindInfo entries under reminds, without the Callback status fields.
 */
package com.elbelix.smartbra.vo.bodys;

import com.elbelix.smartbra.vo.bean.RemindInfo;

import java.util.ArrayList;

/**
 * 提醒
 *
 */
public class RemindBodys {

	public ArrayList<RemindInfo> reminds;
}
