package com.elbelix.smartbra.utils;

/**
 *
 * The Class GDebug.
 */
public class GDebug {
	
	/**
	 * E.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void e(String tag, String msg) {
	}
	
	/**
	 * I.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void i(String tag,String msg) {
	}
	
	/**
	 * W.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void w(String tag, String msg) {
	}
	
	/**
	 * V.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void v(String tag, String msg) {
	}
}
