/*
 * Base of the weather replies, holding an integer error number and an error message.
 */
package com.elbelix.smartbra.weather;

public class WeatherCallBack {
	
	public int errNum;
	public String errMsg;

}
