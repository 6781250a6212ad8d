/*
 * Server version record made of four public string fields: url, no, createTime and updateLog.
 */
package com.elbelix.smartbra.vo.update;

public class ServerVersionInfo {

	public String url;
	public String no;
	public String createTime;
	public String updateLog;
	
}
