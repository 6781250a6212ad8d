/*
 * Integer error codes shared as public constants.
 */
package com.elbelix.smartbra.utils;

public class ErrorCode {
	/*
	 * 查无新版本
	 */
	public static final int NO_NEW_VERSION = 301;
	
	public static  final int ERROR_NO_PERIOD_PARAMS = 501;
}
