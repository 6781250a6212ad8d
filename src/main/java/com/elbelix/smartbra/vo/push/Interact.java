/*
 * Push payload that pairs an integer type code with an InteractInfo body.
 */
package com.elbelix.smartbra.vo.push;

public class Interact {
	
	public int type;
	public InteractInfo data;
	
}
