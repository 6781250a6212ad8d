/*
 * Push notice reduced to two public integers, a type and an id.
 */
package com.elbelix.smartbra.vo.push;

public class PushInfo {
	
	public int type;
	public int id;

}
