/*
 * Serializable reminder entry that RemindBodys lists under reminds; type, rid, id, uid and before
 * are ints, and the rest are Strings.
 */
package com.elbelix.smartbra.vo.bean;

import java.io.Serializable;

/**
 * RemindInfo
 *
 */
public class RemindInfo implements Serializable {

	// 提醒类型
	public int type;
	// 时间
	public String time;
	// 新闻id
	public int rid;
	public int id;
	public int uid;
	public String headerUrl;
	public int before;
	public String nickName;
	public String content;
}
